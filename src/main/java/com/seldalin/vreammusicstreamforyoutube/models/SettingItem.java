/*
 * Describes one row of the settings screen and, for rows tied to a preference key, mirrors a
 * stored boolean. The constructor loads the current value, isEnabled reports it, and saveEnabled
 * writes a change back through PreferenceHelper.
 */
package com.seldalin.vreammusicstreamforyoutube.models;

import android.content.Context;

import com.seldalin.vreammusicstreamforyoutube.helpers.AppUtils;
import com.seldalin.vreammusicstreamforyoutube.helpers.PreferenceHelper;

public class SettingItem {

    SettingType type;
    String title;
    String summary;
    String subtitle;
    boolean enabled;
    String prefKey;

    public enum SettingType {
        SETTINGS_HEADER,
        SETTINGS_MUSIC_ONLY,
        SETTINGS_COUNTRY,
        SETTINGS_CLEAR_RECENTLY_WATCHED,
        SETTINGS_SEARCH_HISTROY,
        SETTINGS_FEEDBACK,
        SETTINGS_HELP,
        SETTINGS_COPYRIGHT,
        SETTINGS_LOOP,
        SETTINGS_FACEBOOK,
        SETTINGS_CREDIT,
        SETTINGS_PRIVACY
    }

    public SettingItem(Context context, String prefKey, String name, String subtitle, String summary, SettingType type) {
        this.prefKey = prefKey;
        // A blank key means the row has no stored switch, and enabled stays false.
        if (!AppUtils.isBlank(this.prefKey)) {
            // only the loop setting is on by default
            this.enabled = PreferenceHelper.getBoolean(context, prefKey, this.prefKey.equalsIgnoreCase("loop_pref_key"));
        }
        this.title = AppUtils.nullToEmpty(name);
        this.summary = AppUtils.nullToEmpty(summary);
        this.subtitle = AppUtils.nullToEmpty(subtitle);
        this.type = type;
    }

    public SettingType getType() {
        return type;
    }

    /**
     * Updates the in-memory flag first, then persists it under the same key; the item must have
     * been built with a preference key.
     */
    public void saveEnabled(boolean enabled, Context context) {
        this.enabled = enabled;
        // Changing the music-only switch also stores true under settings_did_change_pref_key;
        // nothing in this class sets that flag back to false.
        if (this.prefKey.equalsIgnoreCase("music_only_pref_key")) {
            PreferenceHelper.putBoolean(context, "settings_did_change_pref_key", true);
        }
        PreferenceHelper.putBoolean(context, this.prefKey, this.enabled);
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getSummary() {
        return summary;
    }
}
