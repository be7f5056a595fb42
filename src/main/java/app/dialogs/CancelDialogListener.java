/*
 * Button listener that only dismisses the AlertDialog it was built with and changes no other
 * state.
 */
package app.dialogs;

import android.app.AlertDialog;
import android.view.View;

public class CancelDialogListener implements View.OnClickListener{

    public final AlertDialog dialog;

    public CancelDialogListener(FilesAdapter.FileViewHolder.FileActions.FileActionDialog owner, AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
    }
}
