/*
 * Shows one account book's detail screen and runs the actions that change the book. The screen
 * covers the cover image, description, totals, pending borrowing, lending and reimbursement,
 * counts of transactions, projects, categories, merchants and labels, the member list, and the
 * week, month and year start settings. reload() starts LoadTask, which reads the book and totals
 * off the main thread into an AccountSummary; its post-execute step stores that in data and calls
 * updateViews to fill the text views and rebuild the data rows. Members are read from the temp
 * database, first refreshed from the server by syncMembers when the book is online and the user is
 * logged in, and are ordered by latest sync time. For online books, reset, delete, quit, role
 * change, member removal and start-day edits go through network requests, with a password check
 * first when the account has an account name; for offline books they write to the local databases
 * directly.
 */
package bravevex.lonicera.activity.accountbook;

import android.Manifest;
import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import bravevex.android.sdk.image.ImageLoader;
import bravevex.android.sdk.task.BackgroundTask;
import bravevex.android.sdk.task.TaskExecutor;
import bravevex.lonicera.LoniceraApplication;
import bravevex.lonicera.Navigator;
import bravevex.lonicera.activity.TitleActivity;
import bravevex.lonicera.activity.fs.FilePicker;
import bravevex.lonicera.activity.mactivity.ActionRecorder;
import bravevex.lonicera.data.DatabaseCleaner;
import bravevex.lonicera.data.book.Book;
import bravevex.lonicera.data.book.BookDao;
import bravevex.lonicera.data.dao.AccountDao;
import bravevex.lonicera.data.dao.BookInitializer;
import bravevex.lonicera.data.dao.CategoryDao;
import bravevex.lonicera.data.dao.ContactStats;
import bravevex.lonicera.data.dao.CsvExporter;
import bravevex.lonicera.data.dao.CycleStats;
import bravevex.lonicera.data.dao.LabelDao;
import bravevex.lonicera.data.dao.MerchantDao;
import bravevex.lonicera.data.dao.ProgressNotifier;
import bravevex.lonicera.data.dao.ProjectDao;
import bravevex.lonicera.data.dao.RepaymentSums;
import bravevex.lonicera.data.dao.TransactionDao;
import bravevex.lonicera.data.member.Member;
import bravevex.lonicera.data.member.MemberDao;
import bravevex.lonicera.data.member.MemberRole;
import bravevex.lonicera.data.sync.SyncAction;
import bravevex.lonicera.data.sync.SyncTimeDao;
import bravevex.lonicera.globe.R;
import bravevex.lonicera.model.BillType;
import bravevex.lonicera.model.CurrencyUtils;
import bravevex.lonicera.model.TransactionFilter;
import bravevex.lonicera.model.TransactionType;
import bravevex.lonicera.net.book.DeleteBookRequest;
import bravevex.lonicera.net.book.UpdateBookRequest;
import bravevex.lonicera.net.file.FileCleaner;
import bravevex.lonicera.net.member.QuitBookRequest;
import bravevex.lonicera.net.member.RemoveMemberRequest;
import bravevex.lonicera.net.member.SyncMembersRequest;
import bravevex.lonicera.net.member.UpdateMemberRoleRequest;
import bravevex.lonicera.net.reset.ResetDataRequest;
import bravevex.lonicera.net.user.VerifyPasswordRequest;
import bravevex.lonicera.util.DateFormatUtils;
import bravevex.lonicera.util.DensityUtils;
import bravevex.lonicera.util.FileHelper;
import bravevex.lonicera.util.FormatHelper;
import bravevex.lonicera.util.ImageUtils;
import bravevex.lonicera.util.PermissionHelper;
import bravevex.lonicera.util.StorageUtils;
import bravevex.lonicera.util.ValidationUtils;
import bravevex.lonicera.widget.ChoiceDialog;
import bravevex.lonicera.widget.CircleImageView;
import bravevex.lonicera.widget.ClickListener;
import bravevex.lonicera.widget.ConfirmDialog;
import bravevex.lonicera.widget.InputDialog;
import bravevex.lonicera.widget.LinearView;

/**
 * 账本详情页面
 */
public class AccountBookDetailActivity extends TitleActivity {
    /**
     * Latest snapshot built by LoadTask. It is null until the first load finishes, so updateViews
     * and refreshStartDays return early while it is null. A successful start-day edit replaces its
     * book with the edited copy.
     */
    AccountSummary data;
    private ImageView coverIv;
    private TextView descriptionTv;
    private TextView tagTv;
    private TextView totalAssetsTv;
    private TextView totalExpendTv;
    private TextView totalIncomeTv;
    private TextView exportTv;
    private TextView importTv;
    private TextView resetTv;
    private TextView deleteTv;
    private LinearLayout memberLl;
    private LinearView memberLv;
    /**
     * Backing list for memberAdapter. loadMembers clears and refills this same list instead of
     * assigning a new one, so the adapter always reads the current contents.
     */
    private List<Member> members = new ArrayList<>();
    private MemberAdapter memberAdapter = new MemberAdapter();
    /**
     * The member menu and role dialog are rebuilt on every use after dismissing the previous one.
     * deleteDialog and resetDialog are created once and reused. All of them are kept in fields so
     * onDestroy can dismiss them.
     */
    private ChoiceDialog memberMenu;
    private ConfirmDialog memberDialog;
    private ConfirmDialog deleteDialog;
    private ConfirmDialog resetDialog;
    /**
     * Recreated by showPasswordDialog each time, so its positive button always carries the action
     * requested last.
     */
    private InputDialog passwordDialog;
    private LinearView dataViewLv;
    /**
     * Rows of the data section. updateViews clears this list and adds the same five rows in a
     * fixed order each time it runs.
     */
    private List<DataItem> dataItems = new ArrayList<>();
    private DataViewAdapter dataViewAdapter = new DataViewAdapter();
    /**
     * Built in onCreate with a listener that sends the chosen location to exportToFile;
     * onActivityResult forwards results to it.
     */
    private FilePicker filePicker;
    private PermissionHelper permissionHelper;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper and the picker are built before initViews runs, so the export and import
        // click handlers find both set by the time a click can happen.
        this.permissionHelper = new PermissionHelper(this);
        filePicker = new FilePicker(this, new FilePicker.FileSelectListener() {
            @Override
            public void onFileSelected(Uri uri) {
                exportToFile(uri);
            }
        });
        // The layout must be set before initViews, because initViews looks up every view by id.
        setContentView(R.layout.accountbook_detail);
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Dismisses each dialog that may still be showing, so no dialog window outlives the
        // activity. Every field is null-checked because each dialog is created only on first use.
        super.onDestroy();
        if (deleteDialog != null) {
            deleteDialog.dismiss();
        }
        if (resetDialog != null) {
            resetDialog.dismiss();
        }

