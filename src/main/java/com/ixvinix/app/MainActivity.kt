/*
 * Runs the whole UI as one Compose tree whose navigation is a single Screen value. IxvinixApp
 * keeps that value through ScreenSaver, draws the matching screen composable, and switches screens
 * by assigning a new Screen from each screen's callbacks. The in-app back callbacks and the system
 * back button both go through detailBack and drumlessBack. These turn a stored backRoute string
 * into the screen to return to.
 */
package com.ixvinix.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge

import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.listSaver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.setValue

import com.ixvinix.app.ui.DrumlessDetailScreen
import com.ixvinix.app.ui.DrumlessGroupsScreen
import com.ixvinix.app.ui.DrumlessTracksScreen
import com.ixvinix.app.ui.FavoritesScreen
import com.ixvinix.app.ui.HomeScreen
import com.ixvinix.app.ui.LessonDetailScreen
import com.ixvinix.app.ui.LessonListScreen
import com.ixvinix.app.ui.OfflineScreen

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent { IxvinixApp() }
    }
}

/**
 * Flattens each Screen into a list of strings, with a short tag first and numbers and flags
 * written as text. For example, Detail("audio", 5, true, "audio") saves as ["detail", "audio",
 * "5", "1", "audio"] and restores as an equal value. A missing or unparsable field falls back to a
 * default here (id 1, groupId 0, kind "fills"). An unknown tag, including "home", restores Home,
 * so a new Screen type needs a tag on both sides.
 */
internal val ScreenSaver: Saver<Screen, Any> = listSaver(
    save = { s -> when (s) {
        is Screen.Home -> listOf("home")
        is Screen.Offline -> listOf("offline")
        is Screen.Favorites -> listOf("favorites")
        is Screen.DrumlessGroups -> listOf("dgroups")
        is Screen.DrumlessTracks -> listOf("dtracks", s.groupId.toString(), s.groupName)
        is Screen.DrumlessDetail -> listOf("ddetail", s.id.toString(), s.groupId.toString(), s.groupName, s.backRoute)
        is Screen.Section -> listOf("section", s.kind)
        is Screen.Detail -> listOf("detail", s.kind, s.id.toString(), if (s.focusAudio) "1" else "0", s.backRoute)
    } },
    restore = { l -> when (l.firstOrNull()) {
        "offline" -> Screen.Offline
        "favorites" -> Screen.Favorites
        "dgroups" -> Screen.DrumlessGroups
        "dtracks" -> Screen.DrumlessTracks(l.getOrNull(1)?.toIntOrNull() ?: 0, l.getOrElse(2) { "" })
        "ddetail" -> Screen.DrumlessDetail(l.getOrNull(1)?.toIntOrNull() ?: 1, l.getOrNull(2)?.toIntOrNull() ?: 0, l.getOrElse(3) { "" }, l.getOrElse(4) { "groups" })
        "section" -> Screen.Section(l.getOrElse(1) { "fills" })
        "detail" -> Screen.Detail(l.getOrElse(1) { "fills" }, l.getOrNull(2)?.toIntOrNull() ?: 1,
            l.getOrNull(3) == "1", l.getOrElse(4) { "home" })
        else -> Screen.Home
    } }
)

// Detail ekranindan "geri": backRoute'a gore hedef ekran; bilinmeyen deger Home'a duser.
internal fun detailBack(s: Screen.Detail): Screen = when (s.backRoute) {
    "offline" -> Screen.Offline
    "favorites" -> Screen.Favorites
    "audio", "beats", "fills" -> Screen.Section(s.backRoute)
    else -> Screen.Home
}

/**
 * Works like detailBack for drumless tracks. "tracks" rebuilds the track list from the groupId and
 * groupName carried in the detail screen. Any other value, including the default "groups", goes
 * back to the group list.
 */
internal fun drumlessBack(s: Screen.DrumlessDetail): Screen = when (s.backRoute) {
    "offline" -> Screen.Offline
    "favorites" -> Screen.Favorites
    "tracks" -> Screen.DrumlessTracks(s.groupId, s.groupName)
    else -> Screen.DrumlessGroups
}

