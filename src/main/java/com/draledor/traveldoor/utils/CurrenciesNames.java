package com.draledor.traveldoor.utils;

import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;

/**
 * Currency names by ISO code in Japanese and in English, the fallback when a name is not found
 * for the device's locale.
 */
public class CurrenciesNames {

    public static final HashMap<String, String> japCurrenciesName = namesIn(Locale.JAPANESE);
    public static final HashMap<String, String> engCurrenciesName = namesIn(Locale.ENGLISH);

    private static HashMap<String, String> namesIn(Locale locale) {
        HashMap<String, String> names = new HashMap<String, String>();
        for (Currency currency : Currency.getAvailableCurrencies()) {
            names.put(currency.getCurrencyCode(), currency.getDisplayName(locale));
        }
        return names;
    }
}
