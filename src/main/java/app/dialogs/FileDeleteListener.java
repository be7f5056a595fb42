/*
 * Deletes the file shown by a list row when the action dialog's delete button is clicked, reaching
 * the file list, adapter and context through the owner chain. On success the entry leaves the
 * list, the row is animated out and the dialog closes. An emptied list sends the user back to the
 * home screen.
 */
package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import belvolor.mhtmhtmlviewer.mhtmhtmlpdfconverter.HomeActivity;

public class FileDeleteListener implements View.OnClickListener{

    public final FilesAdapter.FileViewHolder.FileActions.FileActionDialog owner;
    public final AlertDialog dialog;

    public FileDeleteListener(FilesAdapter.FileViewHolder.FileActions.FileActionDialog owner, AlertDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {

        if (this.owner.actions.holder.adapter.files.get(this.owner.actions.holder.getAdapterPosition()).exists()) {
            // A file that can't be deleted stays in the list, and the dialog stays open.
            if (!this.owner.actions.holder.adapter.files.get(this.owner.actions.holder.getAdapterPosition()).delete()) {
                Toast.makeText(this.owner.actions.holder.adapter.context, "Delete failed", Toast.LENGTH_LONG).show();
                return;
            }
            // The entry is removed before notifying, so the adapter's item count already matches
            // the one-item removal it reports.
            this.owner.actions.holder.adapter.files.remove(this.owner.actions.holder.getAdapterPosition());

            this.owner.actions.holder.adapter.notifyItemRangeRemoved(this.owner.actions.holder.getAdapterPosition(),1);

            // No files left: go back to the home screen
            if (this.owner.actions.holder.adapter.files.isEmpty()) {
                // The context is cast to Activity to finish the file screen, so the adapter must
                // hold an Activity context.
                this.owner.actions.holder.adapter.context.startActivity(new Intent(this.owner.actions.holder.adapter.context, HomeActivity.class));
                ((Activity) this.owner.actions.holder.adapter.context).finish();
            }

            this.dialog.dismiss();
        } else {
            // A missing file is only reported; the list is left as is and the dialog stays open.
            Toast.makeText(this.owner.actions.holder.adapter.context, "This file didn't exist.", Toast.LENGTH_LONG).show();
        }
    }
}
