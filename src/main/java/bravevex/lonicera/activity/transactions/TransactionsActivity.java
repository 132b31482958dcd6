/*
 * Shows the transactions that match a TransactionFilter taken from the launching intent, with
 * title-bar actions to filter, export, delete and sort. The same filter object is handed to the
 * embedded TransactionsFragment, so a sort order changed here is seen by the fragment when it
 * reloads. Export asks for storage permissions first, then opens a file picker. The picked
 * location goes to a background task that writes the filtered rows as CSV. Delete removes the
 * matching rows after confirmation, and onDataChanged then refreshes the title and the fragment.
 */
package bravevex.lonicera.activity.transactions;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.IOException;

import bravevex.android.sdk.task.BackgroundTask;
import bravevex.android.sdk.task.TaskExecutor;
import bravevex.lonicera.Navigator;
import bravevex.lonicera.activity.TitleActivity;
import bravevex.lonicera.activity.fs.FilePicker;
import bravevex.lonicera.data.dao.CsvExporter;
import bravevex.lonicera.data.dao.TransactionDao;
import bravevex.lonicera.globe.R;
import bravevex.lonicera.model.DateRange;
import bravevex.lonicera.model.TransactionFilter;
import bravevex.lonicera.util.DateFormatUtils;
import bravevex.lonicera.util.DensityUtils;
import bravevex.lonicera.util.FileHelper;
import bravevex.lonicera.util.PermissionHelper;
import bravevex.lonicera.widget.ActionDialog;
import bravevex.lonicera.widget.ClickListener;
import bravevex.lonicera.widget.SortPopup;

/**
 * 交易记录
 */
public class TransactionsActivity extends TitleActivity {
    /**
     * Shared by the fragment, the delete dialog and the export. It is never null after onCreate,
     * because initTransactionView falls back to a default filter.
     */
    private TransactionFilter transactionView;
    private SortPopup sortPopup;
    private TransactionsFragment transactionsFragment;
    private ActionDialog deleteDialog;

