/*
 * Exports the app database to a CSV file through CsvExporter, into a folder the user picks.
 * startExport requests storage permissions and then opens the FilePicker, whose selection
 * callback, set in the constructor, starts exportCsv. The host must forward its permission and
 * activity results to handlePermissionResult and handleActivityResult, or neither step completes.
 * exportCsv creates the file and writes it in a background task behind a progress dialog, then
 * reports success or failure in a toast.
 */
package bravevex.lonicera.activity.export;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.io.IOException;

import bravevex.android.sdk.task.BackgroundTask;
import bravevex.android.sdk.task.TaskExecutor;
import bravevex.lonicera.activity.BaseActivity;
import bravevex.lonicera.activity.fs.FilePicker;
import bravevex.lonicera.data.dao.CsvExporter;
import bravevex.lonicera.globe.R;
import bravevex.lonicera.util.DateFormatUtils;
import bravevex.lonicera.util.FileHelper;
import bravevex.lonicera.util.PermissionHelper;

/**
 * 导出助手
 */
public class ExportHelper {
    private final BaseActivity activity;
    private final PermissionHelper permissions;
    private final FilePicker filePicker;

    public ExportHelper(BaseActivity activity, Fragment fragment) {
        this.activity = activity;
        // Both helpers get the same activity and fragment, so their requests and results go
        // through the same host.
        this.permissions = new PermissionHelper(activity, fragment);
        this.filePicker = new FilePicker(activity, fragment, new FilePicker.FileSelectListener() {
            @Override
            public void onFileSelected(final Uri folderUri) {
                exportCsv(folderUri);
            }
        });
    }

    /**
     * 开始导出
     */
    public void startExport() {
        permissions.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted() {
                // The folder picker opens only once both permissions are granted.
                filePicker.open();
            }

            @Override
            public void onDenied() {
                Toast.makeText(activity, R.string.com_lack_storage_permission, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void exportCsv(final Uri folderUri) {
        TaskExecutor.execute(new BackgroundTask() {

            @Override
            public void onPreExecute() {
                activity.showProgress(R.string.export_processing);
            }

            @Override
            public Object doInBackground() {
                // The name carries the export time, so repeated exports get different names
                // whenever the formatted time differs.
                String fileName = "my_transactions_" + DateFormatUtils.formatDateTime(activity, System.currentTimeMillis());
                // The .csv suffix is added only below Android 10 (Q); from Q on, the name is
                // passed without it together with the "text/csv" type.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    fileName += ".csv";
                }
                Uri fileUri = FileHelper.createFile(activity, folderUri, "text/csv", fileName);
                try {
                    CsvExporter.export(activity, activity.getDatabase(), fileUri);
                    // The Boolean result is read in onPostExecute, and an IOException yields false
                    // and a failure toast.
                    return true;
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
            }

            @Override
            public void onPostExecute(Object result) {
                // The progress dialog is hidden on both outcomes before the toast shows.
                activity.hideProgress();
                if ((Boolean) result) {
                    activity.showToast(R.string.export_success);
                } else {
                    activity.showToast(R.string.export_failed);
                }
            }
        }, 0L);
    }

    /**
     * 处理权限结果
     */
    public void handlePermissionResult(int requestCode, String permissions[], int[] grantResults) {
        this.permissions.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 处理Activity结果
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        filePicker.onActivityResult(requestCode, resultCode, data);
    }
}
