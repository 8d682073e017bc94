// Stand-in for the switch view of the "switcher" library, which no reachable registry serves:
// a plain on/off switch with only the members this app calls.
package com.bitvale.switcher

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

class SwitcherC @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    /** Starts as `android:checked` in the layout, true when the layout does not set it. */
    var isChecked = attrs?.getAttributeBooleanValue("http://schemas.android.com/apk/res/android", "checked", true) ?: true
        private set

    private var listener: ((Boolean) -> Unit)? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    init {
        isClickable = true
    }

    fun setOnCheckedChangeListener(listener: (Boolean) -> Unit) {
        this.listener = listener
    }

    /** A click flips the switch and tells the listener the new state. */
    override fun performClick(): Boolean {
        isChecked = !isChecked
        invalidate()
        listener?.invoke(isChecked)
        return super.performClick()
    }

    override fun onDraw(canvas: Canvas) {
        val radius = height / 2f
        paint.color = if (isChecked) Color.rgb(0x43, 0xA0, 0x47) else Color.rgb(0x9E, 0x9E, 0x9E)
        canvas.drawRoundRect(0f, 0f, width.toFloat(), height.toFloat(), radius, radius, paint)
        paint.color = Color.WHITE
        canvas.drawCircle(if (isChecked) width - radius else radius, radius, radius * 0.8f, paint)
    }
}
