/*
 * Starts the app's pages from one place. Pages whose classes are in this codebase start by
 * explicit intent. The others start by implicit intent, whose action is ACTION_PREFIX plus an
 * upper-case page name, and open only if an installed activity declares that action. Arguments
 * travel as intent extras under fixed keys that the receiving page must read back unchanged;
 * openTransactionFilter and openTransactions share "transactionView". Only openCurrencyPicker
 * waits for a result, delivered to the caller's onActivityResult under its request code. Every
 * other method starts the page and returns at once.
 */
package bravevex.lonicera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import bravevex.lonicera.activity.account.AccountTrendActivity;
import bravevex.lonicera.activity.accountmanagement.AccountManagementActivity;
import bravevex.lonicera.activity.imp.ImportActivity;
import bravevex.lonicera.activity.setting.OptionActivity;
import bravevex.lonicera.activity.setting.SettingActivity;
import bravevex.lonicera.activity.setting.SyncActivity;
import bravevex.lonicera.activity.transactions.TransactionsActivity;
import bravevex.lonicera.data.book.Book;
import bravevex.lonicera.model.AccountGroup;
import bravevex.lonicera.model.BillType;
import bravevex.lonicera.model.Currency;
import bravevex.lonicera.model.DateMode;
import bravevex.lonicera.model.TransactionFilter;
import bravevex.lonicera.stat.StatCategory;
import bravevex.lonicera.stat.config.StatConfig;

/**
 * 页面跳转。本代码库中的页面按类启动；其余页面用以页面命名的 action 启动，参数放在 extras 中。
 */
public class Navigator {
    /**
     * Shared prefix of every implicit action; changing it means changing each page's declared
     * action with it.
     */
    public static final String ACTION_PREFIX = "bravevex.lonicera.action.";

    private static Intent page(String name) {
        // For "LOGIN" the action is "bravevex.lonicera.action.LOGIN". With no component set,
        // Android picks the page by that action, and startActivity throws
        // ActivityNotFoundException when nothing matches.
        return new Intent(ACTION_PREFIX + name);
    }

    public static void openAccountManagement(Context context) {
        // Explicit intent by class, so this page needs no declared action.
        context.startActivity(new Intent(context, AccountManagementActivity.class));
    }

    public static void openBindEmail(Context context) {
        context.startActivity(page("BIND_EMAIL"));
    }

    public static void openEmail(Context context) {
        context.startActivity(page("EMAIL"));
    }

    public static void openModifyPassword(Context context) {
        context.startActivity(page("MODIFY_PASSWORD"));
    }

    public static void openLoginSessions(Context context) {
        context.startActivity(page("LOGIN_SESSIONS"));
    }

    public static void openOption(Context context) {
        context.startActivity(new Intent(context, OptionActivity.class));
    }

    public static void openSync(Context context) {
        context.startActivity(new Intent(context, SyncActivity.class));
    }

    public static void openSecurity(Context context) {
        context.startActivity(page("SECURITY"));
    }

    public static void openBackup(Context context) {
        context.startActivity(page("BACKUP"));
    }

    public static void openAbout(Context context) {
        context.startActivity(page("ABOUT"));
    }

    public static void openVip(Context context) {
        context.startActivity(page("VIP"));
    }

    public static void openAccountingOption(Context context) {
        context.startActivity(page("ACCOUNTING_OPTION"));
    }

    public static void openBookkeepingReminder(Context context) {
        context.startActivity(page("BOOKKEEPING_REMINDER"));
    }

    public static void openAppWidgetShortcut(Context context) {
        context.startActivity(page("APPWIDGET_SHORTCUT"));
    }

