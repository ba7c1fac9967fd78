/*
 * Contract for objects that can hand back their data state as a Bundle.
 */
package ru.raltenor.discounts.ui.widget;

import android.os.Bundle;

public interface DataStateInterface {
    public Bundle saveDataState();
}
