/*
 * Builds the option settings page as a list of rows, each showing a setting's current value as its
 * subtitle and opening a sub-page, a choice dialog or the currency picker when tapped. Language,
 * skin style and dark theme are picked in ChoiceDialogs that are created on first use and kept in
 * fields, so later taps reshow the same dialog, and onDestroy dismisses and clears all three.
 * Choices are written through getAppSettings(), and skin style and dark theme are gated on VIP
 * status. The common-currency row opens the picker with request code 100, and onActivityResult
 * saves the currency codes it returns to the book settings.
 */
package bravevex.lonicera.activity.setting;

import android.content.Intent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import bravevex.lonicera.Navigator;
import bravevex.lonicera.appwidget.HorizontalWidgetProvider;
import bravevex.lonicera.appwidget.SimpleWidgetProvider;
import bravevex.lonicera.appwidget.VerticalWidgetProvider;
import bravevex.lonicera.globe.R;
import bravevex.lonicera.model.CurrencyUtils;
import bravevex.lonicera.model.Currency;
import bravevex.lonicera.model.DarkThemeMode;
import bravevex.lonicera.model.LanguageOption;
import bravevex.lonicera.theme.SkinStyleOption;
import bravevex.lonicera.widget.ChoiceDialog;

/**
 * 选项设置页
 *
 */
public class OptionActivity extends AbstractOptionActivity {

    /**
     * Created lazily by showLanguageDialog and reused after that; cleared in onDestroy.
     */
    private ChoiceDialog languageDialog;

