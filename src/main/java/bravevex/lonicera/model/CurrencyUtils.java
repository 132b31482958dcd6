/*
 * Loads the currency list from the bundled "currency.json" asset or from a copy saved in app
 * storage, and builds ordered lists for pickers. Parsing turns each JSON entry into a Currency and
 * resolves its flag drawable by code. Lookups by code go through a static list and map that are
 * filled from the asset on first use, and filled again whenever they are found empty. The sorting
 * helpers put the user's default currency first, followed by a fixed set of common codes.
 */
package bravevex.lonicera.model;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import bravevex.lonicera.util.DefaultCurrency;
import bravevex.lonicera.util.TextFiles;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 货币相关工具方法
 */
public class CurrencyUtils {
    /**
     * leadingCodes sets the order of the top block in getSortedCurrencyList; the first code in
     * this array is shown first, after the default currency.
     */
    public static final String[] leadingCodes = new String[]{"USD", "EUR", "GBP", "CNY", "JPY", "AUD", "CAD", "SEK", "HKD", "SGD"};
    public static final String[] commonCodes = new String[]{"USD", "EUR", "GBP", "CNY", "JPY", "HKD"};
    /**
     * 缓存所有的货币
     */
    private static List<Currency> cachedCurrencies;

    /**
     * Maps code to Currency and is built from cachedCurrencies by ensureCurrencyMap.
     */
    private static Map<String, Currency> currencyMap;

    /**
     * Returns null for a null or empty list. Codes that are not in the asset are skipped, so the
     * result can be shorter than the input, and it keeps the input order.
     */
    public static ArrayList<Currency> getCurrenciesByCodes(Context context, List<String> codes) {
        if (codes == null || codes.isEmpty()) {
            return null;
        }

        ensureCurrencyMap(context);

        ArrayList<Currency> currencies = new ArrayList<>(codes.size());
        for (int i = 0; i < codes.size(); i++) {
            Currency currency = currencyMap.get(codes.get(i));
            if (currency == null) {
                continue;
            }
            currencies.add(currency);
        }
        return currencies;
    }

