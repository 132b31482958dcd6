/*
 * Checks CurrencyUtils against the currency list in the app's assets: the order of the sorted
 * list, lookups by code, and the save, load and clear cycle of the cache file. assertSorted holds
 * the ordering rule: a fixed head, then every other currency in code order, with the same count as
 * the assets.
 */
package bravevex.lonicera.model;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CurrencyUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static List<String> codes(List<Currency> currencies) {
        List<String> codes = new ArrayList<>();
        for (Currency currency : currencies) {
            codes.add(currency.code);
        }
        return codes;
    }

    /**
     * Splits the list at the length of expectedHead. The head must match exactly, the rest must
     * already be in ascending code order, and the total must equal what loadFromAssets returns, so
     * the sort drops nothing.
     */
    private void assertSorted(List<String> expectedHead) {
        List<String> codes = codes(CurrencyUtils.getSortedCurrencyList(context));
        assertEquals(expectedHead, codes.subList(0, expectedHead.size()));
        List<String> rest = codes.subList(expectedHead.size(), codes.size());
        List<String> sorted = new ArrayList<>(rest);
        java.util.Collections.sort(sorted);
        assertEquals(sorted, rest);
        assertEquals(CurrencyUtils.loadFromAssets(context).size(), codes.size());
    }

    @Test
    public void sortedListPutsDefaultThenCommonThenRestByCode() {
        // Under the default locale USD leads, followed by the common currencies in a fixed order.
        assertSorted(Arrays.asList("USD", "EUR", "GBP", "CNY", "JPY", "AUD", "CAD", "SEK", "HKD", "SGD"));
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void sortedListMovesTheLocaleCurrencyFirst() {
        // With the zh-rCN qualifier the locale's currency CNY moves to the front, and the common
        // ones keep their relative order.
        assertSorted(Arrays.asList("CNY", "USD", "EUR", "GBP", "JPY", "AUD", "CAD", "SEK", "HKD", "SGD"));
    }

    @Test
    public void assetsGiveSymbolsAndLookups() {
        Currency aud = CurrencyUtils.getCurrency(context, "AUD");
        assertEquals("A$", aud.symbol);
        assertEquals("$", CurrencyUtils.getCurrency(context, "USD").symbol);
        assertEquals("Euro (EUR)", CurrencyUtils.getCurrency(context, "EUR").getDisplayName(context));
        // Unknown codes such as XYZ are skipped and the requested order is kept. An empty code
        // list gives null, not an empty list.
        assertEquals(Arrays.asList("JPY", "EUR"), codes(CurrencyUtils.getCurrenciesByCodes(context, Arrays.asList("JPY", "XYZ", "EUR"))));
        assertNull(CurrencyUtils.getCurrenciesByCodes(context, new ArrayList<String>()));
        // For the input EUR, CNY the result is CNY, EUR, USD: the given codes come back in code
        // order, with USD added.
        assertEquals(Arrays.asList("CNY", "EUR", "USD"), codes(CurrencyUtils.getSortedCurrencies(context, new String[]{"EUR", "CNY"})));
    }

    @Test
    public void savedCacheLoadsBackEqual() {
        // Each test starts with no cache, so loadFromFile returns null.
        assertFalse(CurrencyUtils.hasCache(context));
        assertNull(CurrencyUtils.loadFromFile(context));
        List<Currency> saved = CurrencyUtils.getCurrenciesByCodes(context, Arrays.asList("GBP", "AUD"));
        CurrencyUtils.saveCurrencies(context, saved);
        assertTrue(CurrencyUtils.hasCache(context));

        List<Currency> loaded = CurrencyUtils.loadFromFile(context);
        // The loaded list keeps the saved order and each of the four compared fields.
        assertEquals(2, loaded.size());
        for (int i = 0; i < 2; i++) {
            assertEquals(saved.get(i).code, loaded.get(i).code);
            assertEquals(saved.get(i).symbol, loaded.get(i).symbol);
            assertEquals(saved.get(i).name, loaded.get(i).name);
            assertEquals(saved.get(i).number, loaded.get(i).number);
        }
        CurrencyUtils.clearCache(context);
        assertFalse(CurrencyUtils.hasCache(context));
    }
}
