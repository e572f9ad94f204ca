/*
 * Releases an optional ExoPlayer when its Compose disposable effect ends; a null player is
 * skipped.
 */
package com.ixvinix.app.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

class RememberedAudioDisposable(private val player: ExoPlayer?) : DisposableEffectResult {
    override fun dispose() {
        player?.release()
    }
}
