/*
 * Shows three language choices, following the system, Simplified Chinese or Traditional Chinese,
 * with a check mark on the stored one. Clicking a different choice rewrites the current_language
 * preference, moves the check mark, sets the matching locale on the app's Resources configuration
 * and, after two seconds, starts Changdu. The stored value and currentLanguage are kept in step,
 * so clicking the active choice again does nothing.
 */
package com.tormelin.setting;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.common.ToastHelper;
import com.tormelin.home.Changdu;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.Locale;

public class SettingLanguageActivity extends BaseActivity {
    /**
     * Mirrors the stored preference; it is defaultLanguage when nothing is stored, which matches
     * none of the three choices.
     */
    String currentLanguage;
    private ImageView systemCheck;
    private ImageView simplifiedCheck;
    private ImageView traditionalCheck;
    /**
     * Editor for the preferences file named current_language, obtained in onCreate and reused by
     * every click.
     */
    SharedPreferences.Editor prefsEditor;

    private View.OnClickListener languageClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            Resources resources = getResources();
            DisplayMetrics dm = resources.getDisplayMetrics();
            Configuration config = resources.getConfiguration();

            switch (v.getId()) {
                case R.id.setting_language_system:
                    // The system choice also needs a non-null current value; from the
                    // defaultLanguage start value a click here still applies.
                    if (currentLanguage != null && !"language_system".equals(currentLanguage)) {
                        // clear drops every key in this preferences file before the choice is
                        // written, and commit writes synchronously before the UI changes.
                        prefsEditor.clear();
                        prefsEditor.putString("current_language", "language_system");
                        prefsEditor.commit();
                        currentLanguage = "language_system";
                        ToastHelper.queueShortRes(R.string.language_setting_success_toast);
                        systemCheck.setVisibility(View.VISIBLE);
                        simplifiedCheck.setVisibility(View.INVISIBLE);
                        traditionalCheck.setVisibility(View.INVISIBLE);
                        // The JVM default locale stands for the system choice; updateConfiguration
                        // applies it to these Resources at once.
                        config.locale = Locale.getDefault();
                        resources.updateConfiguration(config, dm);
                        restartApp();
                    }
                    break;

                case R.id.setting_language_simplified:
                    if (!"language_simplified".equals(currentLanguage)) {
                        prefsEditor.clear();
                        prefsEditor.putString("current_language", "language_simplified");
                        prefsEditor.commit();
                        currentLanguage = "language_simplified";
                        ToastHelper.queueShortRes(R.string.language_setting_success_toast);
                        systemCheck.setVisibility(View.INVISIBLE);
                        simplifiedCheck.setVisibility(View.VISIBLE);
                        traditionalCheck.setVisibility(View.INVISIBLE);
                        config.locale = Locale.SIMPLIFIED_CHINESE;
                        resources.updateConfiguration(config, dm);
                        restartApp();
                    }
                    break;

                case R.id.setting_language_traditional:
                    if (!"language_traditional".equals(currentLanguage)) {
                        prefsEditor.clear();
                        prefsEditor.putString("current_language", "language_traditional");
                        prefsEditor.commit();
                        currentLanguage = "language_traditional";
                        ToastHelper.queueShortRes(R.string.language_setting_success_toast);
                        systemCheck.setVisibility(View.INVISIBLE);
                        simplifiedCheck.setVisibility(View.INVISIBLE);
                        traditionalCheck.setVisibility(View.VISIBLE);
                        config.locale = Locale.TRADITIONAL_CHINESE;
                        resources.updateConfiguration(config, dm);
                        restartApp();
                    }
                    break;
                default:
                    break;
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * Posts to a Handler on the calling thread's looper, here the main thread, and starts Changdu
     * after 2000 ms; this activity itself is not finished here.
     */
    private void restartApp() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                Intent intent = new Intent(SettingLanguageActivity.this, Changdu.class);
                SettingLanguageActivity.this.startActivity(intent);
            }
        }, 2000);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_language);

        findViewById(R.id.setting_language_system).setOnClickListener(languageClickListener);
        findViewById(R.id.setting_language_simplified).setOnClickListener(languageClickListener);
        findViewById(R.id.setting_language_traditional).setOnClickListener(languageClickListener);
        systemCheck = findViewById(R.id.sign_language_system);
        simplifiedCheck = findViewById(R.id.sign_language_simplified);
        traditionalCheck = findViewById(R.id.sign_language_traditional);
        // The preferences file and the key inside it share the name current_language.
        SharedPreferences prefs = getSharedPreferences("current_language", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        currentLanguage = prefs.getString("current_language", "defaultLanguage");
        // With the defaultLanguage fallback none of these branches matches, so no check mark is
        // made visible here.
        if (currentLanguage == null || "language_system".equals
                (currentLanguage)) {
            systemCheck.setVisibility(View.VISIBLE);
        } else if ("language_simplified".equals(currentLanguage)){
            simplifiedCheck.setVisibility(View.VISIBLE);
        } else if ("language_traditional".equals(currentLanguage)){
            traditionalCheck.setVisibility(View.VISIBLE);
        }
    }
}
