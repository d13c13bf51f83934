/*
 * Settings screen loaded from R.xml.set whose listeners copy two list choices into UPreference
 * keys: "listen_type" as a boolean and "loadingType" as an int.
 */
package solrano.ring;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.app.common.utils.UPreference;

public class SettingAct extends PreferenceActivity {
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        addPreferencesFromResource(R.xml.set);
        findPreference("listen_type_select").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				boolean value = true;
				
				// Choice "1" means online-only previews, so listen_type is false; any other value
				// gives true, meaning downloads while previewing.
				if ("1".equals(newValue)) {
					value = false;
					findPreference("listen_type_select").setSummary("试听铃声只进行在线播放，不下载");
				} else {
					findPreference("listen_type_select").setSummary("试听铃声时会一并将铃声下载至本地");
				} 
				
				UPreference.putBoolean(SettingAct.this, "listen_type", value);
				return true;
			}
		});
        findPreference("loading_type").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// "1" maps to loadingType 1, and every other value maps to 2.
				if ("1".equals(newValue)) {
					UPreference.putInt(SettingAct.this, "loadingType", 1);
				} else {
					UPreference.putInt(SettingAct.this, "loadingType", 2);
				} 
				return true;
			}
		});
        
    }

}
