/*
 * Checks the downloaded-lessons and favourites screens, with state set up either through the UI or
 * directly through Offline, and verified both on screen and in Offline and Favorites.
 */
package com.ixvinix.app

import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import com.ixvinix.app.data.Api
import com.ixvinix.app.data.Favorites
import com.ixvinix.app.data.Offline
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class LibraryTest : AppTest() {
    /**
     * Waits up to 10 s for a node with that description, clicks the first or last match, then lets
     * the UI settle.
     */
    private fun clickDescription(description: String, last: Boolean = false) {
        app.waitUntil(10_000) { app.onAllNodesWithContentDescription(description).fetchSemanticsNodes().isNotEmpty() }
        app.onAllNodesWithContentDescription(description).run { if (last) onLast() else onFirst() }.performClick()
        app.waitForIdle()
    }

    @Test
    fun offlineScreenListsOpensAndRemoves() {
        Offline.download(Offline.VIDEO, "fills", 105, "Сбивка с бочкой", Api.videoUrl("fills", 105))
        Offline.download(Offline.AUDIO, "drumless", 1002, "R U Mine?", Api.audioUrl("drumless", 1002))
        // Both downloads start through Offline itself, and the screen is opened only once both
        // entries exist.
        app.waitUntil(10_000) { Offline.items.value.size == 2 }
        click("Скачанные уроки")
        // 1853 bytes of video and 64044 of audio.
        waitFor("2 файлов · 64 КБ")
        click("Сбивка с бочкой")
        waitFor("Статистика урока")
        back()
        clickDescription("Удалить")
        waitFor("1 файлов", substring = true)
        assertEquals(1, Offline.items.value.size)
        assertTrue(Offline.items.value.all { Offline.file(it.type, it.kind, it.id).exists() })
    }

    @Test
    fun favouritesAreAddedListedNewestFirstOpenedRemovedAndKept() {
        click("Заполнения")
        waitFor("Сбивка по томам")
        clickDescription("В избранное")
        back()
        click("Минусовки")
        click("Arctic Monkeys")
        click("Do I Wanna Know?")
        waitFor("Группа: Arctic Monkeys")
        clickDescription("В избранное")
        repeat(3) { back() }
        click("Избранное")
        waitFor("Избранное · 2")
        // Newest first: the track, favourited second, must sit above the fill.
        val tops = listOf("Do I Wanna Know?", "Сбивка по томам").map { node(it).fetchSemanticsNode().boundsInRoot.top }
        assertTrue(tops[0] < tops[1])
        click("Do I Wanna Know?")
        waitFor("Группа: Arctic Monkeys")
        back()
        // last picks the lower remove button, the fill's, which leaves drumless 1001.
        clickDescription("Убрать из избранного", last = true)
        waitFor("Избранное · 1")
        // Reading the saved file again shows the removal was written, not just shown.
        Favorites.init(app.activity)
        assertEquals(listOf("drumless" to 1001), Favorites.items.value.map { it.kind to it.id })
    }
}
