/*
 * Holds the uri of a file the user picks through FilePicker until onImported clears it. Each new
 * pick is posted as "event_import_uri_changed" on the SDK event bus, which is a different bus from
 * the application's EventBus. Picks only arrive because onActivityResult forwards results to the
 * picker.
 */
package bravevex.lonicera.activity.imp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import bravevex.android.sdk.event.Event;
import bravevex.android.sdk.event.EventBus;
import bravevex.lonicera.activity.TitleActivity;
import bravevex.lonicera.activity.fs.FilePicker;
import bravevex.lonicera.globe.R;

/**
 * 导入交易：选择 CSV 文件，按设置的列导入
 */
public class ImportActivity extends TitleActivity {
    private FilePicker filePicker;
    private Uri fileUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        filePicker = new FilePicker(this, new FilePicker.FileSelectListener() {
            @Override
            public void onFileSelected(Uri uri) {
                fileUri = uri;
                // The event carries the uri in its string form under "uri".
                EventBus.getInstance().post(new Event("event_import_uri_changed").put("uri", uri.toString()));
            }
        });
        setContentView(R.layout.imp_activity);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forward the pick never reaches the listener; the picker ignores every
        // request code but its own.
        filePicker.onActivityResult(requestCode, resultCode, data);
    }

    public void pickFile() {
        filePicker.openFile();
    }

    /**
     * True once a file is picked; else asks for one.
     */
    public boolean checkFile() {
        if (fileUri == null) {
            showToast(R.string.import_select_file);
            return false;
        }
        return true;
    }

    public Uri getFileUri() {
        return fileUri;
    }

    /**
     * The file is done with; the next import needs a new pick.
     */
    public void onImported() {
        fileUri = null;
    }
}