    private PermissionHelper permissionHelper;
    private FilePicker fileSelector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transactions);
        permissionHelper = new PermissionHelper(this);
        // Picker results arrive through onActivityResult below, and each picked uri starts an
        // export.
        fileSelector = new FilePicker(this, new FilePicker.FileSelectListener() {
            @Override
            public void onFileSelected(Uri uri) {
                exportToUri(uri);
            }
        });

        // Order matters: the filter must exist before initTitleAndActions passes it to the
        // fragment, and before updateTitle reads its title.
        initTransactionView();
        initTitleAndActions();
        updateTitle();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps an open dialog from outliving the activity window.
        if (deleteDialog != null) {
            deleteDialog.dismiss();
            deleteDialog = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding lets PermissionHelper call the onGranted or onDenied callback registered by
        // the export action.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        fileSelector.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDataChanged() {
        super.onDataChanged();
        updateTitle();
        // The fragment is looked up in initTitleAndActions, which runs in onCreate before any data
        // change can be delivered.
        transactionsFragment.refresh();
    }

    public TransactionFilter getTransactionView() {
        return transactionView;
    }

    /**
     * 更新标题
     */
    public void updateTitle() {
        // A filter title, such as the one built from a "dateRange" extra, wins; otherwise the
        // generic transactions string is used.
        if (transactionView != null && !TextUtils.isEmpty(transactionView.title)) {
            setTitleText(transactionView.title);
        } else {
            setTitleText(getResources().getString(R.string.app_transaction));
        }
    }

    /**
     * 显示删除对话框
     */
    public void showDeleteDialog() {
        // Any earlier dialog is closed before it is replaced, so at most one is showing and the
        // field tracks the visible one.
        if (deleteDialog != null) {
            deleteDialog.dismiss();
        }
        deleteDialog = new ActionDialog(this);
        deleteDialog.setCancelable(true);
        deleteDialog.setCanceledOnTouchOutside(true);
        deleteDialog.setTitle(R.string.trans_delete_dialog_title);
        // The count is read once, when the dialog is built; the message does not change while the
        // dialog stays open.
        deleteDialog.setMessage(getString(R.string.trans_delete_dialog_hint, TransactionDao.count(getDatabase(), transactionView)));
        deleteDialog.setPositiveButton(R.string.app_delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
                // Deletes every transaction matching the current filter, not just the rows on
                // screen.
                TransactionDao.delete(getDatabase(), transactionView);
                notifyDataChanged(true);
            }
        });
        deleteDialog.show();
    }

    private void initTransactionView() {
        // The "transactionView" extra is optional; without it the screen starts from a default
        // filter.
        transactionView = (TransactionFilter) getIntent().getSerializableExtra("transactionView");
        if (transactionView == null) {
            transactionView = new TransactionFilter();
        }

        // -1 means no range was passed; any other value replaces the filter's date range and gives
        // it a title naming that range.
        int dateRangeVal = getIntent().getIntExtra("dateRange", -1);
        if (dateRangeVal != -1) {
            transactionView.dateRange = DateRange.of(dateRangeVal);
            transactionView.title = getString(R.string.app_transaction_of, transactionView.dateRange.format(this));
        }
        transactionView.initialized = true;
    }

    private void initTitleAndActions() {
        // In onCreate, updateTitle runs after this and sets the title text from the filter.
        setTitle(R.string.app_all_transactions);

        addTextAction(getString(R.string.com_filter), new ClickListener() {
            @Override
            public void onViewClick(View v) {
                Navigator.openTransactionFilter(TransactionsActivity.this, transactionView);
            }
        });

        addTextAction(getString(R.string.app_export), new ClickListener() {
            @Override
            public void onViewClick(View v) {
                // The file picker opens only through onGranted, so both storage permissions must
                // be granted first; otherwise a toast reports the missing permission.
                permissionHelper.requestPermissions(new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        openFileChooser();
                    }

                    @Override
                    public void onDenied() {
                        showToast(R.string.com_lack_storage_permission);
                    }
                });
            }
        });

        addTextAction(getString(R.string.com_delete), new ClickListener() {
            @Override
            public void onViewClick(View v) {
                showDeleteDialog();
            }
        });

        // The fragment is declared in the transactions layout, so it exists once setContentView
        // has run.
        transactionsFragment = (TransactionsFragment) getSupportFragmentManager().findFragmentById(R.id.transactions);
        transactionsFragment.setTransactionView(transactionView);

        String sortText = getString(R.string.com_sort);
        ImageView sortView = addIconAction(R.drawable.ic_sort_black_24dp, 0, null, sortText);
        sortView.setPadding(DensityUtils.dpToPx(this, 12.0F), 0, DensityUtils.dpToPx(this, 12.0F), 0);
        sortView.setColorFilter(getResources().getColor(R.color.skin_title_foreground));
        sortView.setOnClickListener(new ClickListener(500) {
            @Override
            public void onViewClick(View view) {
                int margin = DensityUtils.dpToPx(getApplicationContext(), 8.0F);
                double screenWidth = getResources().getDisplayMetrics().widthPixels;
                // Worked example: a 1080 px wide screen with an 8 dp margin of 16 px gives an x
                // offset of 470 and a width of 594, so the popup ends at 1064, one margin from the
                // right edge. The negative y offset lifts the popup over the title bar.
                sortPopup.showAsDropDown(getTitleView(), (int) (0.45f * screenWidth - margin), -getTitleView().getHeight() + margin);
                sortPopup.getPopupWindow().update((int) (0.55f * screenWidth), ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        });
        // The popup is built before any click can reach the listener above, so sortPopup is set
        // when that listener uses it.
        sortPopup = new SortPopup(this);
        sortPopup.addItem(getString(R.string.app_sort_date_desc), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortBy(TransactionFilter.SortOrder.DATE_DESC);
            }
        });
        sortPopup.addItem(getString(R.string.app_sort_date_asc), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortBy(TransactionFilter.SortOrder.DATE_ASC);
            }
        });
        sortPopup.addItem(getString(R.string.app_sort_amount_desc), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortBy(TransactionFilter.SortOrder.AMOUNT_DESC);
            }
        });
        sortPopup.addItem(getString(R.string.app_sort_amount_asc), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortBy(TransactionFilter.SortOrder.AMOUNT_ASC);
            }
        });
    }

    private void sortBy(TransactionFilter.SortOrder sortOrder) {
        // Picking the current order again does nothing, which avoids a reload.
        if (transactionView.sortOrder != sortOrder) {
            transactionView.sortOrder = sortOrder;

            // Reload only when the fragment is attached. The new order is still stored in the
            // shared filter either way.
            if (transactionsFragment != null && transactionsFragment.isAdded()) {
                transactionsFragment.reload();
            }
        }
    }

    private void openFileChooser() {
        fileSelector.open();
    }

    /**
     * Runs after the picker returns. The file is created and written off the UI thread, with a
     * progress indicator around the work.
     */
    private void exportToUri(final Uri fileUri) {
        BackgroundTask exportTask = new BackgroundTask() {
            @Override
            public void onPreExecute() {
                showProgress(R.string.export_processing);
            }

            @Override
            public Object doInBackground() {
                return exportCsv();
            }

            @Override
            public void onPostExecute(Object o) {
                hideProgress();
                // doInBackground returns the Boolean from exportCsv, so the cast matches what that
                // method returns.
                showToast((Boolean) o ? R.string.export_success : R.string.export_failed);
            }

            private Boolean exportCsv() {
                // Creates the output file at the picked location with a CSV MIME type and the
                // generated name, then writes into the returned uri.
                Uri uri = FileHelper.createFile(TransactionsActivity.this, fileUri, "text/csv", buildFileName());
                try {
                    CsvExporter.export(TransactionsActivity.this, getDatabase(), uri, transactionView);
                    return true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return false;
            }

            private String buildFileName() {
                // For example "my_transactions_<book>_<formatted time>", where the book name comes
                // from getBookName and the time is the current time at export.
                String fileName = "my_transactions_" + getBookName() + "_" + DateFormatUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis());
                // The ".csv" extension is appended only below Android Q.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    fileName += ".csv";
                }
                return fileName;
            }
        };
        // A delay of 0 starts the task at once.
        TaskExecutor.execute(exportTask, 0L);
    }

}