    /**
     * The picker returns the chosen currencies in the "currencies" extra.
     */
    public static void openCurrencyPicker(Activity activity, int requestCode, boolean multiple, int minCount, ArrayList<Currency> selected) {
        // Request codes are the caller's, so each caller must tell this result apart from its
        // other requests in onActivityResult.
        Intent intent = page("CURRENCY_PICKER");
        intent.putExtra("multiple", multiple);
        intent.putExtra("minCount", minCount);
        // The ArrayList goes in through putExtra's Serializable overload, so the picker reads it
        // back with getSerializableExtra.
        intent.putExtra("currencies", selected);
        // Starting for a result needs an Activity rather than a plain Context, hence the parameter
        // type.
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The filter page edits the filter in the "transactionView" extra.
     */
    public static void openTransactionFilter(Context context, TransactionFilter filter) {
        // Same key that openTransactions uses, so one filter object can serve both pages.
        context.startActivity(page("TRANSACTION_FILTER").putExtra("transactionView", filter));
    }

    public static void openSettings(Context context) {
        context.startActivity(new Intent(context, SettingActivity.class));
    }

    /**
     * The login page, with the account to fill in (may be null).
     */
    public static void openLogin(Context context, String account) {
        // A null account still adds the "account" key, with a null value.
        context.startActivity(page("LOGIN").putExtra("account", account));
    }

    public static void openUserProfile(Context context) {
        context.startActivity(page("USER_PROFILE"));
    }

    public static void openMessages(Context context) {
        context.startActivity(page("MESSAGES"));
    }

    /**
     * Inviting members to the book with the id in the "bookId" extra.
     */
    public static void openInvite(Context context, Book book) {
        // Only the book's id is sent, not the Book object.
        context.startActivity(page("INVITE").putExtra("bookId", book.id));
    }

    public static void openAccountBooks(Context context) {
        context.startActivity(page("ACCOUNT_BOOKS"));
    }

    public static void openReminders(Context context) {
        context.startActivity(page("REMINDERS"));
    }

    public static void openExchangeRates(Context context) {
        context.startActivity(page("EXCHANGE_RATES"));
    }

    public static void openBestPractices(Context context) {
        context.startActivity(page("BEST_PRACTICES"));
    }

    public static void openCycleList(Context context) {
        context.startActivity(page("CYCLE_LIST"));
    }

    /**
     * The installments of one account or of all (-1).
     */
    public static void openInstallmentList(Context context, long accountId) {
        // Put as a long, so the receiving page must read it with getLongExtra; reading it as an
        // int would give the default instead.
        context.startActivity(page("INSTALLMENT_LIST").putExtra("accountId", accountId));
    }

    public static void openBookEdit(Context context, String bookId) {
        context.startActivity(page("BOOK_EDIT").putExtra("id", bookId));
    }

    public static void openBookChange(Context context) {
        context.startActivity(page("BOOK_CHANGE"));
    }

    public static void openCycleSettings(Context context) {
        context.startActivity(page("CYCLE_SETTINGS"));
    }

    /**
     * @param contactId -1 for the bills of every contact
     */
    public static void openBillList(Context context, BillType.BillKind kind, long contactId) {
        context.startActivity(page("BILL_LIST").putExtra("kind", kind).putExtra("contactId", contactId));
    }

    public static void openBlender(Context context) {
        context.startActivity(page("BLENDER"));
    }

    public static void openProjectList(Context context) {
        context.startActivity(page("PROJECT_LIST"));
    }

    public static void openCategoryList(Context context) {
        context.startActivity(page("CATEGORY_LIST"));
    }

    public static void openMerchantList(Context context) {
        context.startActivity(page("MERCHANT_LIST"));
    }

    public static void openLabelList(Context context) {
        context.startActivity(page("LABEL_LIST"));
    }

    public static void openImport(Context context) {
        context.startActivity(new Intent(context, ImportActivity.class));
    }

    /**
     * The statistic page shows the config in the "statConfig" extra.
     *
     * @param fixed  whether the page keeps to this statistic
     * @param source where the page was opened from
     */
    public static void openStat(Context context, StatConfig config, boolean fixed, String source) {
        // fixed goes as a boolean and source as a free string; neither changes which page opens.
        context.startActivity(page("STAT").putExtra("statConfig", config).putExtra("fixed", fixed).putExtra("source", source));
    }

    /**
     * The editor of the statistic in the "statCategory" extra; without one it adds a statistic.
     */
    public static void openStatEditor(Activity activity, StatCategory category) {
        // Passing a null category is how a caller asks for a new statistic; the key is still set,
        // with a null value. Although it takes an Activity, it starts the page without waiting for
        // a result.
        activity.startActivity(page("STAT_EDITOR").putExtra("statCategory", category));
    }

    public static void openMoreStats(Context context) {
        context.startActivity(page("MORE_STATS"));
    }

    /**
     * The transactions that the filter matches, under the filter's title.
     */
    public static void openTransactions(Context context, TransactionFilter filter) {
        // Started by class, unlike openTransactionFilter, but the filter travels under the same
        // "transactionView" key.
        context.startActivity(new Intent(context, TransactionsActivity.class).putExtra("transactionView", filter));
    }

    /**
     * The group's trend by year or month; a year or month below 0 for the current one.
     */
    public static void startAccountTrend(Context context, AccountGroup group, DateMode mode, int year, int month) {
        // The mode is sent as its value field, so the extra holds that value rather than the
        // DateMode object; year and month go as ints.
        context.startActivity(new Intent(context, AccountTrendActivity.class).putExtra("accountGroup", group)
                .putExtra("dateMode", mode.value).putExtra("year", year).putExtra("month", month));
    }

    public static void openTransaction(Context context, long id) {
        context.startActivity(page("TRANSACTION").putExtra("id", id));
    }

    /**
     * Moves amounts from the budget with the id to others of its book month.
     */
    public static void openBudgetTransfer(Context context, int year, int month, long id) {
        // year and month go as ints and id as a long, under the same keys and types as
        // openBudgetEdit.
        context.startActivity(page("BUDGET_TRANSFER").putExtra("year", year).putExtra("month", month).putExtra("id", id));
    }

    /**
     * Edits the budget with the id, or with id -1 adds one for the year and month.
     */
    public static void openBudgetEdit(Context context, long id, int year, int month) {
        // Same keys as openBudgetTransfer but in a different parameter order, so callers must
        // watch which argument is the id.
        context.startActivity(page("BUDGET_EDIT").putExtra("id", id).putExtra("year", year).putExtra("month", month));
    }
}
