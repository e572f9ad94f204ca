/*
 * Drives the lesson screens through AppTest's Compose rule against the backend named by the
 * api.base.url property, each test opening the fills section and then a card. Steps wrapped in
 * Backend.down are expected to fail, and the steps after the block check that retrying recovers.
 * Players and pages are checked through Robolectric shadows rather than by what is drawn.
 */
package com.ixvinix.app

import android.net.Uri
import android.webkit.WebView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.media3.ui.PlayerView
import com.ixvinix.app.data.Offline
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioTrack

class LessonsTest : AppTest() {
    /**
     * Read on each access, so the expected URLs use the address the backend was actually started
     * on.
     */
    private val base get() = System.getProperty("api.base.url")

    private fun openLesson(title: String) {
        click("Заполнения")
        click(title)
    }

    /**
     * The shadow keeps the last URL given to each WebView, so the tests check which page was
     * requested, not what it shows.
     */
    private fun loadedUrls() = views<WebView>().map { shadowOf(it).lastLoadedUrl }

    @Test
    fun levelChipFiltersNextPageLoadsAndCardOpens() {
        click("Заполнения")
        waitFor("Сбивка по томам")
        click("Профи · 4")
        waitFor("Страница 1 из 1")
        assertTrue(has("Триоли по малому"))
        assertFalse(has("Сбивка по томам"))
        click("Все уровни")
        waitFor("Сбивка по томам")
        scrollTo("Next →")
        click("Next →")
        waitFor("Страница 2 из 2")
        click("Сбивка на тарелках")
        waitFor("Статистика урока")
        assertTrue(has("Сбивка на тарелках"))
    }

    @Test
    fun lessonPageShowsStepsAndRetriesAfterFailedLoad() {
        click("Заполнения")
        waitFor("Сбивка по томам")
        // Opened while requests fail, the lesson shows its network error; substring matching is
        // needed because the message holds more text than these words.
        Backend.down {
            click("Сбивка по томам")
            waitFor("Нет сети", substring = true)
        }
        click("Повторить")
        waitFor("Статистика урока")
        for (text in listOf("Сбивка по томам", "👁 1 200 просмотров", "Пошаговые задания", "Полезные советы", "• Считайте вслух: раз-и-два-и")) {
            assertTrue(text, has(text))
        }
    }

    @Test
    fun audioPlaysPausesAndSeeks() {
        // Robolectric's AudioTrack takes audio at once; paced at real time, playing lasts as long as the tone.
        val realTime = ShadowAudioTrack.OnAudioDataWrittenListener { _, data, format ->
            Thread.sleep(data.size * 1000L / (format.sampleRate * format.channelCount * 2))
        }
        // Sleep time is bytes over bytes per second at 2 bytes a sample, so 88200 bytes of 44.1
        // kHz mono sleep 1000 ms.
        ShadowAudioTrack.addAudioDataListener(realTime)
        // The listener is registered on ShadowAudioTrack as a whole, so finally removes it even
        // when a step fails.
        try { playPauseAndSeek() } finally { ShadowAudioTrack.removeAudioDataListener(realTime) }
    }

    private fun playPauseAndSeek() {
        openLesson("Сбивка по томам")
        // 0:04 is the audio length shown before playing; the later seek to 0.5 must show half of
        // it, 0:02.
        waitFor("0:04")
        app.onAllNodesWithContentDescription("Слушать").onFirst().performClick()
        app.waitUntil(5_000) { app.onAllNodesWithContentDescription("Пауза").fetchSemanticsNodes().isNotEmpty() }
        app.onAllNodesWithContentDescription("Пауза").onFirst().performClick()
        app.waitUntil(5_000) { app.onAllNodesWithContentDescription("Слушать").fetchSemanticsNodes().isNotEmpty() }
        app.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress)).onFirst()
            .performSemanticsAction(SemanticsActions.SetProgress) { it(0.5f) }
        waitFor("0:02")
    }

    @Test
    fun videoPlaysEmbedThenDownloadedFile() {
        openLesson("Сбивка по томам")
        waitFor("Видеоразбор")
        assertTrue(loadedUrls().contains("$base/embed/fills/101"))
        click("Скачать")
        // A PlayerView must appear within 10 s of Скачать, and its item must be the local file
        // Offline keeps for video fills 101.
        app.waitUntil(10_000) { views<PlayerView>().isNotEmpty() }
        val item = views<PlayerView>().single().player!!.currentMediaItem!!
        assertEquals(Uri.fromFile(Offline.file("video", "fills", 101)), item.localConfiguration!!.uri)
    }

    @Test
    fun sheetIsShownFromItsUrl() {
        openLesson("Брейк на восьмых")
        waitFor("Нотная запись (sheet)")
        assertTrue(loadedUrls().contains("$base/files/sheet.png"))
    }

    @Test
    fun downloadFailsThenSucceedsAndIsRemoved() {
        openLesson("Триоли по малому")
        waitFor("Видеоразбор")
        val file = Offline.file("video", "fills", 103)
        Backend.down {
            click("Скачать")
            waitFor("Повторить")
            assertTrue(has("Failed to connect", substring = true))
        }
        click("Повторить")
        waitFor("Скачано · доступно офлайн")
        assertTrue(file.length() > 0)
        // Offline.key joins type, kind and id with colons; one successful download leaves exactly
        // one entry.
        assertEquals(listOf("video:fills:103"), Offline.items.value.map { Offline.key(it.type, it.kind, it.id) })
        click("Удалить")
        waitFor("Скачать")
        assertFalse(file.exists())
        assertTrue(Offline.items.value.isEmpty())
    }
}