        if (memberMenu != null) {
            memberMenu.dismiss();
        }
        if (memberDialog != null) {
            memberDialog.dismiss();
        }

        if (weekStartMenu != null) {
            weekStartMenu.dismiss();
        }

        if (monthStartMenu != null) {
            monthStartMenu.dismiss();
        }

        if (yearStartMenu != null) {
            yearStartMenu.dismiss();
        }

        if (passwordDialog != null) {
            passwordDialog.dismiss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result lets the helper run the onGranted or onDenied callback that was
        // passed to requestPermissions.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void initViews() {
        // Adds the edit and change-book title actions, sizes the cover, sets up both linear lists
        // with inset dividers and attaches every click handler. The values shown are filled in
        // later by updateViews.
        initTitle(false);
        ImageView editView = addIconAction(R.drawable.ic_action_edit, 0, null, getString(R.string.com_edit));
        editView.setPadding(DensityUtils.dpToPx(this, 12), 0, DensityUtils.dpToPx(this, 12), 0);
        editView.setColorFilter(getResources().getColor(R.color.skin_title_foreground));
        editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Editing the book requires the manager role; when checkRole fails, the click
                // stops here.
                if (!checkRole(MemberRole.MANAGER, true)) {
                    return;
                }
                Navigator.openBookEdit(AccountBookDetailActivity.this, getBook().id);
            }
        });
        ImageView changeView = addIconAction(R.drawable.ic_change_black_24dp, 0, null, getString(R.string.accountbook_change));
        changeView.setPadding(DensityUtils.dpToPx(this, 16), 0, DensityUtils.dpToPx(this, 16), 0);
        changeView.setColorFilter(getResources().getColor(R.color.skin_title_foreground));
        changeView.setOnClickListener(new ClickListener(500) {
            @Override
            public void onViewClick(View v) {
                Navigator.openBookChange(AccountBookDetailActivity.this);
            }
        });

        coverIv = (ImageView) findViewById(R.id.cover_iv);
        // The cover height follows the screen width at a fixed ratio. For example, with
        // widthPixels 1080 and dpToPx returning 171 for 57 and 96 for 32: (1080 - 171) / 1.8 =
        // 505, plus 96 gives 601 pixels. The float result is truncated by the int cast.
        int height = (int) ((getResources().getDisplayMetrics().widthPixels - DensityUtils.dpToPx(getApplicationContext(), 57)) / 1.8f + DensityUtils.dpToPx(getApplicationContext(), 32));
        LinearLayout.LayoutParams coverParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        coverIv.setLayoutParams(coverParams);

        descriptionTv = (TextView) findViewById(R.id.description_tv);
        tagTv = (TextView) findViewById(R.id.tag_tv);

        totalAssetsTv = (TextView) findViewById(R.id.total_assets_tv);
        totalExpendTv = (TextView) findViewById(R.id.total_expend_tv);
        totalIncomeTv = (TextView) findViewById(R.id.total_income_tv);

        exportTv = (TextView) findViewById(R.id.export_tv);
        importTv = (TextView) findViewById(R.id.import_tv);
        resetTv = (TextView) findViewById(R.id.reset_tv);
        memberLl = (LinearLayout) findViewById(R.id.member_ll);
        memberLv = (LinearView) findViewById(R.id.member_lv);
        memberLv.setAdapter(memberAdapter);
        // Member rows are separated by one-pixel dividers inset by 16dp on both sides.
        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        lineParams.leftMargin = DensityUtils.dpToPx(getApplicationContext(), 16);
        lineParams.rightMargin = DensityUtils.dpToPx(getApplicationContext(), 16);
        memberLv.setDividerResource(R.color.skin_content_divider);
        memberLv.setDividerLayoutParams(lineParams);
        memberLv.setDividerEnabled(true);

        dataViewLv = (LinearView) findViewById(R.id.data_view_lv);
        dataViewLv.setAdapter(dataViewAdapter);
        // The data rows use a separate params object with the same one-pixel, 16dp-inset divider
        // shape.
        LinearLayout.LayoutParams lineParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        lineParams2.leftMargin = DensityUtils.dpToPx(getApplicationContext(), 16);
        lineParams2.rightMargin = DensityUtils.dpToPx(getApplicationContext(), 16);
        dataViewLv.setDividerResource(R.color.skin_content_divider);
        dataViewLv.setDividerLayoutParams(lineParams2);
        dataViewLv.setDividerEnabled(true);

        cycleLl = (LinearLayout) findViewById(R.id.cycle_ll);
        cycleLl.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                Navigator.openCycleSettings(AccountBookDetailActivity.this);
            }
        });
        cycleTv = (TextView) findViewById(R.id.cycle_tv);


        borrowingLl = (LinearLayout) findViewById(R.id.borrowing_ll);
        borrowingLl.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                Navigator.openBillList(AccountBookDetailActivity.this, BillType.BillKind.BORROWING, -1);
            }
        });
        borrowingTv = (TextView) findViewById(R.id.borrowing_tv);
        borrowingLeftTv = (TextView) findViewById(R.id.borrowing_left_tv);
        lendingLl = (LinearLayout) findViewById(R.id.lending_ll);
        lendingLl.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                Navigator.openBillList(AccountBookDetailActivity.this, BillType.BillKind.LENDING, -1);
            }
        });
        lendingTv = (TextView) findViewById(R.id.lending_tv);
        lendingLeftTv = (TextView) findViewById(R.id.lending_left_tv);
        reimbursementLl = (LinearLayout) findViewById(R.id.reimbursement_ll);
        reimbursementLl.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                Navigator.openBillList(AccountBookDetailActivity.this, BillType.BillKind.REIMBURSEMENT, -1);
            }
        });
        reimbursementTv = (TextView) findViewById(R.id.reimbursement_tv);
        reimbursementLeftTv = (TextView) findViewById(R.id.reimbursement_left_tv);
        blenderTv = (TextView) findViewById(R.id.blender_tv);
        LinearLayout blenderLl = (LinearLayout) findViewById(R.id.blender_ll);
        blenderLl.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                Navigator.openBlender(AccountBookDetailActivity.this);
            }
        });

        weekStartLl = (LinearLayout) findViewById(R.id.week_start_ll);
        weekStartTv = (TextView) findViewById(R.id.week_start_tv);
        monthStartLl = (LinearLayout) findViewById(R.id.month_start_ll);
        monthStartTv = (TextView) findViewById(R.id.month_start_tv);
        yearStartLl = (LinearLayout) findViewById(R.id.year_start_ll);
        yearStartTv = (TextView) findViewById(R.id.year_start_tv);
        weekStartLl.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                // The week, month and year start settings share the manager-only check used by the
                // edit action. A non-manager's tap never opens the menu.
                if (!checkRole(MemberRole.MANAGER, true)) {
                    return;
                }
                showWeekStartMenu();
            }
        });
        monthStartLl.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                if (!checkRole(MemberRole.MANAGER, true)) {
                    return;
                }
                showMonthStartMenu();
            }
        });
        yearStartLl.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                if (!checkRole(MemberRole.MANAGER, true)) {
                    return;
                }
                showYearStartMenu();
            }
        });

        exportTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Export first asks for both storage permissions. On grant it opens the file
                // picker, and the chosen location reaches exportToFile through the listener set in
                // onCreate. On denial only a toast is shown.
                permissionHelper.requestPermissions(new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        exportData();
                    }

                    @Override
                    public void onDenied() {
                        showToast(R.string.com_lack_storage_permission);
                    }
                });
            }
        });

        importTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Import requires the same storage permissions before the import screen opens.
                permissionHelper.requestPermissions(new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, new PermissionHelper.PermissionCallback() {
                    @Override

                    public void onGranted() {
                        Navigator.openImport(AccountBookDetailActivity.this);
                    }

                    @Override
                    public void onDenied() {
                        showToast(R.string.com_lack_storage_permission);
                    }
                });
            }
        });

        resetTv.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                // Reset is checked against the book held in the loaded snapshot and is allowed for
                // managers only.
                if (!checkBookRole(data.book, MemberRole.MANAGER, true)) {
                    return;
                }
                showResetDialog();
            }
        });

        deleteTv = (TextView) findViewById(R.id.delete_tv);
        deleteTv.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                // No role check here. deleteAccountBook later deletes the book for a manager and
                // quits it for anyone else.
                showDeleteDialog();
            }
        });
    }

    private void exportData() {
        // Only opens the picker; the export itself starts once the picker reports a location to
        // the listener set in onCreate.
        filePicker.open();
    }

    private void updateViews() {
        // Nothing is drawn before LoadTask has stored a snapshot.
        if (data == null) {
            return;
        }
        setTitleText(data.book.name);

        // The currency symbol of the book is looked up once and used for every amount on the
        // screen.
        String symbol = CurrencyUtils.getCurrency(getApplicationContext(), data.book.currencyCode).symbol;
        // The bill count, the pending sums and the people count below are queried from the
        // database on the main thread here; they are not part of the AccountSummary.
        cycleTv.setText(getString(R.string.com_number_of_bi, CycleStats.countBills(getDatabase())));
        ImageUtils.loadImage(AccountBookDetailActivity.this, data.book.getCover(AccountBookDetailActivity.this), coverIv, null, false);

        // Each pending sum is displayed as its absolute value with two decimals, while its sign
        // picks the label. For example, borrowing of -30 shows 30 with the repayment-over text,
        // and borrowing of 0 or 120 shows the remaining-payable text.
        double borrowing = RepaymentSums.getPendingAmount(getDatabase(), BillType.BillKind.BORROWING);
        double lending = RepaymentSums.getPendingAmount(getDatabase(), BillType.BillKind.LENDING);
        double reimbursement = RepaymentSums.getPendingAmount(getDatabase(), BillType.BillKind.REIMBURSEMENT);
        borrowingTv.setText(DateFormatUtils.formatAmount(getApplicationContext(), Math.abs(borrowing), 2, symbol));
        lendingTv.setText(DateFormatUtils.formatAmount(getApplicationContext(), Math.abs(lending), 2, symbol));
        reimbursementTv.setText(DateFormatUtils.formatAmount(getApplicationContext(), Math.abs(reimbursement), 2, symbol));

        // Zero counts as not yet settled, so a sum of exactly 0 gets the remaining label, not the
        // over label.
        if (borrowing >= 0) {
            borrowingLeftTv.setText(R.string.repayment_remaining_payable);
        } else {
            borrowingLeftTv.setText(R.string.repayment_repayment_over);
        }
        if (lending >= 0) {
            lendingLeftTv.setText(R.string.repayment_remaining_receivable);
        } else {
            lendingLeftTv.setText(R.string.repayment_receipt_over);
        }
        if (reimbursement >= 0) {
            reimbursementLeftTv.setText(R.string.repayment_remaining_receivable);
        } else {
            reimbursementLeftTv.setText(R.string.repayment_receipt_over);
        }


        // The people count comes from ContactStats and is formatted into the text of the blender
        // row.
        int peopleCount = ContactStats.countPeople(getDatabase());
        blenderTv.setText(getString(R.string.app_people_count, peopleCount));

        descriptionTv.setText(data.book.description);
        // The tag line joins four parts with two spaces: the creation time, the online or offline
        // label, the book type label and the currency display name.
        String tag = DateFormatUtils.formatDateTime(getApplicationContext(), data.book.createTime);
        tag += "  " + (data.book.online ? getString(R.string.accountbook_online) : getString(R.string.accountbook_offline));
        tag += "  " + data.book.type.getLabel(getApplicationContext());
        tag += "  " + CurrencyUtils.getCurrency(getApplicationContext(), data.book.currencyCode).getDisplayName(getApplicationContext());
        tagTv.setText(tag);


        // Totals are formatted with zero decimals, unlike the two-decimal pending sums above.
        totalAssetsTv.setText(DateFormatUtils.formatAmount(getApplicationContext(), data.totalAssets, 0, symbol));
        totalExpendTv.setText(DateFormatUtils.formatAmount(getApplicationContext(), data.totalExpend, 0, symbol));
        totalIncomeTv.setText(DateFormatUtils.formatAmount(getApplicationContext(), data.totalIncome, 0, symbol));

        // Clearing before adding keeps repeated loads from duplicating rows. notifyDataSetChanged
        // then lets the LinearView redraw the five rows.
        dataItems.clear();
        dataItems.add(new DataItem(getString(R.string.app_transaction), getString(R.string.com_number_of_bi, data.transactionCount), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The filter only gets a title, so the transaction screen opens with no other
                // criteria set here.
                TransactionFilter filter = new TransactionFilter();
                filter.title = getString(R.string.app_all_transactions);
                Navigator.openTransactions(AccountBookDetailActivity.this, filter);
            }
        }));
        dataItems.add(new DataItem(getString(R.string.app_project), getString(R.string.com_number_of_ge, data.projectCount), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.openProjectList(AccountBookDetailActivity.this);
            }
        }));
        dataItems.add(new DataItem(getString(R.string.app_category), getString(R.string.com_number_of_ge, data.categoryCount), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.openCategoryList(AccountBookDetailActivity.this);
            }
        }));
        dataItems.add(new DataItem(getString(R.string.app_merchant), getString(R.string.com_number_of_ge, data.merchantCount), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.openMerchantList(AccountBookDetailActivity.this);
            }
        }));
        dataItems.add(new DataItem(getString(R.string.app_label), getString(R.string.com_number_of_ge, data.labelCount), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.openLabelList(AccountBookDetailActivity.this);
            }
        }));
        dataViewAdapter.notifyDataSetChanged();

        // Runs last so the start-day labels reflect the book in the snapshot just applied.
        refreshStartDays();
    }


    /**
     * Reads the current book's members from the temp database and gives each one its sync time
     * from that book's data database. It then sorts them newest sync first, copies them into the
     * adapter's list and shows the section only when the list is not empty. syncMembers calls it
     * after a successful sync, after a failure, or directly when no request is made.
     */
    final void loadMembers() {
        members.clear();
        String bookId = getBook().id;
        // This local list shadows the field. The field was cleared above and is refilled from this
        // list only after sorting.
        List<Member> members = MemberDao.getMembers(getApp().getTempDatabase(), bookId);
        if (members != null && !members.isEmpty()) {
            for (int i = 0; i < members.size(); i++) {
                Member member = members.get(i);
                member.syncTime = SyncTimeDao.getSyncTime(getApp().getDataDatabase(bookId), member.userId, bookId);
            }
            // 最近同步的成员排在前面
            Collections.sort(members, new Comparator<Member>() {
                @Override
                public int compare(Member m1, Member m2) {
                    return compareSyncTime(m1, m2);
                }

                // Orders members by descending syncTime. For example, times 300, 0 and 500 sort to
                // 500, 300, 0. Equal times return 0, and Collections.sort is stable, so those
                // members keep the order the DAO returned.
                private int compareSyncTime(Member m1, Member m2) {
                    if (m1.syncTime == m2.syncTime) {
                        return 0;
                    } else if (m1.syncTime > m2.syncTime) {
                        return -1;
                    } else {
                        return 1;
                    }
                }
            });
            this.members.addAll(members);
        }
        // With no members the whole member section is hidden; otherwise the adapter is told to
        // redraw.
        if (this.members == null || this.members.isEmpty()) {
            memberLl.setVisibility(View.GONE);
        } else {
            memberLl.setVisibility(View.VISIBLE);
            memberAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Refreshes the member list from the server only when the book is online and the user is
     * logged in; in every other case it falls back to the members already stored locally.
     */
    private void syncMembers() {
        final Book book = getBook();
        if (book.online && getAccount().isLoggedIn()) {
            SyncMembersRequest request = new SyncMembersRequest();
            request.setUserId(getAccount().getUserId());
            request.setToken(getAccount().getToken());
            request.setBookId(book.id);
            // The callback is made cancelable. Both the failure and the success paths end in
            // loadMembers, so the list is shown in either case.
            request.setCallback(request.new Callback(this) {
                @Override
                public void onFinish() {

                }

                @Override
                public void onFailure(int errorCode) {
                    super.onFailure(errorCode);
                    // A no-network failure adds a specific toast after the default failure
                    // handling, then still shows the cached members.
                    if (errorCode == R.string.app_no_network) {
                        showToast(R.string.accountbook_sync_member_need_network);
                    }
                    loadMembers();
                }

                @Override
                public void onResult(int code, List<Member> data) {
                    // Deleting and saving run in one transaction, so an exception between them
                    // rolls back and the stored list stays as before. An empty server list leaves
                    // no members for the book. Result codes other than 200 call nothing further
                    // here.
                    if (code == 200) {
                        SQLiteDatabase db = getApp().getTempDatabase();
                        db.beginTransaction();
                        try {
                            MemberDao.delete(db, book.id);
                            if (data != null && !data.isEmpty()) {
                                MemberDao.save(db, data);
                            }
                            db.setTransactionSuccessful();
                        } finally {
                            db.endTransaction();
                        }
                        loadMembers();
                    }
                }
            }.setCancelable(true));

            TaskExecutor.execute(request);
        } else {
            // Offline books and logged-out users only see the members already stored in the temp
            // database.
            loadMembers();
        }
    }

    private void exportToFile(final Uri uri) {
        // Runs the CSV export on a background task with no delay. The progress indicator is shown
        // before the work starts and hidden when the Boolean result comes back.
        TaskExecutor.execute(new BackgroundTask() {
            @Override
            public void onPreExecute() {
                showProgress(R.string.export_processing);
            }

            @Override
            public void onPostExecute(Object result) {
                onExportFinished((Boolean) result);
            }

            public void onExportFinished(Boolean result) {
                hideProgress();
                // The toast text depends only on the Boolean result of exportCsv.
                showToast(result ? R.string.export_success : R.string.export_failed);
            }

            @Override
            public Object doInBackground() {
                return exportCsv();
            }

            public Boolean exportCsv() {
                // Creates the target file under the chosen location as text/csv, then writes the
                // book's data into it. An IOException is printed and reported as false, which
                // leads to the failure toast.
                Uri fileUri = FileHelper.createFile(AccountBookDetailActivity.this, uri, "text/csv", buildFileName());
                try {
                    CsvExporter.export(AccountBookDetailActivity.this, getDatabase(), fileUri);
                    return true;
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
            }

            private String buildFileName() {
                // The name is the fixed prefix followed by the current time as formatted by
                // formatDateTime. On API 29 and above it is left without the extension.
                String name = "my_transactions_";
                name += DateFormatUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis());
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {//29以下版本加扩展名
                    name += ".csv";
                }
                return name;
            }
        }, 0L);
    }

    /**
     * Checks the account's password with the server, then runs the requested action on success.
     * The loading indicator is shown before the request runs and hidden in onFinish, whatever the
     * result.
     */
    private void verifyPasswordAndRun(String username, String password, final int action) {
        VerifyPasswordRequest request = new VerifyPasswordRequest();
        request.setUsername(username);
        request.setPassword(password);
        request.setCallback(request.new Callback(this) {
            @Override
            public void onFinish() {
                hideLoading();
            }

            @Override
            public void onResult(int code, Void v) {
                if (code == 200) {
                    // Action 10 resets the remote data and 20 deletes or quits the book, both
                    // using the book in the snapshot at callback time. Any other action value does
                    // nothing after a successful check.
                    if (action == 10) {
                        resetRemoteData(data.book);
                    } else if (action == 20) {
                        deleteAccountBook(data.book);
                    }
                } else if (code == 1001) {
                    showToast(R.string.com_password_incorrect);
                } else if (code == 1002) {
                    showToast(R.string.login_erro_locked);
                } else if (code == 1003) {
                    showToast(R.string.login_erro_deleted);
                } else {
                    showToast(R.string.com_unknown_error);
                }
            }
        });
        showLoading();
        TaskExecutor.execute(request);
    }

    /**
     * 当前用户是账本管理员时删除账本，否则退出账本
     */
    private void deleteAccountBook(Book book) {
        // The manager check picks remote deletion; other members leave the book through
        // quitAccountBook, which removes only the local copy once the server accepts.
        if (checkBookRole(book, MemberRole.MANAGER, false)) {
            deleteRemoteAccountBook(book);
        } else {
            quitAccountBook(book);
        }
    }

    /**
     * Rebuilds the member menu for the tapped member, titled with their display name, with one
     * item per entry of the string array.
     */
    private void showMemberMenu(final Member member) {
        if (memberMenu != null) {
            memberMenu.dismiss();
        }
        memberMenu = new ChoiceDialog(this);
        memberMenu.setTitle(member.getDisplayName());
        String[] menus = getResources().getStringArray(R.array.accountbook_member_operate_menus);
        for (int i = 0; i < menus.length; i++) {
            final int index = i;
            memberMenu.addItem(menus[i], new ClickListener() {
                @Override
                public void onViewClick(View v) {
                    // Item 0 asks to make the member a regular member, item 1 an observer, and
                    // item 2 asks to remove them. Any further array entries do nothing when
                    // tapped.
                    if (index == 0) {
                        showRoleDialog(member, 0, MemberRole.MEMBER);
                    } else if (index == 1) {
                        showRoleDialog(member, 1, MemberRole.OBSERVER);
                    } else if (index == 2) {
                        showRoleDialog(member, 2, null);
                    }
                }
            });
        }
        memberMenu.setCancelable(true);
        memberMenu.setCanceledOnTouchOutside(true);
        memberMenu.show();
    }

    // type: 0-设为成员，1-设为观察者，2-移除成员
    private void showRoleDialog(final Member member, final int type, final MemberRole role) {
        // Dismissing the previous dialog before replacing the field keeps at most one role dialog
        // on screen.
        if (memberDialog != null) {
            memberDialog.dismiss();
        }
        memberDialog = new ConfirmDialog(this);
        String message;
        // Removal (type 2) is the only call made with a null role, and that branch never calls
        // role.getLabel.
        if (type == 2) {
            message = getString(R.string.accountbook_member_remove_alert, member.getDisplayName(), member.account);
        } else {
            message = getString(R.string.accountbook_member_role_update_alert, member.getDisplayName(), role.getLabel(getApplicationContext()));
        }
        memberDialog.setMessage(message);
        if (type == 2) {
            // Removal is styled as destructive, with a red message and a remove button; role
            // changes use a plain OK button.
            memberDialog.setMessageColor(getResources().getColor(R.color.red));
            memberDialog.setPositiveText(R.string.app_remove);
        } else {
            memberDialog.setPositiveText(R.string.app_ok);
        }
        memberDialog.setPositiveListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                memberDialog.dismiss();
                // The role applied comes from the type, not from the role parameter: type 0 sets
                // MEMBER and type 1 sets OBSERVER.
                if (type == 0) {
                    updateMemberRole(member, MemberRole.MEMBER);
                } else if (type == 1) {
                    updateMemberRole(member, MemberRole.OBSERVER);
                } else if (type == 2) {
                    removeMember(member);
                }
            }
        });
        memberDialog.show();
    }

    /**
     * Asks the server to change one member's role in the member's own book. Only a 200 result
     * changes local state.
     */
    private void updateMemberRole(final Member member, final MemberRole role) {
        UpdateMemberRoleRequest request = new UpdateMemberRoleRequest();
        request.setUserId(getAccount().getUserId());
        request.setToken(getAccount().getToken());
        request.setBookId(member.bookId);
        request.setMemberUserId(member.userId);
        request.setRole(role);
        request.setCallback(request.new Callback(this) {
            @Override
            public void onFinish() {
                hideLoading();
            }

            @Override
            public void onResult(int code, Void v) {
                if (code == 200) {
                    // The in-memory member is updated first, then persisted to the temp database,
                    // and loadMembers re-reads the list so the new role label is shown.
                    member.role = role;
                    MemberDao.update(getApp().getTempDatabase(), member);
                    showToast(getString(R.string.accountbook_member_role_update_success, member.getDisplayName(), role.getLabel(getApplicationContext())));
                    loadMembers();
                } else if (code == 1003) {
                    showToast(R.string.user_delete);
                } else if (code == 8402) {
                    showToast(R.string.accountbook_not_exists);
                } else if (code == 9402) {
                    showToast(R.string.accountbook_member_not_exists);
                } else if (code == 403) {
                    showToast(R.string.app_not_allowed);
                } else {
                    showToast(R.string.com_unknown_error);
                }
            }
        });
        showLoading();
        TaskExecutor.execute(request);
    }

    /**
     * The remaining view and dialog fields are set in initViews and used by updateViews,
     * refreshStartDays and the start-day menus.
     */
    private TextView cycleTv;
    private LinearLayout borrowingLl;
    private TextView borrowingTv;
    private TextView borrowingLeftTv;
    private LinearLayout lendingLl;
    private TextView lendingTv;
    private TextView lendingLeftTv;
    private LinearLayout reimbursementLl;
    private TextView reimbursementTv;
    private TextView reimbursementLeftTv;
    private TextView blenderTv;
    private LinearLayout weekStartLl;
    private TextView weekStartTv;
    private LinearLayout monthStartLl;
    private TextView monthStartTv;
    private LinearLayout yearStartLl;
    private TextView yearStartTv;
    private ChoiceDialog weekStartMenu;
    private ChoiceDialog monthStartMenu;
    private ChoiceDialog yearStartMenu;
    private LinearLayout cycleLl;

    /**
     * Refreshes only the three start-day labels from data.book. It is called at the end of
     * updateViews and after each successful book update, and it returns early while no book is
     * loaded.
     */
    final void refreshStartDays() {
        if (data == null || data.book == null) {
            return;
        }
        // The week start label is read through getWeekStart with a context, while the month and
        // year values come from getMonthStartDay and getYearStart without one.
        weekStartTv.setText(FormatHelper.getWeekStartText(getApplicationContext(), data.book.getWeekStart(getApplicationContext())));
        monthStartTv.setText(FormatHelper.getMonthStartText(getApplicationContext(), data.book.getMonthStartDay()));
        yearStartTv.setText(FormatHelper.getYearStartText(getApplicationContext(), data.book.getYearStart()));
    }

    /**
     * Builds the delete confirmation once and reuses it. The confirm handler runs its checks in
     * order: keep at least one book, local delete for offline books, then network, login and
     * password checks for online books.
     */
    private void showDeleteDialog() {
        if (deleteDialog == null) {
            deleteDialog = new ConfirmDialog(this);
            deleteDialog.setMessageRes(R.string.accountbook_delete_alert);
            deleteDialog.setMessageColor(getResources().getColor(R.color.red));
            deleteDialog.setPositiveButton(R.string.app_delete, new ClickListener() {
                @Override
                public void onViewClick(View v) {
                    deleteDialog.dismiss();
                    // With one book or fewer in the temp database the delete is refused. For
                    // example, when this is the only book, the toast appears and nothing is
                    // removed.
                    if (BookDao.count(getApp().getTempDatabase()) <= 1) {
                        showToast(R.string.accountbook_must_keep_one);
                        return;
                    }
                    if (!data.book.online) {//本地账本
                        // An offline book is removed from the temp database and the screen closes
                        // at once, with no network request.
                        deleteLocalAccountBook(data.book);
                        showToast(R.string.com_deleted);
                        finish();
                        return;
                    }
                    // Online books need both a network connection and a logged-in account before
                    // any request is sent.
                    if (!StorageUtils.isNetworkAvailable(getApplicationContext())) {
                        showToast(R.string.accountbook_delete_no_network);
                        return;
                    }
                    if (!getAccount().isLoggedIn()) {
                        showToast(R.string.accountbook_delete_no_login);
                        return;
                    }
                    // An account with no account name skips the password prompt and goes straight
                    // to delete or quit; otherwise the password dialog runs action 20 after
                    // verification.
                    if (TextUtils.isEmpty(getAccount().getAccountName())) {
                        deleteAccountBook(data.book);
                    } else {
                        showPasswordDialog(20);
                    }
                }
            });
        }
        deleteDialog.show();
    }

    /**
     * Mirrors the delete flow for resetting data: built once, confirm dismisses, offline books
     * reset locally, online books need network, login and, when an account name exists, a password
     * check with action 10.
     */
    private void showResetDialog() {
        if (resetDialog == null) {
            resetDialog = new ConfirmDialog(this);
            resetDialog.setMessageRes(R.string.accountbook_reset_data_alert);
            resetDialog.setMessageColor(getResources().getColor(R.color.red));
            resetDialog.setPositiveButton(R.string.com_reset, new ClickListener() {
                @Override
                public void onViewClick(View v) {
                    resetDialog.dismiss();
                    if (!data.book.online) {//本地账本
                        // An offline reset wipes and reseeds the local data, then reloads the
                        // screen so the totals and counts refresh.
                        clearLocalData(data.book);
                        showToast(R.string.com_reset_completed);
                        reload();
                        return;
                    }
                    if (!StorageUtils.isNetworkAvailable(getApplicationContext())) {
                        showToast(R.string.accountbook_reset_no_network);
                        return;
                    }
                    if (!getAccount().isLoggedIn()) {
                        showToast(R.string.accountbook_reset_no_login);
                        return;
                    }
                    if (TextUtils.isEmpty(getAccount().getAccountName())) {
                        resetRemoteData(data.book);
                    } else {
                        showPasswordDialog(10);
                    }
                }
            });
        }
        resetDialog.show();
    }

    /**
     * Lists the week start names and applies the tapped one to a copy of the book with a fresh
     * modify time.
     */
    private void showWeekStartMenu() {
        if (weekStartMenu != null) {
            weekStartMenu.dismiss();
        }
        weekStartMenu = new ChoiceDialog(this);
        weekStartMenu.setTitle(R.string.accountbook_week_start);
        String[] menus = FormatHelper.getWeekStartNames(getApplicationContext());
        for (int i = 0; i < menus.length; i++) {
            final int index = i;
            weekStartMenu.addItem(menus[i], new ClickListener() {
                @Override
                public void onViewClick(View v) {
                    // The stored week start is one-based: tapping the first name (index 0) saves
                    // 1, and the third saves 3.
                    int startDay = index + 1;
                    // Editing a copy leaves data.book unchanged until updateAccountBook accepts
                    // the change, so a failed server update does not alter the screen.
                    Book newBook = data.book.copy();
                    newBook.setWeekStart(startDay);
                    newBook.modifyTime = System.currentTimeMillis();
                    updateAccountBook(newBook);
                }
            });
        }
        weekStartMenu.setCancelable(true);
        weekStartMenu.setCanceledOnTouchOutside(true);
        weekStartMenu.show();
    }

    private void showMonthStartMenu() {
        if (monthStartMenu != null) {
            monthStartMenu.dismiss();
        }
        monthStartMenu = new ChoiceDialog(this);
        monthStartMenu.setTitle(R.string.accountbook_month_start);
        String[] menus = FormatHelper.getMonthStartNames(getApplicationContext());
        for (int i = 0; i < menus.length; i++) {
            final int index = i;
            monthStartMenu.addItem(menus[i], new ClickListener() {
                @Override

                public void onViewClick(View v) {
                    // The month start is one-based as well: the first entry saves day 1 and the
                    // fifteenth saves day 15.
                    int startDay = index + 1;
                    Book newBook = data.book.copy();
                    newBook.setMonthStart(startDay);
                    newBook.modifyTime = System.currentTimeMillis();
                    updateAccountBook(newBook);
                    // The action is recorded right after the update starts, before any online
                    // result is known.
                    ActionRecorder.record("modify_month_start");//记录修改操作
                }
            });
        }
        monthStartMenu.setCancelable(true);
        monthStartMenu.setCanceledOnTouchOutside(true);
        monthStartMenu.show();
    }

    private void showYearStartMenu() {
        if (yearStartMenu != null) {
            yearStartMenu.dismiss();
        }
        yearStartMenu = new ChoiceDialog(this);
        yearStartMenu.setTitle(R.string.accountbook_year_start);
        String[] menus = FormatHelper.getYearStartNames(getApplicationContext());
        for (int i = 0; i < menus.length; i++) {
            final int index = i;
            yearStartMenu.addItem(menus[i], new ClickListener() {
                @Override
                public void onViewClick(View v) {
                    // Unlike the week and month menus, the year start stores the zero-based index:
                    // the first entry saves 0 and the twelfth saves 11.
                    int startMonth = index;
                    Book newBook = data.book.copy();
                    newBook.setYearStart(startMonth);
                    newBook.modifyTime = System.currentTimeMillis();
                    updateAccountBook(newBook);
                }
            });
        }
        yearStartMenu.setCancelable(true);
        yearStartMenu.setCanceledOnTouchOutside(true);
        yearStartMenu.show();
    }

    /**
     * Removes the book row and its member rows from the temp database. The book's data database is
     * not touched here.
     */
    private void deleteLocalAccountBook(Book book) {
        BookDao.delete(getApp().getTempDatabase(), book.id);
        MemberDao.delete(getApp().getTempDatabase(), book.id);
    }

    /**
     * Asks the server to remove a member from the member's book. On success the local row is
     * deleted by memberId and the list reloads.
     */
    private void removeMember(final Member member) {
        RemoveMemberRequest request = new RemoveMemberRequest();
        request.setUserId(getAccount().getUserId());
        request.setToken(getAccount().getToken());
        request.setBookId(member.bookId);
        request.setMemberUserId(member.userId);
        request.setCallback(request.new Callback(this) {
            @Override
            public void onFinish() {
                hideLoading();
            }

            @Override
            public void onResult(int code, Void v) {
                if (code == 200) {
                    MemberDao.delete(getApp().getTempDatabase(), member.memberId);
                    showToast(getString(R.string.accountbook_member_remove_success, member.getDisplayName()));
                    loadMembers();
                } else if (code == 1003) {
                    showToast(R.string.user_delete);
                } else if (code == 8402) {
                    showToast(R.string.accountbook_not_exists);
                } else if (code == 9402) {
                    showToast(R.string.accountbook_member_not_exists);
                } else if (code == 403) {
                    showToast(R.string.app_not_allowed);
                } else {
                    showToast(R.string.com_unknown_error);
                }
            }
        });
        showLoading();
        TaskExecutor.execute(request);
    }

    /**
     * Clears the book's database, which holds its data, sync, main and category tables, then
     * seeds defaults again.
     * Initialization must come after clearing, or the fresh defaults would be wiped too.
     */
    private void clearLocalData(Book book) {
        DatabaseCleaner.clear(getApp().getDataDatabase(book.id));
        initAccountBookData(book);
    }

    /**
     * Seeds the default data of the book into its data database, then reports the INIT stage for
     * the current user and this book.
     */
    private void initAccountBookData(Book book) {
        SQLiteDatabase db = getApp().getDataDatabase(book.id);
        BookInitializer.initialize(getApplicationContext(), book, db);
        ProgressNotifier.notifyStage((LoniceraApplication) getApplication(), getAccount().getUserId(), book.id, SyncAction.Stage.INIT);
    }

    /**
     * Asks the server to delete the book. Only a 200 result removes the cover and thumbnail files
     * and the local rows, then closes the screen.
     */
    private void deleteRemoteAccountBook(final Book book) {
        DeleteBookRequest request = new DeleteBookRequest();
        request.setUserId(getAccount().getUserId());
        request.setToken(getAccount().getToken());
        request.setBookId(book.id);
        request.setCallback(request.new Callback(this) {
            @Override
            public void onFinish() {
                hideLoading();
            }

            @Override
            public void onResult(int code, Void v) {
                if (code == 200) {
                    // The image and thumbnail files are removed before the book row, while the
                    // book object still holds both paths.
                    FileCleaner.delete(getApplicationContext(), book.imagePath);
                    FileCleaner.delete(getApplicationContext(), book.thumbPath);
                    deleteLocalAccountBook(book);

                    showToast(R.string.com_deleted);
                    finish();
                } else if (code == 403) {
                    showToast(R.string.app_not_allowed);
                } else {
                    showToast(R.string.com_unknown_error);
                }
            }
        });
        showLoading();
        TaskExecutor.execute(request);
    }

    private void showPasswordDialog(final int action) {//10-重置远程数据，20-删除账本
        // A fresh dialog is built on each call, so the positive button carries the current action.
        if (passwordDialog != null) {
            passwordDialog.dismiss();
        }
        passwordDialog = new InputDialog(this, true);
        // Input is capped at 32 characters and masked as a password.
        passwordDialog.setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});
        passwordDialog.getEditText().setHint(R.string.com_enter_login_password);
        passwordDialog.getEditText().setTransformationMethod(new PasswordTransformationMethod());
        passwordDialog.setTitle(R.string.com_password_authentication);
        passwordDialog.setPositiveButton(R.string.com_ok, new ClickListener() {
            @Override
            public void onViewClick(View v) {
                String password = passwordDialog.getInputText();
                // An empty entry and one rejected by ValidationUtils each keep the dialog open
                // with a hint toast. Only a valid password closes it and is verified together with
                // the account name.
                if (TextUtils.isEmpty(password)) {
                    showToast(R.string.com_enter_login_password);
                    return;
                }

                if (!ValidationUtils.isValidPassword(password)) {
                    showToast(R.string.login_input_password_hint);
                    return;
                }
                passwordDialog.dismiss();
                verifyPasswordAndRun(getAccount().getAccountName(), password, action);

            }
        });
        passwordDialog.show();
    }

    /**
     * Asks the server to remove the current user from the book, then deletes the local copy and
     * closes the screen.
     */
    private void quitAccountBook(final Book book) {
        QuitBookRequest request = new QuitBookRequest();
        request.setUserId(getAccount().getUserId());
        request.setToken(getAccount().getToken());
        request.setBookId(book.id);
        request.setCallback(request.new Callback(this) {
            @Override
            public void onFinish() {
                hideLoading();
            }

            @Override
            public void onResult(int code, Void v) {
                // Codes 200, 8402 and 9402 are all handled as a finished quit, so the local copy
                // is removed in each of these cases; 403 and any other code keep it.
                if (code == 200 || code == 8402 || code == 9402) {
                    deleteLocalAccountBook(book);
                    showToast(R.string.com_deleted);
                    finish();
                } else if (code == 403) {
                    showToast(R.string.app_not_allowed);
                } else {
                    showToast(R.string.com_unknown_error);
                }
            }
        });
        showLoading();
        TaskExecutor.execute(request);
    }

    /**
     * Asks the server to reset the book's data. Only after a 200 result are the local data cleared
     * and reseeded and the screen reloaded.
     */
    private void resetRemoteData(final Book book) {
        ResetDataRequest request = new ResetDataRequest();
        request.setUserId(getAccount().getUserId());
        request.setToken(getAccount().getToken());
        request.setBookId(book.id);
        request.setCallback(request.new Callback(this) {
            @Override
            public void onFinish() {
                hideLoading();
            }

            @Override
            public void onResult(int code, Void v) {
                if (code == 200) {
                    clearLocalData(book);
                    showToast(R.string.com_reset_completed);
                    reload();
                } else {
                    showToast(R.string.com_unknown_error);
                }
            }
        });
        showLoading();
        TaskExecutor.execute(request);
    }

    /**
     * Applies an edited copy of the book. Offline books are written to the temp database straight
     * away; online books are written only after the server returns 200. In both cases the snapshot
     * takes the new book, the start labels refresh and the screen is marked changed.
     */
    private void updateAccountBook(final Book book) {
        if (!book.online) {
            BookDao.update(getApp().getTempDatabase(), book);
            // data can still be null if the menu was used before the first load finished, so the
            // local write happens but the labels wait for the load.
            if (data != null) {
                data.book = book;
                refreshStartDays();
            }
            showToast(R.string.accountbook_updated);
            setChanged(true);
            return;
        }

        UpdateBookRequest request = new UpdateBookRequest();
        request.setUserId(getAccount().getUserId());
        request.setToken(getAccount().getToken());
        request.setBook(book);
        request.setCallback(request.new Callback(this) {
            @Override
            public void onFinish() {
                hideLoading();
            }

            @Override
            public void onResult(int code, Void v) {
                if (code == 200) {
                    // The local write follows server approval, so a rejected update leaves both
                    // the database and the screen unchanged.
                    BookDao.update(getApp().getTempDatabase(), book);
                    if (data != null) {
                        data.book = book;
                        refreshStartDays();
                    }
                    showToast(R.string.accountbook_updated);
                    setChanged(true);
                } else if (code == 402) {
                    showToast(R.string.accountbook_not_exists);
                } else if (code == 403) {
                    showToast(R.string.app_not_allowed);
                } else {
                    showToast(R.string.com_unknown_error);
                }
            }
        });
        showLoading();
        TaskExecutor.execute(request);
    }

    @Override
    public void reload() {
        super.reload();
        new LoadTask().execute();
        // Members are synced on the first load, when data is still null, and when the current book
        // id differs from the loaded one, compared ignoring case. Reloading the same book does not
        // sync again.
        if (data == null || data.book == null || (!getBook().id.equalsIgnoreCase(data.book.id))) {
            syncMembers();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are passed to the picker so a chosen location can reach the listener set in
        // onCreate.
        filePicker.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Loads the book row and the summary figures on a worker thread, then applies them on the main
     * thread. The loading indicator is shown in onPreExecute and hidden in applyData.
     */
    private final class LoadTask extends AsyncTask<Void, Void, Void> {
        /**
         * The task's result type is Void, so the summary travels from doInBackground to
         * onPostExecute through this field.
         */
        private AccountSummary result;

        @Override
        protected void onPreExecute() {
            showLoading();
        }

        @Override
        protected Void doInBackground(Void... params) {
            return loadData(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            applyData(result);
        }

        protected Void loadData(Void... params) {
            // The book comes from the temp database and every figure from the current book's
            // database returned by getDatabase. Expense and income totals are separate sums by
            // transaction type.
            result = new AccountSummary();
            result.book = BookDao.get(getApp().getTempDatabase(), getBook().id);
            SQLiteDatabase db = getDatabase();
            result.totalAssets = AccountDao.getTotalAssets(db);
            result.totalExpend = TransactionDao.sum(db, TransactionType.EXPENSE);
            result.totalIncome = TransactionDao.sum(db, TransactionType.INCOME);
            result.transactionCount = TransactionDao.count(db);
            result.projectCount = ProjectDao.count(db);
            result.categoryCount = CategoryDao.count(db);
            result.merchantCount = MerchantDao.count(db);
            result.labelCount = LabelDao.count(db);
            return null;
        }

        protected void applyData(Void result) {
            // The snapshot replaces data on the main thread before updateViews reads it.
            data = this.result;
            hideLoading();
            updateViews();
        }

    }

    /**
     * Adapter over members. Each row shows the avatar, display name, role and latest sync, and a
     * tap opens the member menu.
     */
    private class MemberAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return members.size();
        }

        @Override
        public Object getItem(int position) {
            return members.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not reused, so rows are never
            // recycled.
            View view = LayoutInflater.from(AccountBookDetailActivity.this).inflate(R.layout.accountbook_member_list_item, null);
            final Member member = members.get(position);
            CircleImageView avatarIv = (CircleImageView) view.findViewById(R.id.avatar_iv);
            TextView nameTv = (TextView) view.findViewById(R.id.name_tv);
            TextView roleTv = (TextView) view.findViewById(R.id.role_tv);
            TextView syncTimeTv = (TextView) view.findViewById(R.id.sync_time_tv);
            // The current user's own row gets the localized "me" marker appended to the name.
            if (member.userId.equals(getAccount().getUserId())) {
                nameTv.setText(member.getDisplayName() + " ( " + getString(R.string.app_me) + " ) ");
            } else {
                nameTv.setText(member.getDisplayName());
            }
            roleTv.setText(member.role.getLabel(getApplicationContext()));

            long syncTime = member.syncTime;
            Resources resources = getResources();
            String syncTimeString;
            // Only a positive syncTime is formatted as the latest commit time; 0 or a negative
            // value shows the no-commit text.
            if (syncTime > 0) {
                syncTimeString = resources.getString(R.string.accountbook_recent_commit_time,
                        FormatHelper.formatSyncTime(getApplicationContext(), member.syncTime));
            } else {
                syncTimeString = resources.getString(R.string.accountbook_recent_commit_none);
            }
            syncTimeTv.setText(syncTimeString);

            // A background-colored placeholder is set first, then replaced by the loaded avatar,
            // or by the default avatar when there is no URL.
            avatarIv.setImageDrawable(new ColorDrawable(getResources().getColor(R.color.skin_layout_background)));
            if (!TextUtils.isEmpty(member.avatarUrl)) {
                ImageLoader.load(AccountBookDetailActivity.this, member.avatarUrl, avatarIv, getAvatarOptions());
            } else {
                avatarIv.setImageResource(R.drawable.ic_avatar_default);
            }
            view.setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View v) {
                    showMemberMenu(member);
                }
            });

            return view;
        }

    }

    /**
     * Adapter over dataItems. Each row shows a title and a value and uses the item's own click
     * listener.
     */
    private class DataViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return dataItems.size();
        }

        @Override
        public Object getItem(int position) {
            return dataItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Like MemberAdapter, it inflates a new view on every call.
            View view = LayoutInflater.from(AccountBookDetailActivity.this).inflate(R.layout.accountbook_dataview_list_item, null);
            DataItem item = dataItems.get(position);
            TextView nameTv = (TextView) view.findViewById(R.id.name_tv);
            TextView valueTv = (TextView) view.findViewById(R.id.value_tv);
            nameTv.setText(item.title);
            valueTv.setText(item.value);
            view.setOnClickListener(item.listener);
            return view;
        }

    }

    /**
     * One row of the data section: a label, a formatted count and the screen to open on tap.
     */
    private class DataItem {
        public String title;
        public String value;
        public View.OnClickListener listener;

        public DataItem(String title, String value, View.OnClickListener listener) {
            this.title = title;
            this.value = value;
            this.listener = listener;
        }
    }

    /**
     * Snapshot filled by LoadTask: the book row plus totals and counts taken from the book's
     * database. The book is replaced after a successful start-day edit.
     */
    class AccountSummary {

        public Book book;
        public double totalAssets;
        public double totalExpend;
        public double totalIncome;
        public int transactionCount;
        public int projectCount;
        public int categoryCount;
        public int merchantCount;
        public int labelCount;

        /**
         * Private, so instances are made only inside this activity; LoadTask is the only code
         * shown that creates one.
         */
        private AccountSummary() {
        }

    }
}
