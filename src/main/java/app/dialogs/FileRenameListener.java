/*
 * Renames the file behind a list row to the typed name plus a fixed extension. It rejects an empty
 * name or a name already used in the app's storage folder, creating that folder under the external
 * storage root if needed. It then renames the file inside its own parent folder and swaps the new
 * File into the adapter list.
 */
package app.dialogs;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import belvolor.mhtmhtmlviewer.mhtmhtmlpdfconverter.R;

public class FileRenameListener implements View.OnClickListener{

    public final EditText nameInput;
    public final String extension;
    public final FilesAdapter.FileViewHolder.FileActions.FileActionDialog owner;
    public final AlertDialog dialog;

    public FileRenameListener(FilesAdapter.FileViewHolder.FileActions.FileActionDialog owner, EditText nameInput, String extension, AlertDialog dialog) {
        this.owner = owner;
        this.nameInput = nameInput;
        this.extension = extension;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {

        if(nameInput.getText().toString().equals("")) {
            Toast.makeText(this.owner.actions.holder.adapter.context, "Input field can't be empty", Toast.LENGTH_LONG).show();
            return;
        }

        // Root of the external storage, taken from the app's external files folder
        File targetFolder = this.owner.actions.holder.adapter.context.getExternalFilesDir(null);
        // Keeps the path up to "/Android"; for example "/storage/emulated/0/Android/data/x/files"
        // gives "/storage/emulated/0".
        String targetFolderPath = targetFolder != null ? targetFolder.getPath().substring(0, targetFolder.getPath().indexOf("/Android")) : null;

        File storageFolder = new File(targetFolderPath + "/" + this.owner.actions.holder.adapter.context.getString(R.string.app_name) + "/");
        // mkdir creates only the last level and does nothing if the folder exists, so the listing
        // below works either way.
        storageFolder.mkdir();

        File [] allFiles = storageFolder.listFiles();

        List<String> names = new ArrayList<>();

        if(allFiles!= null)
            for (File f: allFiles)
                if(!f.isDirectory())
                    names.add(f.getName());

        // The duplicate check covers only plain files directly in the storage folder, compared
        // against the full new name with its extension.
        if (names.contains(nameInput.getText().toString() + extension)) {
            Toast.makeText(this.owner.actions.holder.adapter.context, "File with this name is already exist", Toast.LENGTH_LONG).show();
            return;
        }

        String oldName = this.owner.actions.holder.adapter.files.get(this.owner.actions.holder.getAdapterPosition()).getName();
        String newName = nameInput.getText().toString();

        String path = String.valueOf(this.owner.actions.holder.adapter.files.get(this.owner.actions.holder.getAdapterPosition()));

        // Strip the file name to get its parent folder
        int lastIndex = path.lastIndexOf("/");
        // Example: "/a/b.mht" gives "/a"; a path whose only slash is at its start or end is left
        // unchanged.
        if(lastIndex>0 && lastIndex < path.length() - 1){
            path = path.substring(0,lastIndex);
        }

        File parentFolder = new File(path);
        File oldFile = new File(parentFolder,oldName);
        File newFile = new File(parentFolder,newName + extension);

        // A rename that fails leaves the file and the list as they were.
        if (!oldFile.renameTo(newFile)) {
            Toast.makeText(this.owner.actions.holder.adapter.context, "Rename failed", Toast.LENGTH_LONG).show();
            return;
        }

        // Inserting at the row's position pushes the old entry down one; it is then removed by
        // File equality on paths, leaving the new file at the same index.
        this.owner.actions.holder.adapter.files.add(this.owner.actions.holder.getAdapterPosition(),newFile);
        this.owner.actions.holder.adapter.files.remove(oldFile);

        this.dialog.dismiss();
        this.owner.actions.holder.adapter.notifyItemRangeChanged(this.owner.actions.holder.getAdapterPosition(),1);

    }
}