    /**
     * Returns null when the saved file is missing or cannot be read. A file that reads but does
     * not parse gives an empty or partial list instead.
     */
    public static List<Currency> loadFromFile(Context context) {
        File file = getCacheFile(context);
        if (!file.exists()) {
            return null;
        }

        String text = null;
        try {
            text = TextFiles.readFile(file, "utf-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return parseCurrencies(context, text);
    }

    /**
     * The result follows the order of the asset file, not the order of supportedCurrencies. The
     * default currency is moved to the front of the code list only so that it counts toward the
     * match limit.
     */
    public static List<Currency> getSortedCurrencies(Context context, String[] supportedCurrencies) {
        List<Currency> currencyList = loadFromAssets(context);
        List<String> supportedCurrencyList = new ArrayList<>(Arrays.asList(supportedCurrencies));
        String defaultCurrencyCode = DefaultCurrency.getCode(context);
        if (!TextUtils.isEmpty(defaultCurrencyCode)) {
            supportedCurrencyList.remove(defaultCurrencyCode);
            supportedCurrencyList.add(0, defaultCurrencyCode);
        }
        List<Currency> currencies = new ArrayList<>(supportedCurrencyList.size());
        if (currencyList != null && !currencyList.isEmpty()) {
            int count = 0;
            for (int i = 0; i < currencyList.size(); i++) {
                // Scanning stops as soon as every requested code has been matched, so the rest of
                // the asset list is not read.
                if (count >= supportedCurrencyList.size()) {
                    break;
                }
                Currency currency = currencyList.get(i);
                if (supportedCurrencyList.contains(currency.code)) {
                    count++;
                    currencies.add(currency);
                }
            }
        }
        return currencies;
    }

    /**
     * Returns null for a code that is not in the asset.
     */
    public static Currency getCurrency(Context context, String currencyCode) {
        ensureCurrencyMap(context);
        return currencyMap.get(currencyCode);
    }

    /**
     * If the asset cannot be opened or read, text stays null and the parser's catch turns that
     * into an empty list.
     */
    public static List<Currency> loadFromAssets(Context context) {
        String text = null;
        try {
            text = TextFiles.readStream(context.getAssets().open("currency.json"), "utf-8");
        } catch (IOException e) {
            e.printStackTrace();
        }

        return parseCurrencies(context, text);
    }

    /**
     * Parsing stops at the first bad entry, and the currencies read before it are still returned.
     * An unreadable document gives an empty list.
     */
    private static List<Currency> parseCurrencies(Context context, String text) {
        List<Currency> currencies = new ArrayList<>();
        try {
            JSONObject root = new JSONObject(text);
            JSONArray arr = root.getJSONArray("data");
            for (int i = 0; i < arr.length(); i++) {
                JSONObject json = arr.getJSONObject(i);
                Currency currency = new Currency();
                currency.code = json.getString("c");
                currency.symbol = json.getString("s");
                // A "$" symbol is made unique by putting the first letter of the code in front of
                // it. For example, HKD becomes "H$", while USD keeps "$".
                if (!"USD".equalsIgnoreCase(currency.code) && "$".equalsIgnoreCase(currency.symbol)) {
                    currency.symbol = currency.code.substring(0, 1) + "$";
                }
                currency.name = json.getString("cn");
                currency.number = json.getString("n");
                String drawable = "ic_currency_" + currency.code.toLowerCase();
                // getIdentifier returns 0 when there is no drawable with that name.
                currency.iconResId = context.getResources().getIdentifier(drawable, "drawable", "bravevex.lonicera.globe");
                currencies.add(currency);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return currencies;
    }

    /**
     * Writes the same four keys that parseCurrencies reads. iconResId is not stored; it is looked
     * up again when the file is parsed. Write and JSON errors are only printed.
     */
    public static void saveCurrencies(Context context, List<Currency> currencies) {
        try {
            if (currencies == null || currencies.isEmpty()) {
                return;
            }

            JSONObject json = new JSONObject();
            JSONArray arr = new JSONArray();
            json.put("data", arr);
            for (int i = 0; i < currencies.size(); i++) {
                JSONObject o = new JSONObject();
                Currency currency = currencies.get(i);
                o.put("c", currency.code);
                o.put("s", currency.symbol);
                o.put("n", currency.number);
                o.put("cn", currency.name);
                arr.put(o);
            }

            TextFiles.writeFile(getCacheFile(context), json.toString(), "utf-8");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static File getCacheFile(Context context) {
        return new File(context.getFilesDir(), "currency.json");
    }

    public static boolean hasCache(Context context) {
        File file = getCacheFile(context);
        return file != null && file.exists();
    }

    public static void clearCache(Context context) {
        getCacheFile(context).delete();
    }

    /**
     * Returns the leading codes first, with the default currency at the front, followed by every
     * other asset currency sorted by code. For example, with default "HKD" the top block begins
     * HKD, USD, EUR, GBP.
     */
    public static List<Currency> getSortedCurrencyList(Context context) {
        List<Currency> results = new ArrayList<>();
        List<String> commonCurrencyCodes = new ArrayList<>(Arrays.asList(leadingCodes));
        String defaultCurrencyCode = DefaultCurrency.getCode(context);
        if (!TextUtils.isEmpty(defaultCurrencyCode)) {
            commonCurrencyCodes.remove(defaultCurrencyCode);
            commonCurrencyCodes.add(0, defaultCurrencyCode);
        }

        List<Currency> commonCurrencies = new ArrayList<>(commonCurrencyCodes.size());
        // This list is changed in place: leading currencies are moved out of it, so it ends up
        // holding only the remaining currencies.
        List<Currency> otherCurrencies = loadFromAssets(context);
        if (otherCurrencies != null && !otherCurrencies.isEmpty()) {
            int count = 0;
            for (int i = 0; i < otherCurrencies.size(); i++) {
                if (count >= commonCurrencyCodes.size()) {
                    break;
                }
                Currency currency = otherCurrencies.get(i);
                if (commonCurrencyCodes.contains(currency.code)) {
                    count++;
                    commonCurrencies.add(currency);
                    // Stepping i back after a removal makes sure the element that shifted into
                    // slot i is still checked.
                    otherCurrencies.remove(i);
                    i--;
                }
            }

            // Swaps each common currency to its index in commonCurrencyCodes, then looks at the
            // currency swapped into i again. Codes missing from the assets shrink the list, so
            // indexes beyond its size are skipped.
            for (int i = 0; i < commonCurrencies.size(); i++) {
                // Example: collected as [EUR, USD] with codes [USD, EUR]. At i 0, EUR belongs at
                // 1, so it is swapped to give [USD, EUR] and i 0 is checked again; USD is already
                // in place.
                Currency currency = commonCurrencies.get(i);
                if (!commonCurrencyCodes.contains(currency.code)) {
                    continue;
                }
                int supportedIndex = commonCurrencyCodes.indexOf(currency.code);
                if (supportedIndex >= commonCurrencies.size()) {
                    continue;
                }
                if (supportedIndex == i) {
                    continue;
                }
                Collections.swap(commonCurrencies, i, supportedIndex);
                i--;
            }

            // Sorts the remaining currencies by code, using plain String order.
            Collections.sort(otherCurrencies, new Comparator<Currency>() {
                @Override
                public int compare(Currency lhs, Currency rhs) {
                    return lhs.code.compareTo(rhs.code);
                }
            });

            results.addAll(commonCurrencies);
            results.addAll(otherCurrencies);
        }
        return results;
    }

    /**
     * The list is reloaded whenever it is empty, so a failed first load is tried again on the next
     * call.
     */
    private static void ensureCurrencies(Context context) {
        if (cachedCurrencies == null || cachedCurrencies.isEmpty()) {
            cachedCurrencies = loadFromAssets(context);
        }
    }

    private static void ensureCurrencyMap(Context context) {
        ensureCurrencies(context);
        // The map is rebuilt only while empty. If the code is repeated in the asset, the later
        // entry replaces the earlier one.
        if (currencyMap == null || currencyMap.isEmpty()) {
            currencyMap = new HashMap<>(cachedCurrencies.size());
            for (int i = 0; i < cachedCurrencies.size(); i++) {
                Currency currency = cachedCurrencies.get(i);
                currencyMap.put(currency.code, currency);
            }
        }
    }

}
