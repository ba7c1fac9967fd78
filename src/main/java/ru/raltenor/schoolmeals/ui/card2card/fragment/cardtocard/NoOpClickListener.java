/*
 * Dialog click listener with an empty body, shared through the single INSTANCE.
 */
package ru.raltenor.schoolmeals.ui.card2card.fragment.cardtocard;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {

    public static final NoOpClickListener INSTANCE = new NoOpClickListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
