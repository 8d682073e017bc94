package com.gallabex.violin

import android.graphics.Bitmap
import android.graphics.Canvas
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start under Robolectric, its host here: starts MainActivity, opens each tab and writes
 * a PNG of each screen to target/screens/. Not a test: run it with the README's start command.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launcher {

    /**
     * Marked as a test only so the runner starts it; it asserts nothing.
     */
    @Test
    fun start() {
        val activity = launchMain()
        // The path is relative to the working directory of the run.
        val dir = File("target/screens").apply { mkdirs() }
        for ((tab, name) in listOf(R.id.navigation_home to "violin", R.id.navigation_dashboard to "tuner",
                R.id.navigation_notifications to "scores")) {
            activity.openTab(tab)
            val root = activity.window.decorView
            // Native graphics mode is what makes draw() produce real pixels here.
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            // PNG is lossless, so the quality value 100 has no effect.
            File(dir, "$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("wrote ${File(dir, "$name.png").absolutePath}")
        }
    }
}
