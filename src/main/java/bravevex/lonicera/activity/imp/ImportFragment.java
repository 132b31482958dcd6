/*
 * Screen that builds an ImportConfig saying which file column feeds each transaction field, then
 * imports the picked file with it. The config comes from the repository or is created with
 * localized expense and income labels, and each settings row opens a column picker or text dialog
 * that writes straight into it. onShown repaints every row from config, so it can only run after
 * initView has set config and initData has bound the views. The import button runs ImportTask: it
 * parses the file, saves each record off the main thread, posts progress through handler, and at
 * the end reports the result and may offer to save the config as a template. Event-bus listeners
 * swap in a new config or show a newly picked file path, and onDestroyView dismisses the dialogs
 * and unregisters both listeners.
 */
package bravevex.lonicera.activity.imp;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.List;

import bravevex.android.sdk.event.Event;
import bravevex.android.sdk.event.EventBus;
import bravevex.android.sdk.event.EventListener;
import bravevex.lonicera.LoniceraApplication;
import bravevex.lonicera.activity.BaseFragment;
import bravevex.lonicera.activity.mactivity.ActionRecorder;
import bravevex.lonicera.analytics.Analytics;
import bravevex.lonicera.data.dao.ProgressNotifier;
import bravevex.lonicera.db.model.Operation;
import bravevex.lonicera.globe.R;
import bravevex.lonicera.store.DataRepository;
import bravevex.lonicera.transfer.importing.ColumnOutOfRangeException;
import bravevex.lonicera.transfer.importing.ImportColumn;
import bravevex.lonicera.transfer.importing.ImportConfig;
import bravevex.lonicera.transfer.importing.ImportConfigStore;
import bravevex.lonicera.transfer.importing.ImportRecord;
import bravevex.lonicera.transfer.importing.Importer;
import bravevex.lonicera.util.ActivityUtils;
import bravevex.lonicera.util.FileHelper;
import bravevex.lonicera.util.TimeUtils;
import bravevex.lonicera.util.ViewUtils;
import bravevex.lonicera.widget.ActionDialog;
import bravevex.lonicera.widget.ChoiceDialog;
import bravevex.lonicera.widget.ClickListener;
import bravevex.lonicera.widget.InputDialog;
import bravevex.lonicera.widget.ThemeUtils;

/**
 * 导入文件
 *
 */
public class ImportFragment extends BaseFragment {

