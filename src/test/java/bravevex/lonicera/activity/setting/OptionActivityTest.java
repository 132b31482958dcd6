/*
 * Drives the option page under Robolectric and checks that each choice is saved in the data
 * repository and shown back on screen. Each test opens rows and picks dialog items through
 * OptionRows. It compares the instance from controller.get() before and after a choice to tell
 * whether the page was recreated or kept. The VIP flag and the dark theme mode are written
 * straight into the "app" shared preferences. Widget text, title bar colour and started intents
 * are the visible evidence that a choice took effect.
 */
package bravevex.lonicera.activity.setting;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.ArrayList;
import java.util.Arrays;

import bravevex.lonicera.LoniceraApplication;
import bravevex.lonicera.Navigator;
import bravevex.lonicera.appwidget.SimpleWidgetProvider;
import bravevex.lonicera.globe.R;
import bravevex.lonicera.model.CurrencyUtils;
import bravevex.lonicera.model.Currency;
import bravevex.lonicera.model.DarkThemeMode;
import bravevex.lonicera.model.LanguageOption;
import bravevex.lonicera.store.DataRepository;
import bravevex.lonicera.theme.SkinStyleOption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OptionActivityTest {
    /**
     * JUnit makes a new test instance per method, so each test gets its own controller. setup()
     * brings the page to resumed before the test body runs.
     */
    private final ActivityController<OptionActivity> controller = Robolectric.buildActivity(OptionActivity.class).setup();

    private static DataRepository settings() {
        return LoniceraApplication.getInstance().getDataRepository();
    }

    /**
     * The flag is committed after the page is already open, and the later taps expect it to take
     * effect without reopening the page.
     */
    private static void setVip() {
        RuntimeEnvironment.getApplication().getSharedPreferences("app", 0).edit().putBoolean("vip", true).commit();
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.title_tv)).getText().toString();
    }

    @Test
    public void choosingALanguageRecreatesTheScreenAndRedrawsWidgets() {
        // Creates a real widget through the shadow manager so its rendered text can be read before
        // and after the language change.
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        int widgetId = widgets.createWidget(SimpleWidgetProvider.class, R.layout.appwidget_simple);
        TextView expense = widgets.getViewFor(widgetId).findViewById(R.id.widget_expense_tv);
        // An English baseline, so the Chinese text later proves the widget was redrawn and not
        // just created that way.
        assertEquals("Expense $0.00", expense.getText().toString());

        OptionActivity first = controller.get();
        OptionRows.click(first, "Language");
        OptionRows.choose("简体中文");

        assertEquals(LanguageOption.SIMPLIFIED_CHINESE, settings().getLanguage());
        // A language choice leaves the controller holding a new instance, which shows the page was
        // recreated; its title and row labels are then read in Chinese.
        OptionActivity second = controller.get();
        assertNotSame(first, second);
        assertEquals("选项", title(second));
        assertEquals("简体中文", OptionRows.note(second, "语言"));
        assertEquals("支出 $0.00", ((TextView) widgets.getViewFor(widgetId).findViewById(R.id.widget_expense_tv)).getText().toString());

        // Picking the language already in force keeps the same instance, so nothing is recreated
        // when nothing changes.
        OptionRows.click(second, "语言");
        OptionRows.choose("简体中文");
        assertSame(second, controller.get());
    }

    @Test
    public void skinAndDarkThemeNeedVip() {
        OptionActivity activity = controller.get();
        ShadowActivity shadow = shadowOf(activity);
        // Without VIP, both gated choices start the VIP page and leave the stored skin and dark
        // mode at their defaults.
        OptionRows.click(activity, "Skin");
        OptionRows.choose("Ocean blue");
        assertEquals(Navigator.ACTION_PREFIX + "VIP", shadow.getNextStartedActivity().getAction());
        assertEquals(SkinStyleOption.DEFAULT, settings().getSkinStyle());
        OptionRows.click(activity, "Automatic dark theme");
        OptionRows.choose("22:00 ~ 06:00");
        assertEquals(Navigator.ACTION_PREFIX + "VIP", shadow.getNextStartedActivity().getAction());
        assertEquals(DarkThemeMode.NONE, settings().getDarkThemeMode());
        assertSame(activity, controller.get());

        // With VIP set, the dark theme choice is saved and shown in the row note while the same
        // instance stays. The skin choice below recreates the page instead.
        setVip();
        OptionRows.click(activity, "Automatic dark theme");
        OptionRows.choose("22:00 ~ 06:00");
        assertEquals(DarkThemeMode.H22_06, settings().getDarkThemeMode());
        assertEquals("22:00 ~ 06:00", OptionRows.note(activity, "Automatic dark theme"));
        assertSame(activity, controller.get());

        OptionRows.click(activity, "Skin");
        OptionRows.choose("Ocean blue");
        assertEquals(SkinStyleOption.OCEAN, settings().getSkinStyle());
        assertNotSame(activity, controller.get());
        // The title bar is taken as the parent of the title text, and its ColorDrawable colour is
        // compared with the ocean skin colour.
        View titleBar = (View) controller.get().findViewById(R.id.title_tv).getParent();
        assertEquals(activity.getColor(R.color.skin_ocean), ((ColorDrawable) titleBar.getBackground()).getColor());
        assertEquals(null, shadow.getNextStartedActivity());
    }

    @Test
    @Config(qualifiers = "night")
    public void darkThemeAppliesWhileActive() {
        // Stores dark theme mode 1 and then builds a fresh activity instead of using the field
        // controller, so the value is in place at creation. The "night" qualifier puts resources
        // in night mode.
        RuntimeEnvironment.getApplication().getSharedPreferences("app", 0).edit().putInt("darkThemeMode", 1).commit();
        OptionActivity activity = Robolectric.buildActivity(OptionActivity.class).setup().get();
        View titleBar = (View) activity.findViewById(R.id.title_tv).getParent();
        assertEquals(activity.getColor(R.color.dark_title_background), ((ColorDrawable) titleBar.getBackground()).getColor());
    }

    @Test
    public void currencyPickerResultIsSavedAsCodes() {
        OptionActivity activity = controller.get();
        assertEquals("No reminder", OptionRows.note(activity, "Bookkeeping reminder"));
        OptionRows.click(activity, "Common currencies");
        // Tapping the row starts the currency picker for a result with request code 100. The test
        // then feeds back its own result.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(100, request.requestCode);
        assertEquals(Navigator.ACTION_PREFIX + "CURRENCY_PICKER", request.intent.getAction());

        // The codes come back in the order the picker returned them, SEK then USD.
        ArrayList<Currency> picked = CurrencyUtils.getCurrenciesByCodes(activity, Arrays.asList("SEK", "USD"));
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("currencies", picked));
        assertEquals(Arrays.asList("SEK", "USD"), LoniceraApplication.getInstance().getSettingsStore().getCommonCurrencyCodes("USD"));
    }
}
