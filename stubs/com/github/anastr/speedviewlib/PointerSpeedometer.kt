// Stand-in for the PointerSpeedometer gauge of the "speedviewlib" library, which no reachable
// registry serves: a circle with a needle and the value, with only the members this app calls.
package com.github.anastr.speedviewlib

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

class PointerSpeedometer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    var backgroundCircleColor = Color.DKGRAY
    /** Kept for the callers; this gauge never trembles. */
    var withTremble = true
    var minSpeed = 0f
    var maxSpeed = 100f
    var unit = ""

    private var speed = 0f
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    /** Moves the needle to [speed], kept within [minSpeed]..[maxSpeed]. */
    fun speedTo(speed: Float) {
        // The needle jumps to the value at once; the library's speedTo animates the move.
        this.speed = speed.coerceIn(minSpeed, maxSpeed)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val cx = width / 2f
        val cy = height / 2f
        val radius = min(cx, cy)
        paint.color = backgroundCircleColor
        canvas.drawCircle(cx, cy, radius, paint)
        // The needle sweeps 270 degrees, from bottom left (minSpeed) to bottom right (maxSpeed).
        val fraction = if (maxSpeed > minSpeed) (speed - minSpeed) / (maxSpeed - minSpeed) else 0f
        val angle = Math.toRadians(135.0 + 270.0 * fraction)
        paint.color = Color.rgb(0xFF, 0x98, 0x00)
        paint.strokeWidth = radius / 30
        canvas.drawLine(cx, cy, cx + radius * 0.85f * cos(angle).toFloat(), cy + radius * 0.85f * sin(angle).toFloat(), paint)
        paint.color = Color.WHITE
        paint.textSize = radius / 5
        paint.textAlign = Paint.Align.CENTER
        canvas.drawText("%.1f %s".format(speed, unit), cx, cy + radius / 2, paint)
    }
}
