/*
 * Holds the current audio player and the playback flags and positions that composables observe.
 */
package com.ixvinix.app.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.media3.exoplayer.ExoPlayer

/** Состояние текущего аудио-плеера. */
class AudioState {
    /**
     * This is a plain property, not snapshot state, so assigning it does not trigger
     * recomposition.
     */
    var player: ExoPlayer? = null
    var isPlaying by mutableStateOf(false)
    var position by mutableLongStateOf(0L)
    var duration by mutableLongStateOf(0L)
    var ready by mutableStateOf(false)
}
