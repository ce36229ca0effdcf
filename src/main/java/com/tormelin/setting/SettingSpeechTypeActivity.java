/*
 * A screen for picking the reader type, 1 or 2, from two option views. A click saves the type
 * through PlaySettings.setSimulateType, refreshes both selectors from PlaySettings.getReaderType,
 * and calls SplashPrefs.disableChoicePlay. onCreate sets up the views first and then sets the
 * selectors from the stored type.
 */
package com.tormelin.setting;

import android.os.Bundle;
import android.view.View;

import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.mainutil.SplashPrefs;
import com.tormelin.speech.PlaySettings;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class SettingSpeechTypeActivity extends BaseActivity implements View.OnClickListener {
    private View googleSpeechButton;
    private View xunfeiSpeechButton;
    private View googleSelector;
    private View xunfeiSelector;


    private void initView() {
        xunfeiSpeechButton = findViewById(R.id.speech_xunfei);
        googleSpeechButton = findViewById(R.id.speech_google);

        xunfeiSpeechButton.setOnClickListener(this);
        googleSpeechButton.setOnClickListener(this);
        googleSelector = findViewById(R.id.google_seletor);
        xunfeiSelector = findViewById(R.id.xunfei_seletor);
    }

    // 2: Google, 1: Xunfei
    private void refreshSelectors() {
        // When the type is 1 or 2, exactly one selector is marked; any other value leaves both
        // unmarked.
        googleSelector.setSelected(PlaySettings.getReaderType() == 2);
        xunfeiSelector.setSelected(PlaySettings.getReaderType() == 1);
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        // Any clicked view other than speech_xunfei keeps the default of 2; e.g. speech_google
        // gives 2.
        int type = 2;
        switch (v.getId()) {
            case R.id.speech_xunfei://讯飞
                type = 1;
                break;
        }
        PlaySettings.setSimulateType(type);
        refreshSelectors();
        SplashPrefs.disableChoicePlay();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_speech_ui);
        initView();
        // Must come after initView, because the selector fields are assigned there and are null
        // before it runs.
        refreshSelectors();
    }
}
