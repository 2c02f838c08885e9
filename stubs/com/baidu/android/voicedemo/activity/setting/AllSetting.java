/*
 * Stand-in for Baidu's speech demo helper com.baidu.android.voicedemo.activity.setting.AllSetting:
 * the recognizer's settings screen. It shows the preference XML whose id comes in the extra
 * EXTRA_SETTING; the values land in the default SharedPreferences, which CommonRecogParams.fetch
 * reads.
 */
package com.baidu.android.voicedemo.activity.setting;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class AllSetting extends PreferenceActivity {

    public static final String EXTRA_SETTING = "setting";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int setting = getIntent().getIntExtra(EXTRA_SETTING, 0);
        if (setting != 0) {
            addPreferencesFromResource(setting);
        }
    }
}
