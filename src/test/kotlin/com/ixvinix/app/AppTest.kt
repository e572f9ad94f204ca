package com.ixvinix.app

import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import com.ixvinix.stub.LessonsBackend
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The backend stand-in, one per test run, reached by the app only through api.base.url. */
object Backend {
    private var server: LessonsBackend? = null

    fun start() {
        if (server != null) return
        // A restart binds the port that Api already holds.
        val port = System.getProperty("api.base.url")?.substringAfterLast(':')?.toInt() ?: 0
        server = LessonsBackend.start(port).also { System.setProperty("api.base.url", it.baseUrl) }
    }

    fun stop() {
        server?.stop()
        server = null
    }

    /** Runs block with the stand-in stopped. */
    fun <T> down(block: () -> T): T = try { stop(); block() } finally { start() }
}

/** MainActivity under Robolectric, on a tall screen, driven through Compose's ui-test. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h4000dp")
abstract class AppTest {
    @get:Rule
    val app = createAndroidComposeRule<MainActivity>()

    fun waitFor(text: String, substring: Boolean = false) = app.waitUntil(10_000) { has(text, substring) }

    fun node(text: String): SemanticsNodeInteraction {
        waitFor(text)
        return app.onAllNodesWithText(text).onFirst()
    }

    fun click(text: String) {
        node(text).performClick()
        app.waitForIdle()
    }

    /** Whether the text is on screen now. */
    fun has(text: String, substring: Boolean = false) =
        app.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()

    fun scrollTo(text: String) {
        app.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText(text))
    }

    fun back() {
        app.activity.onBackPressedDispatcher.onBackPressed()
        app.waitForIdle()
    }

    /** Views of a type in the activity's window, for the players that Compose hosts. */
    inline fun <reified T : View> views(): List<T> = walk(app.activity.window.decorView).filterIsInstance<T>()

    fun walk(v: View): List<View> =
        listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { walk(g.getChildAt(it)) } } ?: emptyList())

    companion object {
        @JvmStatic
        @BeforeClass
        fun backend() = Backend.start()
    }
}
