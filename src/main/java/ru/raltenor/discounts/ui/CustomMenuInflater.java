/*
 * A discounts-package subclass of the maps menu inflater. It adds no behaviour beyond passing the
 * context to the parent.
 */
package ru.raltenor.discounts.ui;

import android.content.Context;

public class CustomMenuInflater extends ru.raltenor.maps.ui.CustomMenuInflater {
    public CustomMenuInflater(Context context) {
        super(context);
    }
}
