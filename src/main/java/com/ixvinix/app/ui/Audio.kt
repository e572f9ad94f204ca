package com.ixvinix.app.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import kotlinx.coroutines.delay

/**
 * Плеер для url: новый при каждой смене url, без плеера для null или пустой строки. Поля
 * [AudioState] обновляются по событиям плеера, позиция — ещё и раз в полсекунды во время игры.
 */
@Composable
fun rememberAudioState(url: String?): AudioState {
    val context = LocalContext.current
    val audio = remember(url) {
        AudioState().apply {
            if (!url.isNullOrBlank()) player = ExoPlayer.Builder(context).build().also { p ->
                p.addListener(object : Player.Listener {
                    override fun onEvents(player: Player, events: Player.Events) {
                        // As media3's own controls: playing once play is asked for, while loading too.
                        isPlaying = player.playWhenReady && player.playbackState != Player.STATE_IDLE &&
                            player.playbackState != Player.STATE_ENDED
                        ready = player.playbackState == Player.STATE_READY || player.playbackState == Player.STATE_ENDED
                        duration = player.duration.coerceAtLeast(0L)
                        position = player.currentPosition
                    }
                })
                p.setMediaItem(MediaItem.fromUri(url))
                p.prepare()
            }
        }
    }
    DisposableEffect(audio) { RememberedAudioDisposable(audio.player) }
    LaunchedEffect(audio, audio.isPlaying) {
        while (audio.isPlaying) {
            audio.player?.let { audio.position = it.currentPosition }
            delay(500)
        }
    }
    return audio
}

/** Играть или пауза; дослушанная запись начинается сначала. */
fun toggleAudio(audio: AudioState) {
    val player = audio.player ?: return
    if (player.playWhenReady && player.playbackState != Player.STATE_ENDED) {
        player.pause()
    } else {
        if (player.playbackState == Player.STATE_ENDED) player.seekTo(0)
        player.play()
    }
}

/** fraction — доля длины записи (0..1), как её отдаёт слайдер. */
fun seekAudio(audio: AudioState, fraction: Float) {
    val player = audio.player ?: return
    if (audio.duration <= 0) return
    val target = (audio.duration * fraction.coerceIn(0f, 1f)).toLong()
    player.seekTo(target)
    audio.position = target
}

/** Миллисекунды -> "м:сс", например 75000 -> "1:15". */
fun formatTime(ms: Long): String {
    val seconds = ms.coerceAtLeast(0L) / 1000
    return "%d:%02d".format(seconds / 60, seconds % 60)
}

@Composable
fun AudioPlayButtonIcon(audio: AudioState) {
    Icon(
        if (audio.isPlaying) Icons.Filled.Pause else Icons.Filled.PlayArrow,
        contentDescription = if (audio.isPlaying) "Пауза" else "Слушать",
        tint = Color.Black,
    )
}

/** Плеер записи урока; без записи ничего не показывает. */
@Composable
fun AudioPlayer(audio: AudioState) {
    if (audio.player != null) AudioPlayerCard("Аудио урока", audio, offline = false, modifier = Modifier.fillMaxWidth())
}

/** Плеер минусовки; hasOfflineAudio — играет скачанный файл. */
@Composable
fun AudioControls(audio: AudioState, hasOfflineAudio: Boolean) {
    if (audio.player != null) AudioPlayerCard(
        "Минусовка",
        audio,
        offline = hasOfflineAudio,
        modifier = Modifier.fillMaxWidth(),
        sourceLabel = if (hasOfflineAudio) "Играет скачанный файл" else null,
    )
}
