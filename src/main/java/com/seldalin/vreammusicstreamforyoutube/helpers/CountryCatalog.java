package com.seldalin.vreammusicstreamforyoutube.helpers;

import android.content.Context;

import com.seldalin.vreammusicstreamforyoutube.models.NamedItem;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * The countries a user can pick for regional results, keyed by ISO 3166 code, and the region the
 * requests use.
 */
public class CountryCatalog {

    /**
     * volatile for the double-checked locking in getInstance, so other threads only see the
     * catalog once it is fully built.
     */
    private static volatile CountryCatalog instance;
    private final Map<String, NamedItem> countries = new HashMap<>();

    private CountryCatalog() {
        for (String code : Locale.getISOCountries()) {
            // Names are in the default locale's language at the time the catalog is first built; a
            // later locale change doesn't rename them.
            countries.put(code, new NamedItem(new Locale("", code).getDisplayCountry(), code));
        }
    }

    public static CountryCatalog getInstance() {
        if (instance == null) {
            synchronized (CountryCatalog.class) {
                if (instance == null) {
                    instance = new CountryCatalog();
                }
            }
        }
        return instance;
    }

    public Map<String, NamedItem> getCountries() {
        return countries;
    }

    /**
     * The name of the country with that code, or "" for an unknown code.
     */
    public String getCountryName(String code) {
        NamedItem country = code == null ? null : countries.get(code);
        return country == null ? "" : country.getName();
    }

    /**
     * The country chosen in the settings, else the device's country; may be blank.
     */
    public static String getCountryCode(Context context) {
        String code = PreferenceHelper.getString(context, "country_pref_key");
        // The locale's country may be "" when the locale has none.
        return AppUtils.isBlank(code) ? Locale.getDefault().getCountry() : code;
    }

    /**
     * The device's time zone id, e.g. "Europe/Paris".
     */
    public static String getTimeZoneId() {
        return TimeZone.getDefault().getID();
    }
}