    /**
     * Opens a one-choice list of columns 1 to 20, plus item 0 "ignore" when ignore is true, and
     * passes the chosen column number to callback. With ignore false the list has 20 items; with
     * it true it has 21, and column 0 comes back from the ignore item.
     */
    private void showColumnPicker(String title, int initialSelect, final IntCallback callback, boolean ignore) {
        // A previous column dialog is closed first, so at most one is on screen and the field
        // always refers to the newest one.
        if (columnDialog != null) {
            columnDialog.dismiss();
        }
        columnDialog = new ChoiceDialog(getActivity());
        columnDialog.setCanceledOnTouchOutside(true);
        columnDialog.setTitle(title);

        // Required columns, such as type and amount, pass ignore false so 0 can never be chosen
        // for them.
        for (int i = (ignore ? 0 : 1); i <= 20; i++) {
            // A final copy of the loop index is captured because the click listener needs a value
            // fixed per item.
            final int column = i;
            columnDialog.addItem(columnName(i), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (callback != null) {
                        callback.onResult(column);
                    }
                }
            });
        }
        // With the ignore item first, column n is item n; otherwise item n - 1. An unset (negative)
        // initial column clamps to the first item instead of a negative index.
        columnDialog.setSelection(Math.max(0, ignore ? initialSelect : initialSelect - 1));
        columnDialog.show();
    }

    /**
     * Text dialog for a type label, capped at 16 characters; the entered text goes to callback,
     * which does any validation.
     */
    private void showLabelInput(String title, String initialValue, final StringCallback callback) {
        if (labelDialog != null) {
            labelDialog.dismiss();
        }
        labelDialog = new InputDialog(getActivity());
        labelDialog.setTitle(title);
        labelDialog.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
        labelDialog.setText(initialValue);
        labelDialog.setPositiveButton(R.string.app_done, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes before the callback runs, so text the callback rejects leaves
                // the dialog closed and the old value kept.
                labelDialog.dismiss();
                if (callback != null) {
                    callback.onResult(labelDialog.getInputText());
                }
            }
        });
        // Places the cursor after the prefilled label, and only when there is text to place it
        // after.
        if (!TextUtils.isEmpty(initialValue)) {
            labelDialog.setSelection(initialValue.length());
        }
        labelDialog.show();
    }

    //注册全局的导入配置更新监听器
    private void registerObserver() {
        // Registration happens at most once while configListener is set; unregisterObserver clears
        // it so a new view can register again.
        if (configListener != null) {
            return;
        }
        configListener = new EventListener() {
            @Override
            public void onEvent(Event event) {
                // The event carries the new config under "config"; an event without one changes
                // nothing.
                ImportConfig config = (ImportConfig) event.get("config");
                if (config == null) {
                    return;
                }
                // Events arriving after the activity is gone or finishing, or while isAdded() is
                // false, are dropped. They do not touch views or replace config.
                if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
                    return;
                }
                // The whole config object is replaced, so column choices made here and not yet
                // saved are dropped; onShown then repaints every row from the new object.
                ImportFragment.this.config = config;
                onShown();
            }
        };
        EventBus.getInstance().register("event.import.config.changed", configListener);
    }

    //反注册全局的导入配置更新监听器
    private void unregisterObserver() {
        if (configListener != null) {
            EventBus.getInstance().unregister("event.import.config.changed", configListener);
            configListener = null;
        }
    }

    /**
     * Listens for a newly chosen file and shows its path; the file itself is read later from
     * ImportActivity.getFileUri() when the import starts.
     */
    private void registerUriListener() {
        if (uriListener != null) {
            return;
        }
        uriListener = new EventListener() {
            @Override
            public void onEvent(Event event) {
                // The event carries the URI as a string; only the path part of the parsed Uri is
                // displayed.
                String uri = (String) event.get("uri");
                Uri fileUri = Uri.parse(uri);
                filePathTv.setText(fileUri.getPath());
            }
        };
        EventBus.getInstance().register("event_import_uri_changed", uriListener);
    }

    private void unregisterUriListener() {
        if (uriListener != null) {
            EventBus.getInstance().unregister("event_import_uri_changed", uriListener);
            uriListener = null;
        }
    }

    /**
     * Lists the name of each ImportColumn value as a choice for how the transaction type of a row
     * is worked out.
     */
    private void showImportTypePicker() {
        // The type dialog is built once and reused; onDestroyView() clears it so the next show
        // rebuilds it against the current activity.
        if (importTypeDialog != null) {
            importTypeDialog.show();
            return;
        }
        importTypeDialog = new ChoiceDialog(getActivity());
        importTypeDialog.setTitle(R.string.import_transaction_type_check);
        ImportColumn[] importColumnTypes = ImportColumn.values();
        for (int i = 0; i < importColumnTypes.length; i++) {
            final int index = i;
            importTypeDialog.addItem(importColumnTypes[i].getName(ActivityUtils.requireNonNull(getContext())), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The item at index i selects ImportColumn.fromValue(i + 1), so the first item
                    // picks value 1; onShown then shows or hides the label rows for the new
                    // policy.
                    config.typePolicy = ImportColumn.fromValue(index + 1);
                    onShown();
                }
            });
        }
        importTypeDialog.setCancelable(true);
        importTypeDialog.setCanceledOnTouchOutside(true);
        importTypeDialog.show();
    }


    /**
     * Edits config.accountName. While that name is non-empty the account row shows it instead of a
     * column, and tapping the row reopens this dialog rather than the column picker.
     */
    private void showAccountNameInput() {
        if (accountNameDialog != null) {
            accountNameDialog.dismiss();
        }
        accountNameDialog = new InputDialog(getActivity());
        accountNameDialog.setTitle(R.string.import_fixed_account_name);
        accountNameDialog.setHint(R.string.import_fixed_account_name_hint);
        accountNameDialog.setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});

        accountNameDialog.setPositiveButton(R.string.app_done, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String account = accountNameDialog.getInputText();
                // An empty name is refused with a toast and the dialog stays open, so the user can
                // retype without reopening it.
                if (TextUtils.isEmpty(account)) {
                    showToast(R.string.import_fixed_account_name_hint);
                    return;
                }
                accountNameDialog.dismiss();
                config.accountName = account;
                onShown();
            }
        });
        // The current name is prefilled so the dialog edits it instead of starting blank.
        if (!TextUtils.isEmpty(config.accountName)) {
            ViewUtils.setText(accountNameDialog.getEditText(), config.accountName);
        }
        accountNameDialog.show();
    }

    /**
     * True from the button tap until ImportTask.onPostExecute, so a second tap during an import
     * only shows a toast.
     */
    private boolean importing = false;
    private EventListener uriListener;
    private EventListener configListener;
    private InputDialog templateDialog;
    private InputDialog labelDialog;
    private ActionDialog resultDialog;
    private InputDialog accountNameDialog;
    private ChoiceDialog columnDialog;
    private ChoiceDialog importTypeDialog;
    /**
     * Shared mutable state: the dialogs write into it, onShown reads it, the config event replaces
     * it, and ImportTask passes it to the Importer and may save it.
     */
    private ImportConfig config;
    /**
     * Created in initView; ImportTask posts progress text through it from its background thread.
     */
    private Handler handler;

    private TextView filePathTv;
    private Button importButton;

    private LinearLayout typeParsePolicyLl;
    private TextView typeParsePolicyTv;
    private LinearLayout typeLabelLl;
    private LinearLayout typeColumnLl;
    private TextView typeColumnValueTv;
    private LinearLayout expenseLabelLl;
    private TextView expenseLabelValueTv;
    private LinearLayout incomeLabelLl;
    private TextView incomeLabelValueTv;

    private LinearLayout amountColumnLl;
    private TextView amountColumnTv;
    private LinearLayout categoryColumnLl;
    private TextView categoryColumnTv;
    private LinearLayout parentCategoryColumnLl;
    private TextView parentCategoryColumnTv;
    private LinearLayout accountColumnLl;
    private TextView accountColumnTv;
    private LinearLayout noteColumnLl;
    private TextView noteColumnTv;
    private LinearLayout dateColumnLl;
    private TextView dateColumnTv;
    private LinearLayout projectColumnLl;
    private TextView projectColumnTv;
    private LinearLayout merchantColumnLl;
    private TextView merchantColumnTv;

    /**
     * Text for a column number: negative means not yet chosen, 0 means ignored, and any positive
     * number is formatted into import_what_column, so 3 gives that string with 3 in it.
     */
    private String columnName(int column) {
        if (column < 0) {
            return getString(R.string.import_select_column);
        }
        if (column == 0) {
            return getString(R.string.import_column_ignore);
        }
        return getString(R.string.import_what_column, column);
    }

    /**
     * Loads the saved import config; when none exists a new one is made and given the app's own
     * expense and income words as default type labels.
     */
    @Override
    public void initView() {
        handler = new Handler();
        config = getRepository().getImportConfig(getContext());
        if (config == null) {
            config = new ImportConfig();
            config.expenseLabel = getResources().getString(R.string.app_expense);
            config.incomeLabel = getResources().getString(R.string.app_income);
        }
    }

    @Override
    public void initData() {
        // Binds each row, sets its click handler, registers the two listeners and paints the rows;
        // it relies on config already set by initView.
        importButton = (Button) findView(R.id.import_btn);
        importButton.setBackground(ThemeUtils.getButtonBackground());
        importButton.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                // The activity must first confirm a file is chosen; only then is the
                // running-import check made.
                if (!((ImportActivity) ActivityUtils.requireNonNull(getActivity())).checkFile()) {
                    return;
                }
                if (importing) {
                    showToast(R.string.import_doing);
                    return;
                }
                // The flag is set before execute, so a second tap that comes before the task
                // finishes is refused.
                importing = true;
                ImportTask importTask = new ImportTask();
                importTask.execute();

            }
        });

        filePathTv = (TextView) findView(R.id.file_tv);
        filePathTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ImportActivity) ActivityUtils.requireNonNull(getActivity())).pickFile();
            }
        });

        typeParsePolicyLl = (LinearLayout) findView(R.id.type_parse_policy_ll);
        typeParsePolicyTv = (TextView) findView(R.id.type_parse_policy_tv);
        typeParsePolicyLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImportTypePicker();
            }
        });
        ImageView arrowIv = (ImageView) findView(R.id.arrow_iv);
        arrowIv.setColorFilter(getResources().getColor(R.color.skin_content_foreground_secondary));

        typeLabelLl = (LinearLayout) findView(R.id.type_label_ll);
        typeColumnLl = (LinearLayout) findView(R.id.type_column_ll);
        typeColumnValueTv = (TextView) findView(R.id.type_column_value_tv);
        typeColumnLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The type column uses ignore false, so it always holds a real column number once
                // picked.
                showColumnPicker(getResources().getString(R.string.import_transaction_type_column), config.typeColumn, new IntCallback() {
                    @Override
                    public void onResult(int column) {
                        // Each column callback updates its own row text and the config field
                        // together, so no full repaint is needed.
                        typeColumnValueTv.setText(columnName(column));
                        config.typeColumn = column;
                    }
                }, false);
            }
        });

        expenseLabelLl = (LinearLayout) findView(R.id.expense_label_ll);
        expenseLabelValueTv = (TextView) findView(R.id.expense_label_value_tv);
        expenseLabelLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLabelInput(getResources().getString(R.string.import_expense_label), config.expenseLabel, new StringCallback() {
                    @Override
                    public void onResult(String value) {
                        // The expense label must be non-empty and differ from the income label;
                        // otherwise a toast is shown and the old label stays, for example entering
                        // the current income label here is refused.
                        if (TextUtils.isEmpty(value)) {
                            showToast(R.string.import_type_label_can_not_null);
                            return;
                        }
                        if (value.equals(config.incomeLabel)) {
                            showToast(R.string.import_type_label_can_not_same);
                            return;
                        }
                        expenseLabelValueTv.setText(value);
                        config.expenseLabel = value;
                    }
                });
            }
        });

        incomeLabelLl = (LinearLayout) findView(R.id.imcome_label_ll);
        incomeLabelValueTv = (TextView) findView(R.id.imcome_label_value_tv);
        incomeLabelLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLabelInput(getResources().getString(R.string.import_income_label), config.incomeLabel, new StringCallback() {
                    @Override
                    public void onResult(String value) {
                        // Same rule as the expense label: non-empty and different from the expense
                        // label, or the old value stays.
                        if (TextUtils.isEmpty(value)) {
                            showToast(R.string.import_type_label_can_not_null);
                            return;
                        }
                        if (value.equals(config.expenseLabel)) {
                            showToast(R.string.import_type_label_can_not_same);
                            return;
                        }
                        incomeLabelValueTv.setText(value);
                        config.incomeLabel = value;
                    }
                });
            }
        });

        amountColumnLl = (LinearLayout) findView(R.id.amount_column_ll);
        amountColumnTv = (TextView) findView(R.id.amount_column_tv);
        amountColumnLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showColumnPicker(getResources().getString(R.string.app_amount), config.amountColumn, new IntCallback() {
                    @Override
                    public void onResult(int column) {
                        amountColumnTv.setText(columnName(column));
                        config.amountColumn = column;
                    }
                }, false);
            }
        });

        categoryColumnLl = (LinearLayout) findView(R.id.category_column_ll);
        categoryColumnTv = (TextView) findView(R.id.category_column_tv);
        categoryColumnLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Category, and the other optional fields below, pass ignore true so their column
                // can be set to 0 and skipped.
                showColumnPicker(getResources().getString(R.string.app_sub_category), config.categoryColumn, new IntCallback() {
                    @Override
                    public void onResult(int column) {
                        categoryColumnTv.setText(columnName(column));
                        config.categoryColumn = column;
                    }
                }, true);
            }
        });

        parentCategoryColumnLl = (LinearLayout) findView(R.id.parent_category_column_ll);
        parentCategoryColumnTv = (TextView) findView(R.id.parent_category_column_tv);
        parentCategoryColumnLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showColumnPicker(getResources().getString(R.string.app_top_category), config.parentCategoryColumn, new IntCallback() {
                    @Override
                    public void onResult(int column) {
                        parentCategoryColumnTv.setText(columnName(column));
                        config.parentCategoryColumn = column;
                    }
                }, true);
            }
        });

        accountColumnLl = (LinearLayout) findView(R.id.account_column_ll);
        accountColumnTv = (TextView) findView(R.id.account_column_tv);
        accountColumnLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a fixed account name set, the row edits that name and the column picker is
                // not offered.
                if (!TextUtils.isEmpty(config.accountName)) {
                    showAccountNameInput();
                    return;
                }
                showColumnPicker(getResources().getString(R.string.app_account), config.accountColumn, new IntCallback() {
                    @Override
                    public void onResult(int column) {
                        accountColumnTv.setText(columnName(column));
                        config.accountColumn = column;
                    }
                }, true);
            }
        });

        noteColumnLl = (LinearLayout) findView(R.id.note_column_ll);
        noteColumnTv = (TextView) findView(R.id.note_column_tv);
        noteColumnLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showColumnPicker(getResources().getString(R.string.app_notes), config.noteColumn, new IntCallback() {
                    @Override
                    public void onResult(int column) {
                        noteColumnTv.setText(columnName(column));
                        config.noteColumn = column;
                    }
                }, true);
            }
        });

        dateColumnLl = (LinearLayout) findView(R.id.date_column_ll);
        dateColumnTv = (TextView) findView(R.id.date_column_tv);
        dateColumnLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showColumnPicker(getResources().getString(R.string.app_date_time), config.dateColumn, new IntCallback() {
                    @Override
                    public void onResult(int column) {
                        dateColumnTv.setText(columnName(column));
                        config.dateColumn = column;
                    }
                }, true);
            }
        });

        projectColumnLl = (LinearLayout) findView(R.id.project_column_ll);
        projectColumnTv = (TextView) findView(R.id.project_column_tv);
        projectColumnLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showColumnPicker(getResources().getString(R.string.app_project), config.projectColumn, new IntCallback() {
                    @Override
                    public void onResult(int column) {
                        projectColumnTv.setText(columnName(column));
                        config.projectColumn = column;
                    }
                }, true);
            }
        });

        merchantColumnLl = (LinearLayout) findView(R.id.merchant_column_ll);
        merchantColumnTv = (TextView) findView(R.id.merchant_column_tv);
        merchantColumnLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showColumnPicker(getResources().getString(R.string.app_merchant), config.merchantColumn, new IntCallback() {
                    @Override
                    public void onResult(int column) {
                        merchantColumnTv.setText(columnName(column));
                        config.merchantColumn = column;
                    }
                }, true);
            }
        });

        // Listeners are registered before the first paint so later config or file events reach
        // these views.
        registerObserver();
        registerUriListener();
        onShown();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.imp_start_fragment;
    }

    @Override
    protected void onRefresh() {

    }

    /**
     * Repaints the title and every settings row from config; it is called after any change that
     * touches more than one row.
     */
    @Override
    protected void onShown() {
        super.onShown();
        // An unnamed config shows the default import title; a config saved as a template shows its
        // name.
        if (TextUtils.isEmpty(config.name)) {
            ((ImportActivity) getActivity()).setTitle(R.string.import_title);
        } else {
            ((ImportActivity) getActivity()).setTitleText(config.name);
        }

        // The expense and income label rows are only visible when the type policy is COLUMN_LABEL.
        typeLabelLl.setVisibility(config.typePolicy == ImportColumn.COLUMN_LABEL ? View.VISIBLE : View.GONE);
        typeParsePolicyTv.setText(config.typePolicy.getName(getContext()));
        typeColumnValueTv.setText(columnName(config.typeColumn));
        expenseLabelValueTv.setText(config.expenseLabel);
        incomeLabelValueTv.setText(config.incomeLabel);

        amountColumnTv.setText(columnName(config.amountColumn));
        categoryColumnTv.setText(columnName(config.categoryColumn));
        parentCategoryColumnTv.setText(columnName(config.parentCategoryColumn));
        // A non-empty fixed account name is shown in place of the account column.
        accountColumnTv.setText(!TextUtils.isEmpty(config.accountName) ? config.accountName : columnName(config.accountColumn));
        noteColumnTv.setText(columnName(config.noteColumn));
        dateColumnTv.setText(columnName(config.dateColumn));
        projectColumnTv.setText(columnName(config.projectColumn));
        merchantColumnTv.setText(columnName(config.merchantColumn));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (importTypeDialog != null) {
            importTypeDialog.dismiss();
            importTypeDialog = null;
        }
        if (columnDialog != null) {
            columnDialog.dismiss();
            columnDialog = null;
        }
        if (labelDialog != null) {
            labelDialog.dismiss();
            labelDialog = null;
        }
        if (resultDialog != null) {
            resultDialog.dismiss();
            resultDialog = null;
        }
        if (templateDialog != null) {
            templateDialog.dismiss();
            templateDialog = null;
        }
        if (accountNameDialog != null) {
            accountNameDialog.dismiss();
            accountNameDialog = null;
        }
        unregisterObserver();
        unregisterUriListener();
    }


    /**
     * Receives the text entered in showLabelInput.
     */
    public interface StringCallback {
        void onResult(String value);
    }

    /**
     * Receives the column number picked in showColumnPicker; 0 means ignore.
     */
    public interface IntCallback {
        void onResult(int value);
    }


    /**
     * onPreExecute on the main thread gathers the Importer, application and repository;
     * doInBackground parses and saves on a worker thread; onPostExecute on the main thread reports
     * the outcome. count is written by the worker and read by posted runnables and by the result
     * dialogs.
     */
    private class ImportTask extends AsyncTask<Void, Void, Void> {

        private Importer importer;
        private LoniceraApplication app;
        private DataRepository configProvider;
        private List<ImportRecord> records;
        private Throwable error;
        private String encoding;

        /**
         * Number of records saved so far; after a failure it still holds the rows saved before it.
         */
        private int count = 0;

        /**
         * Limits progress updates: above 1000 records it posts every 100th, otherwise every 10th,
         * and always the last. With 250 records updates post at 10, 20 and so on up to 250; with
         * 1234 they post at 100 up to 1200 and then at 1234.
         */
        private void reportProgress() {
            if (records == null || records.isEmpty()) {
                return;
            }
            if (records.size() > 1000) {
                if (count % 100 != 0 && count != records.size())
                    return;
            } else {
                if (count % 10 != 0 && count != records.size())
                    return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // count is read when the runnable runs, so the text may show a number higher
                    // than the one that caused the post.
                    updateProgress(getString(R.string.import_progress) + count + "/" + records.size());
                }
            });
        }

        /**
         * Saves the current config as a named template; the name is limited to 16 characters and
         * must not be empty.
         */
        private void showSaveTemplateDialog() {
            if (templateDialog != null) {
                templateDialog.dismiss();
            }
            templateDialog = new InputDialog(getActivity());
            templateDialog.setTitle(R.string.import_save_template);
            templateDialog.setHint(R.string.import_template_input_hint);
            templateDialog.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});

            templateDialog.setPositiveButton(R.string.app_done, new ClickListener() {
                @Override
                public void onViewClick(View view) {
                    String templateName = templateDialog.getInputText();
                    if (TextUtils.isEmpty(templateName)) {
                        showToast(R.string.import_template_input_hint);
                        return;
                    }
                    templateDialog.dismiss();
                    // The template gets its id from the current time and is marked as last used
                    // before it is added to the repository.
                    config.id = TimeUtils.now();
                    config.name = templateName;
                    config.lastUsed = true;
                    getRepository().addImportConfig(getContext(), config);
                    showToast(R.string.app_saved);
                }
            });
            templateDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // A store is made for each run and saves each parsed record to the database.
            ImportConfigStore importConfigStore = new ImportConfigStore(getContext(), getDatabase());
            try {
                // The whole file is parsed into a list before any record is saved, so a file that
                // is too large can fail here with OutOfMemoryError, which the catch below handles.
                records = importer.parse();
                if (records == null || records.isEmpty()) {
                    return null;
                }

                // Holds how many blocks of 2000 have been reported. At count 2000 progress is 1,
                // so a refresh is sent; 2001 to 3999 still give 1 and send nothing; 4000 gives 2
                // and sends the next one.
                int maxProgressReportValue = 0;
                for (int i = 0; i < records.size(); i++) {
                    importConfigStore.save(records.get(i));
                    count++;
                    int progress = count / 2000;
                    if (progress > maxProgressReportValue) {
                        maxProgressReportValue = progress;
                        //每处理2000条数据，就通知一次
                        ProgressNotifier.refresh(app, getDatabase(), configProvider.getUserId(), app.getBook().id,
                                Operation.Mode.NORMAL);
                    }
                    reportProgress();
                }
                // Sends one more refresh for a partial last block: 4500 records refresh at 2000,
                // 4000 and here at 500 left, while exactly 4000 records need nothing more because
                // 4000 was already sent.
                if (count % 2000 != 0) {
                    //通知剩余的数据
                    ProgressNotifier.refresh(app, getDatabase(), configProvider.getUserId(), app.getBook().id,
                            Operation.Mode.NORMAL);
                }
            } catch (Throwable e) {
                // Catching Throwable means an out-of-memory error or any save failure ends the
                // loop; the error is kept for onPostExecute and count keeps the rows already
                // saved.
                e.printStackTrace();
                error = e;
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the work starts, so the file, settings encoding,
            // application and repository are read here rather than from the worker.
            showProgress(R.string.import_parsing);
            encoding = getSettings().encoding;
            Analytics.logEvent(getContext(), "event_import_startup");

            // The Importer is given the config object itself and the encoding from settings,
            // together with the file resolved from the activity's chosen URI.
            importer = new Importer(FileHelper.resolve(getActivity(), ((ImportActivity) ActivityUtils.requireNonNull(getActivity())).getFileUri()), config, encoding);
            app = (LoniceraApplication) getActivity().getApplication();
            configProvider = getRepository();
        }

        /**
         * After a successful import with an unsaved config, shows the count and offers to save the
         * config as a template.
         */
        public void showSuccessDialog() {
            if (resultDialog != null) {
                resultDialog.dismiss();
            }
            resultDialog = new ActionDialog(getActivity());
            resultDialog.setTitle(R.string.import_success);
            resultDialog.setCancelable(true);
            resultDialog.setCanceledOnTouchOutside(true);

            resultDialog.setMessage(getString(R.string.import_result_template, count));
            resultDialog.setPositiveButton(R.string.app_save, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resultDialog.dismiss();
                    showSaveTemplateDialog();
                }
            });
            resultDialog.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            // The flag is cleared first so a new import can start whatever the outcome.
            importing = false;
            hideProgress();

            if (error != null) {
                if (error instanceof OutOfMemoryError) {
                    showToast(R.string.import_error_too_large);
                } else if (error instanceof IOException) {
                    showToast(R.string.import_error_io);
                } else if (error instanceof ColumnOutOfRangeException) {
                    ColumnOutOfRangeException importException = (ColumnOutOfRangeException) error;
                    // The row is shown one higher than getRow() returns, so 0 displays as 1,
                    // followed by the column asked for and the column count.
                    showMessage(getString(R.string.import_error_column_out, importException.getRow() + 1L,
                            importException.getColumn(), importException.getColumnCount()));
                } else {
                    // Any other failure, such as a row that could not be saved, tells how many
                    // transactions were saved before it.
                    showMessage(getString(R.string.import_error_failed, count));
                }
                // Transactions saved before the failure stay, so pages refresh to show them.
                if (count > 0) {
                    notifyDataChanged();
                }
                Analytics.logEvent(getContext(), "event_import_failed");
                return;
            }

            // At least one record saved: the activity is told, the path display is cleared, the
            // import is logged and other pages are told to reload.
            if (count > 0) {
                ((ImportActivity) ActivityUtils.requireNonNull(getActivity())).onImported();
                filePathTv.setText(null);

                Analytics.logEvent(getContext(), "event_import_success");
                ActionRecorder.record("import_transaction");

                notifyDataChanged();

                // If the config is not a stored, named template (id not above 0, not found, or
                // without a name), the success dialog offers to save it; otherwise it is marked
                // last used and updated in place.
                ImportConfig importConfig = configProvider.findImportConfig(getContext(), config.id);
                if (config.id <= 0 || importConfig == null || TextUtils.isEmpty(importConfig.name)) {
                    // The task can finish after the activity is gone or finishing; the dialog is
                    // then skipped.
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    showSuccessDialog();
                    return;
                }

                showMessage(getString(R.string.import_result, count));
                config.lastUsed = true;
                configProvider.updateImportConfig(getContext(), config);
                return;
            }
            // Reached when parsing gave no records and nothing failed, so the result reports 0.
            showMessage(getString(R.string.import_result, count));
        }

    }


}
