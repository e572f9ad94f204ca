/*
 * Releases the given ExoPlayer when the Compose disposable effect that owns it is disposed.
 */
package com.ixvinix.app.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

class LocalVideoPlayerDisposable(private val player: ExoPlayer) : DisposableEffectResult {
    override fun dispose() {
        player.release()
    }
}
