/*
 * Click listener for a file action dialog that closes the AlertDialog handed to its constructor
 * and does nothing else.
 */
package app.dialogs;

import android.app.AlertDialog;
import android.view.View;

public class DismissDialogListener implements View.OnClickListener {

    public final AlertDialog dialog;

    public DismissDialogListener(FilesAdapter.FileViewHolder.FileActions.FileActionDialog owner, AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
    }
}
