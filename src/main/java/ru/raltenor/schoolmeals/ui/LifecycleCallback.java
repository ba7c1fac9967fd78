/*
 * Activity lifecycle hooks for listeners; onBackPressed returns true when the press is consumed.
 */
package ru.raltenor.schoolmeals.ui;

import android.os.Bundle;

public interface LifecycleCallback {

    boolean onBackPressed();

    void onCreate(Bundle savedState);

    void onDestroy();

    void onPause();

    void onStop();
}
