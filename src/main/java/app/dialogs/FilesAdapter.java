/*
 * Backs the Files screen's RecyclerView with one list of File rows and a Filter over it.
 * onBindViewHolder and the listeners in FileViewHolder, FileActions and FileActionDialog all index
 * files by the holder's current adapter position, so each change to files must come with a notify
 * call before the next tap. status picks the behaviour: "bookmarks" rows are stored address
 * strings wrapped in File, shown and opened through addressOf, while other rows are real files
 * opened by MIME type. Rows move between files and hidden only in publishResults, and
 * handleBackPressed writes both lists back for bookmarks.
 */
package app.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import belvolor.mhtmhtmlviewer.mhtmhtmlpdfconverter.CreateActivity;
import belvolor.mhtmhtmlviewer.mhtmhtmlpdfconverter.R;

/**
 * Rows of the Files screen: files ("view", "saved") or bookmarks ("bookmarks"). A tap opens the
 * item; its actions rename or delete a file, or delete a bookmark. files is the shown list, which
 * the listeners change by the row's adapter position; the rows that the search hides wait in
 * hidden.
 */
public class FilesAdapter extends RecyclerView.Adapter<FilesAdapter.FileViewHolder> implements Filterable {

    public final Context context;
    /**
     * The caller's own list object, not a copy, so removals and renames made here are seen by
     * whoever passed it in.
     */
    public final List<File> files;
    public final String status;
    /**
     * Together with files always holds every row; a row is in exactly one of the two after each
     * filter pass.
     */
    public final List<File> hidden = new ArrayList<>();

