package ru.raltenor.schoolmeals.extension

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable

/**
 * Renders the drawable into a new ARGB_8888 bitmap of the given size; the drawable keeps those
 * bounds afterwards.
 */
fun Drawable.toBitmap(width: Int, height: Int): Bitmap {
  val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
  val canvas = Canvas(bitmap)
  setBounds(0, 0, bitmap.width, bitmap.height)
  draw(canvas)
  return bitmap
}
