/*
 * Stand-in for droidninja filepicker (com.droidninja:filepicker), which no registry serves: the
 * picker screen, built in code. It lists the image files (pickPhoto) or the documents (pdf, doc,
 * docx, ppt, pptx, xls, xlsx; pickDocument) found under the external storage's Pictures, DCIM,
 * Download and Documents folders, lets the user tick up to the allowed number, and on Done
 * returns the ticked paths (see FilePickerBuilder for the result key). Needs the manifest entry
 * <activity android:name="droidninja.filepicker.FilePickerActivity" /> and read access to
 * external storage.
 */
package droidninja.filepicker;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class FilePickerActivity extends AppCompatActivity {

    private static final String[] FOLDERS = {
            Environment.DIRECTORY_PICTURES, Environment.DIRECTORY_DCIM,
            Environment.DIRECTORY_DOWNLOADS, Environment.DIRECTORY_DOCUMENTS
    };
    private static final String[] DOCUMENT_EXTENSIONS = {
            ".pdf", ".doc", ".docx", ".ppt", ".pptx", ".xls", ".xlsx"
    };

    private final List<String> paths = new ArrayList<>();
    private ListView listView;
    private int maxCount;
    private boolean documents;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int theme = getIntent().getIntExtra(FilePickerBuilder.EXTRA_THEME, 0);
        if (theme != 0)
            setTheme(theme);
        super.onCreate(savedInstanceState);
        maxCount = getIntent().getIntExtra(FilePickerBuilder.EXTRA_MAX_COUNT, Integer.MAX_VALUE);
        documents = getIntent().getBooleanExtra(FilePickerBuilder.EXTRA_DOCUMENTS, false);
        setTitle(documents ? "Select documents" : "Select photos");

        // Files are found by walking only these four public folders, recursively and on the main
        // thread while the screen is created, so images or documents stored anywhere else are
        // never listed; the library's picker instead looks them up through Android's MediaStore.
        for (String folder : FOLDERS)
            collect(Environment.getExternalStoragePublicDirectory(folder));
        Collections.sort(paths);

        List<String> names = new ArrayList<>();
        for (String path : paths)
            names.add(new File(path).getName());

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        layout.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        TextView empty = new TextView(this);
        empty.setText(documents ? "No documents found" : "No photos found");
        empty.setPadding(32, 32, 32, 32);
        layout.addView(empty, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        listView.setEmptyView(empty);

        ArrayList<String> selected = getIntent().getStringArrayListExtra(FilePickerBuilder.KEY_SELECTED);
        for (String path : selected) {
            int index = paths.indexOf(path);
            if (index >= 0)
                listView.setItemChecked(index, true);
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listView.isItemChecked(position) && listView.getCheckedItemCount() > maxCount) {
                    listView.setItemChecked(position, false);
                    Toast.makeText(FilePickerActivity.this, "You can pick up to " + maxCount + " files",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        Button done = new Button(this);
        done.setText("Done");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> picked = new ArrayList<>();
                SparseBooleanArray checked = listView.getCheckedItemPositions();
                for (int i = 0; i < paths.size(); i++)
                    if (checked.get(i))
                        picked.add(paths.get(i));
                setResult(RESULT_OK, new Intent().putStringArrayListExtra(FilePickerBuilder.KEY_SELECTED, picked));
                finish();
            }
        });
        layout.addView(done, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(layout);
    }

    /** Adds the matching files in this folder and its sub-folders, skipping hidden ones. */
    private void collect(File folder) {
        File[] files = folder.listFiles();
        if (files == null)
            return;
        for (File file : files) {
            if (file.getName().startsWith("."))
                continue;
            if (file.isDirectory())
                collect(file);
            else if (documents ? isDocument(file.getName()) : isImage(file.getName()))
                paths.add(file.getAbsolutePath());
        }
    }

    private static boolean isImage(String name) {
        String mimeType = URLConnection.guessContentTypeFromName(name);
        return mimeType != null && mimeType.startsWith("image");
    }

    private static boolean isDocument(String name) {
        String lower = name.toLowerCase(Locale.US);
        for (String extension : DOCUMENT_EXTENSIONS)
            if (lower.endsWith(extension))
                return true;
        return false;
    }
}