    /**
     * Adds one item per LanguageOption, in enum order, only on the first call; the array is
     * captured final so each listener looks up its own entry by index.
     */
    private void showLanguageDialog() {
        if (languageDialog != null) {
            languageDialog.show();
            return;
        }

        languageDialog = new ChoiceDialog(this);
        languageDialog.setTitle(R.string.com_language);
        final LanguageOption[] languages = LanguageOption.values();
        for (int i = 0; i < languages.length; i++) {
            // Copies the loop counter into a final local so the anonymous listener can capture it;
            // for i = 2 that listener always reads languages[2].
            final int index = i;
            languageDialog.addItem(languages[i].getLabel(getApplicationContext()), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LanguageOption languageOption = languages[index];
                    // Picking the language already in use returns at once, so an unchanged choice
                    // does not recreate the page.
                    if (languageOption == getAppSettings().getLanguage()) {
                        return;
                    }
                    // Saved before recreate() so the rebuilt activity reads the new language when
                    // its rows are built again; recreation also passes through onDestroy, which
                    // dismisses this dialog.
                    getAppSettings().setLanguage(languageOption);
                    recreate();
                    // Widgets from all three providers are refreshed so their text follows the new
                    // language too.
                    SimpleWidgetProvider.updateWidgets(getApplicationContext());
                    VerticalWidgetProvider.updateWidgets(getApplicationContext());
                    HorizontalWidgetProvider.updateWidgets(getApplicationContext());
                }
            });
        }
        languageDialog.setCancelable(true);
        languageDialog.setCanceledOnTouchOutside(true);
        languageDialog.show();
    }

    /**
     * Puts " , " between display names and none after the last, so names A, B, C give "A , B , C";
     * a null or empty list gives an empty subtitle.
     */
    private String joinCurrencyNames(List<Currency> list) {
        if (list == null || list.isEmpty()) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            builder.append(list.get(i).getDisplayName(getApplicationContext()));
            if (i < list.size() - 1) {
                builder.append(" , ");
            }
        }
        return builder.toString();
    }

    private ChoiceDialog skinStyleDialog;

    /**
     * Uses the same lazy build and reuse as the language dialog, over every SkinStyleOption.
     */
    private void showSkinStyleDialog() {
        if (skinStyleDialog != null) {
            skinStyleDialog.show();
            return;
        }

        skinStyleDialog = new ChoiceDialog(this);
        skinStyleDialog.setTitle(R.string.setting_skin_style);
        final SkinStyleOption[] skinStyles = SkinStyleOption.values();
        for (int i = 0; i < skinStyles.length; i++) {
            final int index = i;
            skinStyleDialog.addItem(skinStyles[i].getLabel(getApplicationContext()), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SkinStyleOption skinStyle = skinStyles[index];
                    if (skinStyle == getAppSettings().getSkinStyle()) {
                        return;
                    }
                    // Only DEFAULT is free; any other style picked by a non-VIP user opens the VIP
                    // page and leaves the saved style unchanged.
                    if (skinStyle != SkinStyleOption.DEFAULT && !getAppSettings().isVip()) {
                        Navigator.openVip(OptionActivity.this);
                        return;
                    }
                    // After it is saved, a skin change recreates the page and refreshes widgets in
                    // the same way as a language change.
                    getAppSettings().setSkinStyle(skinStyle);
                    recreate();
                    SimpleWidgetProvider.updateWidgets(getApplicationContext());
                    VerticalWidgetProvider.updateWidgets(getApplicationContext());
                    HorizontalWidgetProvider.updateWidgets(getApplicationContext());
                }
            });
        }
        skinStyleDialog.setCancelable(true);
        skinStyleDialog.setCanceledOnTouchOutside(true);
        skinStyleDialog.show();
    }

    private ChoiceDialog darkThemeDialog;

    /**
     * Unlike the other two dialogs, a saved dark theme change calls refreshOptions instead of
     * recreating the activity or updating widgets.
     */
    private void showDarkThemeDialog() {
        if (darkThemeDialog != null) {
            darkThemeDialog.show();
            return;
        }

        darkThemeDialog = new ChoiceDialog(this);
        darkThemeDialog.setTitle(R.string.setting_option_dark_theme_auto);
        final DarkThemeMode[] darkThemeModes = DarkThemeMode.values();
        for (int i = 0; i < darkThemeModes.length; i++) {
            final int index = i;
            darkThemeDialog.addItem(darkThemeModes[i].getLabel(getApplicationContext()), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DarkThemeMode darkThemeMode = darkThemeModes[index];
                    if (darkThemeMode == getAppSettings().getDarkThemeMode()) {
                        return;
                    }

                    // NONE is the only mode available without VIP; any other mode sends a non-VIP
                    // user to the VIP page.
                    if (darkThemeMode != DarkThemeMode.NONE && !getAppSettings().isVip()) {
                        Navigator.openVip(OptionActivity.this);
                        return;
                    }

                    getAppSettings().setDarkThemeMode(darkThemeMode);
                    refreshOptions();
                }
            });
        }
        darkThemeDialog.setCancelable(true);
        darkThemeDialog.setCanceledOnTouchOutside(true);
        darkThemeDialog.show();
    }


    @Override
    public String getPageTitle() {
        return getString(R.string.setting_option);
    }

    @Override
    public void initOptions() {
        // Subtitles are read from settings while the list is built; both false flags, which
        // SyncActivity sets for its switch rows, make this a plain tap row.
        options.add(new OptionItem(getString(R.string.setting_accounting_option),
                getString(R.string.setting_accounting_option_hint), false, false, new OptionClickListener() {
            @Override
            public void onClick(View v, OptionItem optionItem) {
                Navigator.openAccountingOption(OptionActivity.this);
            }
        }));
        options.add(new OptionItem(getString(R.string.setting_skin_style), getAppSettings().getSkinStyle().getLabel(getApplicationContext()), false, false, new OptionClickListener() {
            @Override
            public void onClick(View v, OptionItem optionItem) {
                showSkinStyleDialog();
            }
        }));
        options.add(new OptionItem(getString(R.string.setting_option_dark_theme_auto), getAppSettings().getDarkThemeMode().getLabel(getApplicationContext()), false, false, new OptionClickListener() {
            @Override
            public void onClick(View v, OptionItem optionItem) {
                showDarkThemeDialog();
            }
        }));
        options.add(new OptionItem(getString(R.string.setting_option_bookkeeping_reminder), getBookSettings().getBookkeepingReminder()
                .getLabel(getApplicationContext()), false, false, new OptionClickListener() {
            @Override
            public void onClick(View v, OptionItem optionItem) {
                Navigator.openBookkeepingReminder(OptionActivity.this);
            }
        }));
        options.add(new OptionItem(getString(R.string.appwidget_shortcut), getString(R.string.appwidget_shortcut_note), false, false, new OptionClickListener() {
            @Override
            public void onClick(View v, OptionItem optionItem) {
                Navigator.openAppWidgetShortcut(OptionActivity.this);
            }
        }));

        // The common codes are fetched for the current base currency code and then turned into
        // Currency objects.
        List<String> commonCurrencyCodes = getBookSettings().getCommonCurrencyCodes(getBaseCurrencyCode());
        final ArrayList<Currency> currencies = CurrencyUtils.getCurrenciesByCodes(getApplicationContext(), commonCurrencyCodes);
        // Only the base currency is marked selected, with codes compared case-insensitively so
        // "usd" matches "USD"; every other entry is set to false explicitly.
        for (int i = 0; i < currencies.size(); i++) {
            Currency currency = currencies.get(i);
            if (currency.code.equalsIgnoreCase(getBaseCurrencyCode())) {
                currency.selected = true;
            } else {
                currency.selected = false;
            }
        }
        options.add(new OptionItem(getString(R.string.setting_common_currency), joinCurrencyNames(currencies), false, false, new OptionClickListener() {
            @Override
            public void onClick(View v, OptionItem optionItem) {
                // Passes the marked list under request code 100, the same code that
                // onActivityResult checks for.
                Navigator.openCurrencyPicker(OptionActivity.this, 100, true, 1, currencies);
            }
        }));

        options.add(new OptionItem(getString(R.string.com_language), getAppSettings().getLanguage().getLabel(getApplicationContext()), false, false, new OptionClickListener() {
            @Override
            public void onClick(View v, OptionItem optionItem) {
                showLanguageDialog();
            }
        }));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results, and results without data, are ignored and leave the stored list
        // unchanged.
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == 100) {
                // Reads the chosen list from the "currencies" extra; the unchecked cast assumes it
                // is an ArrayList of Currency.
                ArrayList<Currency> currencies = (ArrayList<Currency>) data.getSerializableExtra("currencies");
                List<String> commonCurrencyCodes = new ArrayList<>();
                if (currencies != null && !currencies.isEmpty()) {
                    for (int i = 0; i < currencies.size(); i++) {
                        Currency currency = currencies.get(i);
                        commonCurrencyCodes.add(currency.code);
                    }
                }
                // Saves the codes in the order they were returned; a missing or empty extra saves
                // an empty list.
                getBookSettings().setCommonCurrencyCodes(commonCurrencyCodes);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Each dialog is dismissed and its field nulled, so no dialog is kept past the activity
        // that built it.
        if (languageDialog != null) {
            languageDialog.dismiss();
            languageDialog = null;
        }
        if (skinStyleDialog != null) {
            skinStyleDialog.dismiss();
            skinStyleDialog = null;
        }
        if (darkThemeDialog != null) {
            darkThemeDialog.dismiss();
            darkThemeDialog = null;
        }
    }
}
