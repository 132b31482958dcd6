/*
 * Vertical home-screen widget with this month's expense, income and balance; the drawing is done
 * by SimpleWidgetProvider.draw with this class and the vertical layout.
 */
package bravevex.lonicera.appwidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

import bravevex.lonicera.globe.R;

/**
 * 桌面小部件（竖排）：本月支出、收入与结余
 */
public class VerticalWidgetProvider extends AppWidgetProvider {

    public static void updateWidgets(Context context) {
        // Static so other code can redraw these widgets after data changes; onUpdate ignores the
        // ids it is given because draw redraws all of them.
        SimpleWidgetProvider.draw(context, VerticalWidgetProvider.class, R.layout.appwidget_vertical);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        updateWidgets(context);
    }
}
