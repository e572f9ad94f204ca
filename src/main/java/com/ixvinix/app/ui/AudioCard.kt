/*
 * Renders a card with a titled audio player: a round play button, a seek slider, elapsed and total
 * time labels, an optional offline badge and source line, and a loading note. Everything shown is
 * read from the passed AudioState on each recomposition. Button clicks go to toggleAudio and
 * slider drags go to seekAudio with the slider's fraction. Colors come from the shared drum*
 * values.
 */
package com.ixvinix.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

/**
 * Holds no state of its own, so the slider and time labels move only when the caller supplies an
 * updated AudioState.
 */
@Composable
fun AudioPlayerCard(
    title: String,
    audio: AudioState,
    offline: Boolean,
    modifier: Modifier = Modifier,
    sourceLabel: String? = null,
) {
    Card(
        modifier = modifier,
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = drumSurface),
    ) {
        Column(Modifier.padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(title, color = drumAmber, style = MaterialTheme.typography.titleMedium)
                // The offline badge is a fixed label placed 8dp after the title on the same row.
                if (offline) {
                    Spacer(Modifier.width(8.dp))
                    Text("офлайн", color = drumGreen, style = MaterialTheme.typography.labelMedium)
                }
            }
            if (sourceLabel != null) {
                Spacer(Modifier.height(4.dp))
                Text(sourceLabel, color = drumMuted, style = MaterialTheme.typography.labelMedium)
            }
            Spacer(Modifier.height(10.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Clipping to RoundedCornerShape(50), which is half of each side, makes the 54dp
                // button a circle. Clip comes before background so the orange fill stays inside
                // that circle.
                IconButton(
                    onClick = { toggleAudio(audio) },
                    modifier = Modifier
                        .size(54.dp)
                        .clip(RoundedCornerShape(50))
                        .background(drumOrange),
                ) { AudioPlayButtonIcon(audio) }
                Spacer(Modifier.width(14.dp))
                // weight(1f) gives this column all the row width left after the button and spacer.
                Column(Modifier.weight(1f)) {
                    // The duration > 0 check avoids dividing by zero before duration is known. For
                    // example, position 30 and duration 120 give 0.25, and a position past the
                    // duration is clamped to 1.
                    val progress = if (audio.duration > 0) {
                        (audio.position.toFloat() / audio.duration).coerceIn(0f, 1f)
                    } else 0f
                    // The slider uses its default 0..1 range, so seekAudio receives a fraction of
                    // the duration rather than a position.
                    Slider(
                        value = progress,
                        onValueChange = { seekAudio(audio, it) },
                        colors = SliderDefaults.colors(
                            thumbColor = drumOrange,
                            activeTrackColor = drumOrange,
                            inactiveTrackColor = drumSurfaceHigh,
                        ),
                    )
                    // SpaceBetween pins the elapsed time to the left edge and the total time to
                    // the right edge.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top,
                    ) {
                        Text(
                            formatTime(audio.position),
                            color = drumMuted,
                            style = MaterialTheme.typography.labelMedium,
                        )
                        Text(
                            formatTime(audio.duration),
                            color = drumMuted,
                            style = MaterialTheme.typography.labelMedium,
                        )
                    }
                }
            }
            // The note appears under the controls while audio is not ready, but the button and
            // slider stay shown and active meanwhile.
            if (!audio.ready) {
                Spacer(Modifier.height(4.dp))
                Text("Загружаем запись…", color = drumMuted, style = MaterialTheme.typography.labelMedium)
            }
        }
    }
}
