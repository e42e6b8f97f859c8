/*
 * Stand-in for droidninja filepicker (com.droidninja:filepicker), which no registry serves:
 * starts the stand-in FilePickerActivity for photos or documents. The picked paths come back to
 * the calling Activity's onActivityResult with request code 233, as a String ArrayList under
 * "SELECTED_PHOTOS" (the code and key AddEvent and AddDiscussion read, for both kinds).
 * Written from the app's calls.
 */
package droidninja.filepicker;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

public class FilePickerBuilder {

    static final int REQUEST_CODE = 233;
    static final String KEY_SELECTED = "SELECTED_PHOTOS";
    static final String EXTRA_MAX_COUNT = "max_count";
    static final String EXTRA_THEME = "theme";
    static final String EXTRA_DOCUMENTS = "documents";

    private int maxCount = Integer.MAX_VALUE;
    private ArrayList<String> selectedFiles = new ArrayList<>();
    private int theme;

    public static FilePickerBuilder getInstance() {
        return new FilePickerBuilder();
    }

    public FilePickerBuilder setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    /** Paths shown as already picked. */
    public FilePickerBuilder setSelectedFiles(ArrayList<String> selectedFiles) {
        this.selectedFiles = selectedFiles;
        return this;
    }

    public FilePickerBuilder setActivityTheme(int theme) {
        this.theme = theme;
        return this;
    }

    public void pickPhoto(Activity context) {
        start(context, false);
    }

    public void pickDocument(Activity context) {
        start(context, true);
    }

    private void start(Activity context, boolean documents) {
        Intent intent = new Intent(context, FilePickerActivity.class)
                .putExtra(EXTRA_MAX_COUNT, maxCount)
                .putStringArrayListExtra(KEY_SELECTED, selectedFiles)
                .putExtra(EXTRA_THEME, theme)
                .putExtra(EXTRA_DOCUMENTS, documents);
        context.startActivityForResult(intent, REQUEST_CODE);
    }
}
