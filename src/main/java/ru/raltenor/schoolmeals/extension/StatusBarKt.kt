/*
 * Sets the window status bar color; on versions before Lollipop it does nothing.
 */
package ru.raltenor.schoolmeals.extension

import android.os.Build
import androidx.fragment.app.FragmentActivity

fun FragmentActivity.setStatusBarColor(color: Int) {
  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) window.statusBarColor = color
}
