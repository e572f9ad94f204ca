package com.ixvinix.app

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import com.ixvinix.stub.LessonsBackend
import java.io.File
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start: Robolectric hosts Android here. It creates the Application from the manifest, then
 * MainActivity, lets Home compose and load from the backend at `api.base.url` (the stand-in in
 * stubs/, started on a free port when the property is not set), prints the texts on screen and
 * saves a screenshot. Run by README's start command.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h900dp")
class Launcher {
    @get:Rule
    val app = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        // Home shows "N уроков" under each of its three sections once the counts have loaded.
        runCatching { app.waitUntil(15_000) { app.onAllNodesWithText("уроков", substring = true).fetchSemanticsNodes().size >= 3 } }
        app.waitForIdle()
        val texts = SemanticsMatcher.keyIsDefined(SemanticsProperties.Text)
        app.onAllNodes(texts, useUnmergedTree = true).fetchSemanticsNodes()
            .flatMap { it.config[SemanticsProperties.Text] }
            .forEach { println(it.text) }

        val view = app.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/screenshots/home.png").absoluteFile
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: $file")
    }

    companion object {
        @JvmStatic
        @BeforeClass
        fun backend() {
            if (System.getProperty("api.base.url") == null) {
                System.setProperty("api.base.url", LessonsBackend.start().baseUrl)
            }
        }
    }
}
