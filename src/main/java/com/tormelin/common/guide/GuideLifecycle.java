/*
 * Hooks a guide step receives from its host activity, named after the matching activity callbacks.
 */
package com.tormelin.common.guide;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

/**
 * 首装指引
 */
public interface GuideLifecycle {

    void onCreate(Bundle savedInstanceState);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onResume();

    boolean onKeyDown(int keyCode, KeyEvent event);

    void finish();
}
