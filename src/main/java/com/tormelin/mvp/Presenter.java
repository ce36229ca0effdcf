/*
 * Lifecycle hooks the MVP base activities call: onCreate, onViewReady and onDestroy.
 */
package com.tormelin.mvp;

import android.os.Bundle;

public interface Presenter {

    void onViewReady();

    void onCreate(Bundle state);

    void onDestroy();
}
