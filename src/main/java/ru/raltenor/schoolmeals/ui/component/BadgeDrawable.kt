/*
 * Draws the drawer arrow with a badge in its top-right corner: a white ring around a filled
 * circle, red unless changed, with optional centered text on top. Each setter stores its value and
 * calls invalidateSelf only when the value actually changes, so repeated equal calls cause no
 * redraw.
 */
package ru.raltenor.schoolmeals.ui.component

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface

class BadgeDrawable(context: Context) : androidx.appcompat.graphics.drawable.DrawerArrowDrawable(context) {
    private val backgroundPaint = Paint()
    private val borderPaint = Paint()
    private val textPaint = Paint()
    private var text: String? = null
    private var visible = true

    init {
        backgroundPaint.color = Color.RED
        borderPaint.color = Color.WHITE
        backgroundPaint.isAntiAlias = true
        textPaint.color = Color.WHITE
        textPaint.isAntiAlias = true
        textPaint.typeface = Typeface.DEFAULT_BOLD
        textPaint.textAlign = Paint.Align.CENTER
        // The text size is computed once here from intrinsicHeight and is not updated when the
        // bounds change later.
        textPaint.textSize = intrinsicHeight * 0.3f
    }

    override fun draw(canvas: Canvas) {
        // The arrow is drawn first so the badge lands on top of it; when the badge is hidden only
        // the arrow remains.
        super.draw(canvas)
        if (!visible) {
            return
        }
        val bounds = bounds
        val centerX = bounds.width() * 0.85f
        val centerY = bounds.height() * 0.15f
        // The white circle is drawn first and the fill uses 80% of its radius, which leaves a
        // ring: for 100 px wide bounds the center is (85, 15), the ring radius 30 and the fill
        // radius 24.
        canvas.drawCircle(centerX, centerY, bounds.width() * 0.3f, borderPaint)
        canvas.drawCircle(
            centerX,
            centerY,
            bounds.width() * 0.3f * 0.8f,
            backgroundPaint
        )
        if (text != null && text?.isNotEmpty() == true) {
            val textBounds = Rect()
            textPaint.getTextBounds(text, 0, text!!.length, textBounds)
            // drawText takes the baseline as y, so adding half the measured glyph height moves the
            // text down to sit roughly centered on centerY; Align.CENTER centers it horizontally.
            canvas.drawText(text!!, centerX, centerY + textBounds.height() / 2, textPaint)
        }
    }

    fun setBackgroundColor(color: Int) {
        if (backgroundPaint.color != color) {
            backgroundPaint.color = color
            invalidateSelf()
        }
    }

    fun setBadgeVisible(visible: Boolean) {
        if (this.visible != visible) {
            this.visible = visible
            invalidateSelf()
        }
    }

    fun setText(text: String?) {
        if (this.text != text) {
            this.text = text
            invalidateSelf()
        }
    }
}
