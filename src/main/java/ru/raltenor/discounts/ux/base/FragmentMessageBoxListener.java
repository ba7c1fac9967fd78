/*
 * Callbacks for remote request outcomes, each taking a result code and Bundle, plus an added-state
 * check.
 */
package ru.raltenor.discounts.ux.base;

import android.os.Bundle;

interface FragmentMessageBoxListener {
    void handleRemoteError(Bundle data);

    void onRemoteError(int resultCode, Bundle data);

    void onRemoteFinished(int resultCode, Bundle data);

    void onRemoteRunning(int resultCode, Bundle data);

    boolean isAdded();
}
