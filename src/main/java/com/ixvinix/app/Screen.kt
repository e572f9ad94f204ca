/*
 * Lists every navigation destination as one sealed type whose fields carry what each screen needs
 * to load and to return.
 */
package com.ixvinix.app

/** Sealed-интерфейс: пропущенный экран в `when` ловится компилятором. */
sealed interface Screen {
    data object Home : Screen
    data class Section(val kind: String) : Screen
    data class Detail(
        val kind: String,
        val id: Int,
        val focusAudio: Boolean = false,
        val backRoute: String = "home",
    ) : Screen
    data object Offline : Screen
    data class DrumlessTracks(val groupId: Int, val groupName: String) : Screen
    /**
     * These defaults suit screens opened from Offline or Favorites, which carry no group.
     */
    data class DrumlessDetail(
        val id: Int,
        val groupId: Int = 0,
        val groupName: String = "",
        val backRoute: String = "groups",
    ) : Screen
    data object DrumlessGroups : Screen
    data object Favorites : Screen
}