    public FilesAdapter(Context context, List<File> files, String status) {
        this.context = context;
        this.files = files;
        this.status = status;
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row view itself.
        return new FileViewHolder(this, LayoutInflater.from(context).inflate(R.layout.file_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(FileViewHolder holder, int position) {
        // Goes through nameOf so a bookmark row shows its stored address rather than the folded
        // File name.
        holder.name.setText(nameOf(files.get(position)));
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    /**
     * FilesActivity wraps each stored bookmark in a File, which folds "//" to "/": the stored
     * string whose File it is gives the address back.
     */
    public String addressOf(File file) {
        // Read fresh on every call, so each bound bookmark row scans the whole stored set; with
        // nothing stored the empty default set makes the loop skip to the path fallback.
        Set<String> set = context.getSharedPreferences("bookmarks", Context.MODE_PRIVATE).getStringSet("bookmarks", new HashSet<String>());
        for (String s : set) {
            if (new File(s).equals(file)) {
                return s;
            }
        }
        // No stored string matches, for example after the set was rewritten elsewhere, so the
        // folded path with its single slash is all that is left.
        return file.getPath();
    }

    public String nameOf(File file) {
        return status.equals("bookmarks") ? addressOf(file) : file.getName();
    }

    public void open(File file) {
        if (status.equals("bookmarks")) {
            context.startActivity(new Intent(context, CreateActivity.class).putExtra("url", addressOf(file)));
        } else {
            String name = file.getName();
            // Takes the text after the last dot, lowercased: "Page.HTML" looks up "html"; a name
            // with no dot gives lastIndexOf -1, so the whole name is looked up, and an unknown
            // extension leaves type null.
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1).toLowerCase());
            // Uri.fromFile builds a file: URI, and the chooser of the viewing app is left to the
            // system.
            context.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), type));
        }
    }

    /** Stores the bookmarks that remain, shown or hidden by the search; files have nothing to store. */
    public void handleBackPressed() {
        if (status.equals("bookmarks")) {
            // A set, so two rows that resolve to the same address are written once.
            Set<String> set = new HashSet<>();
            for (File file : files) {
                set.add(addressOf(file));
            }
            // Rows hidden by the current search are added too; without this, leaving with a query
            // typed would drop every bookmark that does not match it.
            for (File file : hidden) {
                set.add(addressOf(file));
            }
            // apply() writes asynchronously, so the new set is in memory at once and on disk
            // later.
            context.getSharedPreferences("bookmarks", Context.MODE_PRIVATE).edit().putStringSet("bookmarks", set).apply();
        }
    }

    /** Shows the rows whose name holds the query, in any case; an empty query shows them all. */
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // Runs on a worker thread and only lowercases the query; results.values carries
                // that string instead of a list, and publishResults does the matching. A null
                // constraint becomes "", which every name contains.
                results.values = constraint == null ? "" : constraint.toString().toLowerCase();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The lists change here, on the main thread, where the listeners change them too.
                List<File> all = new ArrayList<>(files);
                // All rows, shown and hidden, are matched again, so narrowing a query and then
                // widening it brings hidden rows back.
                all.addAll(hidden);
                files.clear();
                hidden.clear();
                for (File file : all) {
                    // Example: the query "ALP" becomes "alp"; "Alpha.html" lowercased contains it
                    // and stays in files, "beta.mht" goes to hidden.
                    if (nameOf(file).toLowerCase().contains((String) results.values)) {
                        files.add(file);
                    } else {
                        hidden.add(file);
                    }
                }
                // A full refresh, because rows can both leave and return in one pass and their
                // positions all shift.
                notifyDataSetChanged();
            }
        };
    }

    public static class FileViewHolder extends RecyclerView.ViewHolder {

        /**
         * Held explicitly because the class is static nested and cannot reach the outer adapter's
         * fields.
         */
        public final FilesAdapter adapter;
        public final TextView name;
        public final TextView actionsButton;

        public FileViewHolder(FilesAdapter adapter, View itemView) {
            super(itemView);
            this.adapter = adapter;
            name = itemView.findViewById(R.id.filename_textviewID);
            actionsButton = itemView.findViewById(R.id.fileactions_buttonID);

            // Listeners are attached once per holder here, not in onBindViewHolder, so they must
            // look up the row at click time.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is read at the moment of the tap, so it names the row now
                    // bound to this holder even after removals or a filter pass.
                    FileViewHolder.this.adapter.open(FileViewHolder.this.adapter.files.get(getAdapterPosition()));
                }
            });
            actionsButton.setOnClickListener(new FileActions(this));
        }

        /** The row's actions: Rename and Delete for a file, Delete for a bookmark. */
        public static class FileActions implements View.OnClickListener {

            public final FileViewHolder holder;

            public FileActions(FileViewHolder holder) {
                this.holder = holder;
            }

            @Override
            public void onClick(View v) {
                // Decided per click from status, so one listener class serves both list kinds.
                final boolean bookmarks = holder.adapter.status.equals("bookmarks");
                new AlertDialog.Builder(holder.adapter.context)
                        .setItems(bookmarks ? new String[]{"Delete"} : new String[]{"Rename", "Delete"}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // For files item 0 is Rename and 1 is Delete; the bookmark list
                                // has only Delete at 0, so any bookmark pick deletes.
                                if (bookmarks || which == 1) {
                                    new FileActionDialog(FileActions.this).showDelete();
                                } else {
                                    new FileActionDialog(FileActions.this).showRename();
                                }
                            }
                        })
                        .show();
            }

            public static class FileActionDialog {

                public final FileActions actions;

                public FileActionDialog(FileActions actions) {
                    this.actions = actions;
                }

                /** The name field holds the name without its extension, which the rename keeps. */
                public void showRename() {
                    // The row is read when the dialog opens; the name is taken from the File
                    // itself, not from nameOf.
                    String name = actions.holder.adapter.files.get(actions.holder.getAdapterPosition()).getName();
                    int dot = name.lastIndexOf('.');

                    View view = LayoutInflater.from(actions.holder.adapter.context).inflate(R.layout.file_rename_layout, null);
                    ((TextView) view.findViewById(R.id.renametitle_textviewID)).setText("Rename file");
                    EditText input = view.findViewById(R.id.rename_edittextID);
                    // Splits at the last dot only when it is not the first character: "page.html"
                    // shows "page" and keeps ".html", "a.tar.gz" shows "a.tar" and keeps ".gz",
                    // and ".nomedia" shows whole with an empty extension.
                    input.setText(dot > 0 ? name.substring(0, dot) : name);

                    AlertDialog dialog = new AlertDialog.Builder(actions.holder.adapter.context).setView(view).create();
                    view.findViewById(R.id.cancel_buttonID).setOnClickListener(new CancelDialogListener(this, dialog));
                    // The kept extension goes to the rename listener, which gets the typed base
                    // name from input when Rename is pressed.
                    view.findViewById(R.id.rename_buttonID).setOnClickListener(new FileRenameListener(this, input, dot > 0 ? name.substring(dot) : "", dialog));
                    dialog.show();
                }

                /** A file goes from disk and list; a bookmark, being no file, from the list alone. */
                public void showDelete() {
                    final FilesAdapter adapter = actions.holder.adapter;
                    // Buttons are created with null listeners so that the real ones can replace
                    // them after show().
                    final AlertDialog dialog = new AlertDialog.Builder(adapter.context)
                            .setTitle("Delete")
                            .setMessage("Delete " + adapter.nameOf(adapter.files.get(actions.holder.getAdapterPosition())) + "?")
                            .setPositiveButton("Delete", null)
                            .setNegativeButton("Cancel", null)
                            .create();
                    // getButton returns the buttons only once the dialog is shown, so this call
                    // must come before the setOnClickListener calls below.
                    dialog.show();
                    if (adapter.status.equals("bookmarks")) {
                        // Setting the button view's own listener replaces the dialog's default
                        // one, so the dialog stays open until dismiss is called here.
                        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Position is read again at confirm time rather than reused from
                                // when the dialog opened.
                                int position = actions.holder.getAdapterPosition();
                                // Only the list changes here; the stored set is rewritten from
                                // files and hidden in handleBackPressed.
                                adapter.files.remove(position);
                                // A one-row removal notice lets the RecyclerView shift the later
                                // rows without rebinding the whole list.
                                adapter.notifyItemRangeRemoved(position, 1);
                                dialog.dismiss();
                            }
                        });
                    } else {
                        // The file test shows a missing file is refused with a toast while this
                        // dialog stays open.
                        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new FileDeleteListener(this, dialog));
                    }
                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new DismissDialogListener(this, dialog));
                }
            }
        }
    }
}
