package bravevex.lonicera.activity.fs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

/**
 * 让用户通过系统选择一个目录或文件，并把结果交给监听器
 */
public class FilePicker {
    private static final int REQUEST_CODE = 702;

    private final Activity activity;
    private final Fragment fragment;
    private final FileSelectListener listener;

    public FilePicker(Activity activity, FileSelectListener listener) {
        this(activity, null, listener);
    }

    /**
     * Starts the picker from the fragment, whose onActivityResult then gets the result.
     */
    public FilePicker(Activity activity, Fragment fragment, FileSelectListener listener) {
        this.activity = activity;
        this.fragment = fragment;
        this.listener = listener;
    }

    public void open() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        if (fragment != null) {
            fragment.startActivityForResult(intent, REQUEST_CODE);
        } else {
            activity.startActivityForResult(intent, REQUEST_CODE);
        }
    }

    /**
     * Lets the user pick one file to read.
     */
    public void openFile() {
        activity.startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE)
                .setType("*/*"), REQUEST_CODE);
    }

    /**
     * Hands a picked folder or file to the listener; other results are left alone.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            listener.onFileSelected(data.getData());
        }
    }

    public interface FileSelectListener {
        void onFileSelected(Uri uri);
    }
}
