/*
 * Draws the monthly summary widgets. draw finds every widget placed for a provider class, sums the
 * current book's expense and income from the start of this month to the start of the next, and
 * puts the three amounts into a RemoteViews built from the given layout. This class and the
 * horizontal and vertical providers share draw, each passing itself and its own layout.
 */
package bravevex.lonicera.appwidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.widget.RemoteViews;

import java.util.Calendar;

import bravevex.lonicera.LoniceraApplication;
import bravevex.lonicera.data.dao.TransactionDao;
import bravevex.lonicera.globe.R;
import bravevex.lonicera.model.CurrencyUtils;
import bravevex.lonicera.model.TransactionType;
import bravevex.lonicera.util.DateFormatUtils;

/**
 * 桌面小部件：本月支出、收入与结余
 */
public class SimpleWidgetProvider extends AppWidgetProvider {

    public static void updateWidgets(Context context) {
        draw(context, SimpleWidgetProvider.class, R.layout.appwidget_simple);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        updateWidgets(context);
    }

    /**
     * Redraws every widget of the provider with the current month's figures of the current book,
     * in the chosen language.
     */
    static void draw(Context context, Class<? extends AppWidgetProvider> provider, int layoutId) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] ids = manager.getAppWidgetIds(new ComponentName(context, provider));
        // With no widget of this provider placed, the database is not read at all.
        if (ids == null || ids.length == 0) {
            return;
        }
        LoniceraApplication app = LoniceraApplication.from(context);
        // Texts come from this localized context so the widget follows the app's chosen language;
        // the currency lookup below uses the plain context.
        Context localized = app.getDataRepository().getLanguage().apply(context);
        Calendar calendar = Calendar.getInstance();
        // Moves to the first of the month at 00:00:00; milliseconds are not reset here, but the
        // division by 1000 drops them.
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1, 0, 0, 0);
        long start = calendar.getTimeInMillis() / 1000;
        // In December this rolls over into January of the next year, so end is always one month
        // after start.
        calendar.add(Calendar.MONTH, 1);
        // Both bounds are in seconds, the unit that transaction times are stored in.
        long end = calendar.getTimeInMillis() / 1000;
        SQLiteDatabase db = app.getDatabase();
        double expense = TransactionDao.sum(db, TransactionType.EXPENSE, start, end);
        double income = TransactionDao.sum(db, TransactionType.INCOME, start, end);
        String symbol = CurrencyUtils.getCurrency(context, app.getBook().currencyCode).symbol;

        RemoteViews views = new RemoteViews(context.getPackageName(), layoutId);
        views.setTextViewText(R.id.widget_expense_tv, localized.getString(R.string.appwidget_expense,
                DateFormatUtils.formatAmount(localized, expense, 2, symbol)));
        views.setTextViewText(R.id.widget_income_tv, localized.getString(R.string.appwidget_income,
                DateFormatUtils.formatAmount(localized, income, 2, symbol)));
        views.setTextViewText(R.id.widget_balance_tv, localized.getString(R.string.appwidget_balance,
                DateFormatUtils.formatAmount(localized, income - expense, 2, symbol)));
        // The same RemoteViews is applied to every id, so all widgets of the provider show the
        // same figures.
        manager.updateAppWidget(ids, views);
    }
}
