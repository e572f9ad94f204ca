/*
 * Tests the rules beneath the screens without a Compose rule: Api's cache, ScreenSaver and the
 * back routes, Offline's index and downloads, Favorites, formatSize and both list view models. One
 * backend started before the class serves all tests, and asynchronous steps go through await,
 * which pumps the main looper until their state changes.
 */
package com.ixvinix.app

import android.os.Looper
import androidx.compose.runtime.saveable.SaverScope
import com.ixvinix.app.data.Api
import com.ixvinix.app.data.ApiException
import com.ixvinix.app.data.DownloadStatus
import com.ixvinix.app.data.Favorites
import com.ixvinix.app.data.Offline
import com.ixvinix.app.ui.DrumlessGroupsViewModel
import com.ixvinix.app.ui.LessonListViewModel
import com.ixvinix.app.ui.formatSize
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.time.Duration
import kotlin.concurrent.thread
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The rules that the jobs rest on, with the Application from the manifest and the stand-in. */
@RunWith(RobolectricTestRunner::class)
class RulesTest {
    private val context get() = RuntimeEnvironment.getApplication()

    /** Runs the main looper, its clock standing, until condition holds: view models and downloads report there. */
    private fun await(condition: () -> Boolean) {
        // 10 s of wall time; idle() runs only tasks already due, so delayed ones such as a search
        // pause do not fire here, and the sleep lets background threads progress.
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun apiAnswersFromItsCacheAndThrowsWithoutOne() {
        // Fetching 104 online fills the cache; 999 is unknown, so its 404 becomes ApiException.
        // With the backend down, 104 comes back equal from the cache, while 106, never fetched,
        // throws.
        val lesson = runBlocking { Api.lesson("fills", 104) }
        assertThrows(ApiException::class.java) { runBlocking { Api.lesson("fills", 999) } }
        Backend.down {
            assertEquals(lesson, runBlocking { Api.lesson("fills", 104) })
            assertThrows(ApiException::class.java) { runBlocking { Api.lesson("fills", 106) } }
        }
    }

    @Test
    fun screenSaverRestoresDefaultsAndUnknownTagsGiveHome() {
        fun restore(list: List<String>) = ScreenSaver.restore(list)
        // Missing fields take defaults, an id that is not a number falls back (1 for detail, 0 for
        // tracks), and an unknown or empty tag gives Home.
        assertEquals(Screen.DrumlessDetail(1, 0, "", "groups"), restore(listOf("ddetail")))
        assertEquals(Screen.Detail("fills", 1, false, "home"), restore(listOf("detail", "fills", "x")))
        assertEquals(Screen.DrumlessTracks(0, ""), restore(listOf("dtracks", "?")))
        assertEquals(Screen.Section("fills"), restore(listOf("section")))
        assertEquals(Screen.Home, restore(listOf("lessons")))
        assertEquals(Screen.Home, restore(emptyList()))
        val detail = Screen.Detail("beats", 7, focusAudio = true, backRoute = "favorites")
        val saved = with(ScreenSaver) { SaverScope { true }.save(detail) }
        assertEquals(detail, ScreenSaver.restore(saved!!))
    }

    @Test
    fun backRoutesLeadToTheScreenThatOpenedTheDetail() {
        // Detail routes audio, offline and favorites lead to those screens and any other to Home;
        // drumless details return to their tracks list with group id and name, to groups by
        // default, or to favorites.
        assertEquals(Screen.Section("audio"), detailBack(Screen.Detail("beats", 1, backRoute = "audio")))
        assertEquals(Screen.Offline, detailBack(Screen.Detail("beats", 1, backRoute = "offline")))
        assertEquals(Screen.Favorites, detailBack(Screen.Detail("beats", 1, backRoute = "favorites")))
        assertEquals(Screen.Home, detailBack(Screen.Detail("beats", 1, backRoute = "chords")))
        assertEquals(Screen.DrumlessTracks(3, "Nirvana"), drumlessBack(Screen.DrumlessDetail(9, 3, "Nirvana", "tracks")))
        assertEquals(Screen.DrumlessGroups, drumlessBack(Screen.DrumlessDetail(9, 3, "Nirvana")))
        assertEquals(Screen.Favorites, drumlessBack(Screen.DrumlessDetail(9, backRoute = "favorites")))
    }

    @Test
    fun offlineInitDropsEntriesWhoseFileIsGone() {
        // Only id 1 has a file while the index lists ids 1 and 2, so init must keep 1 and rewrite
        // the index without B.
        Offline.file(Offline.AUDIO, "fills", 1).writeText("x")
        val index = File(context.filesDir, "offline/index.json")
        index.writeText("""[{"kind":"fills","id":1,"type":"audio","title":"A"},{"kind":"fills","id":2,"type":"audio","title":"B"}]""")
        Offline.init(context)
        assertEquals(listOf(1), Offline.items.value.map { it.id })
        assertFalse(index.readText().contains("\"B\""))
    }

    @Test
    fun offlineDownloadRules() {
        // An empty answer fails and leaves no .part file behind.
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { socket ->
            thread { socket.accept().use { it.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".toByteArray()) } }
            Offline.download(Offline.AUDIO, "fills", 301, "Пусто", "http://127.0.0.1:${socket.localPort}/empty")
            await { Offline.status(Offline.AUDIO, "fills", 301) is DownloadStatus.Failed }
        }
        assertEquals(DownloadStatus.Failed("Файл пустой"), Offline.status(Offline.AUDIO, "fills", 301))
        assertFalse(File(Offline.file(Offline.AUDIO, "fills", 301).path + ".part").exists())

        // A re-download keeps one entry.
        repeat(2) {
            Offline.download(Offline.AUDIO, "fills", 102, "Брейк на восьмых", Api.audioUrl("fills", 102))
            await { Offline.status(Offline.AUDIO, "fills", 102) == DownloadStatus.Done }
        }
        assertEquals(1, Offline.items.value.count { it.id == 102 })

        // A key that is running is not started again.
        val key = Offline.key(Offline.AUDIO, "fills", 104)
        // The status is set by hand; download must leave it as it is, and it is removed afterwards
        // so later downloads of 104 are not skipped.
        Offline.statuses.update { it + (key to DownloadStatus.Running(0.5f)) }
        Offline.download(Offline.AUDIO, "fills", 104, "Шестнадцатые по кругу", Api.audioUrl("fills", 104))
        assertEquals(DownloadStatus.Running(0.5f), Offline.status(Offline.AUDIO, "fills", 104))
        Offline.statuses.update { it - key }
    }

    @Test
    fun favoritesKeyOnKindAndIdAndAnUnreadableFileGivesNone() {
        // On, on, off: fills 5 goes away while beats 5, same id but another kind, stays.
        Favorites.toggle("fills", 5, "A")
        Favorites.toggle("beats", 5, "B")
        Favorites.toggle("fills", 5, "A")
        assertEquals(listOf("beats" to 5), Favorites.items.value.map { it.kind to it.id })
        // Unparsable JSON makes init give an empty list rather than throw.
        File(context.filesDir, "favorites.json").writeText("{not json")
        Favorites.init(context)
        assertTrue(Favorites.items.value.isEmpty())
    }

    @Test
    fun formatSizeUsesBinaryUnits() {
        // 1023 stays in bytes; 1536 is 1.5 KiB and rounds to 2; 1468006 is about 1.39999 MiB,
        // shown with one decimal in the locale's own format.
        assertEquals("1023 Б", formatSize(1023))
        assertEquals("2 КБ", formatSize(1536))
        assertEquals("%.1f МБ".format(1.4), formatSize(1468006))
    }

    @Test
    fun lessonListPagesFiltersByLevelAndRetriesTheLastGoodPage() {
        // Page 1 loads from the constructor; prev on page 1, next on the last page and picking the
        // current level start no load, and a new level starts over at page 1.
        val vm = LessonListViewModel("fills")
        await { !vm.state.loading }
        vm.prevPage()
        assertFalse(vm.state.loading)
        vm.nextPage()
        await { !vm.state.loading }
        assertEquals(2, vm.state.page!!.page)
        vm.nextPage()
        assertFalse(vm.state.loading)
        vm.selectLevel("pro")
        await { !vm.state.loading }
        assertEquals(1, vm.state.page!!.page)
        assertTrue(vm.state.page!!.items.all { lesson -> lesson.levels.any { it.key == "pro" } })
        vm.selectLevel("pro")
        assertFalse(vm.state.loading)
        // A failed load keeps the last good page (pro) while the chosen level is already novice,
        // and retry loads that level.
        Backend.down {
            vm.selectLevel("novice")
            await { !vm.state.loading }
        }
        assertNotNull(vm.state.error)
        assertEquals("novice", vm.state.level)
        assertEquals("pro", vm.state.page!!.level)
        vm.retry()
        await { !vm.state.loading }
        assertNull(vm.state.error)
        assertEquals("novice", vm.state.page!!.level)
    }

    @Test
    fun groupSearchWaitsTakesTheLetterChosenMeanwhileAndKeepsNewerText() {
        val vm = DrumlessGroupsViewModel()
        await { !vm.state.loading }
        // search sets the query at once but loads only after a pause; selectLetter loads at once,
        // and the pending search then runs with letter A.
        vm.search("n")
        assertEquals("n", vm.state.query)
        assertFalse(vm.state.loading)
        vm.selectLetter("A")
        await { !vm.state.loading }
        // The search's own load starts after its pause, with the letter chosen meanwhile.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        assertTrue(vm.state.loading)
        // Text typed while that load runs stays in the field when the load ends.
        vm.search("ne")
        await { !vm.state.loading }
        assertEquals("ne", vm.state.query)
        // The list is that of the load that was running, while the query keeps the text typed
        // during it.
        assertEquals(listOf("Arctic Monkeys"), vm.state.page!!.items.map { it.name })
        vm.selectLetter("A")
        assertFalse(vm.state.loading)
    }

    companion object {
        @JvmStatic
        @BeforeClass
        fun backend() = Backend.start()
    }
}