/**
 * There is no back stack: each callback replaces the screen, so the way back is worked out from
 * the current Screen alone.
 */
@Composable
fun IxvinixApp() {
    // rememberSaveable: sistem ekrani oldurup dondurse de gecerli ekran korunsun.
    var screen by rememberSaveable(stateSaver = ScreenSaver) {
        mutableStateOf<Screen>(Screen.Home)
    }

    // Fiziksel geri: Home disindaki ekranlarda bir ust ekrana don, zaten Home'da ise
    // sistem davransin (uygulamadan cik).
    BackHandler(enabled = screen !is Screen.Home) {
        // Matches the onBack callbacks passed to each screen below, so system back and in-app back
        // land on the same screen.
        when (val cur = screen) {
            is Screen.Detail -> screen = detailBack(cur)
            is Screen.Section -> screen = Screen.Home
            is Screen.Offline, is Screen.Favorites -> screen = Screen.Home
            is Screen.DrumlessGroups -> screen = Screen.Home
            is Screen.DrumlessTracks -> screen = Screen.DrumlessGroups
            is Screen.DrumlessDetail -> screen = drumlessBack(cur)
            // Listed so the sealed when covers every case. The handler is disabled on Home, so a
            // back press never runs this branch.
            Screen.Home -> screen = Screen.Home
        }
    }

    // A local copy lets the when smart-cast the delegated state. It also gives the callbacks below
    // a fixed current.kind and current.groupId from this composition.
    val current = screen
    // Section passes its own kind as backRoute, and audio lists also set focusAudio. Offline sets
    // focusAudio from the item's type. Items with kind "drumless" open DrumlessDetail.
    when (current) {
        is Screen.Home -> HomeScreen(
            onOpenSection = { kind -> screen = Screen.Section(kind) },
            onOpenDrumless = { screen = Screen.DrumlessGroups },
            onOpenOffline = { screen = Screen.Offline },
            onOpenFavorites = { screen = Screen.Favorites })
        is Screen.Section -> LessonListScreen(
            kind = current.kind,
            onBack = { screen = Screen.Home },
            // Liste kendi ekranini hatirlasin: detaydan geri gelince tekrar listeye.
            onOpen = { kind, id -> screen = Screen.Detail(kind, id, focusAudio = current.kind == "audio", backRoute = current.kind) })
        is Screen.Detail -> LessonDetailScreen(
            kind = current.kind, lessonId = current.id, focusAudio = current.focusAudio,
            // Geri, detaya girilen ekrana (backRoute) donsun.
            onBack = { screen = detailBack(current) })
        is Screen.Offline -> OfflineScreen(
            onBack = { screen = Screen.Home },
            onOpenItem = { item ->
                screen = if (item.kind == "drumless") Screen.DrumlessDetail(item.id, backRoute = "offline")
                         else Screen.Detail(item.kind, item.id, focusAudio = item.type == "audio", backRoute = "offline")
            })
        is Screen.Favorites -> FavoritesScreen(
            onBack = { screen = Screen.Home },
            onOpen = { item ->
                screen = if (item.kind == "drumless") Screen.DrumlessDetail(item.id, backRoute = "favorites")
                         else Screen.Detail(item.kind, item.id, backRoute = "favorites")
            })
        is Screen.DrumlessGroups -> DrumlessGroupsScreen(
            onBack = { screen = Screen.Home },
            onOpenGroup = { id, name -> screen = Screen.DrumlessTracks(id, name) })
        is Screen.DrumlessTracks -> DrumlessTracksScreen(
            groupId = current.groupId, groupName = current.groupName,
            onBack = { screen = Screen.DrumlessGroups },
            onOpenTrack = { id -> screen = Screen.DrumlessDetail(id, current.groupId, current.groupName, "tracks") })
        is Screen.DrumlessDetail -> DrumlessDetailScreen(
            trackId = current.id,
            onBack = { screen = drumlessBack(current) })
    }
}
