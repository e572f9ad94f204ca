package com.ixvinix.app.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory

/** Минусовки одной группы, по 20 на странице. */
@Composable
fun DrumlessTracksScreen(groupId: Int, groupName: String, onBack: () -> Unit, onOpenTrack: (Int) -> Unit) {
    val vm: DrumlessTracksViewModel = viewModel(
        key = "tracks-$groupId",
        factory = viewModelFactory { initializer { DrumlessTracksViewModel(groupId) } },
    )
    val s = vm.state
    ListScreen(groupName, onBack) {
        if (s.loading || s.error != null) item { LoadState(s.loading, s.error, vm::retry) }
        s.page?.let { page ->
            items(page.items, key = { it.id }) { track ->
                Card(
                    onClick = { onOpenTrack(track.id) },
                    shape = RoundedCornerShape(14.dp),
                    colors = CardDefaults.cardColors(containerColor = drumSurface),
                ) {
                    Column(Modifier.padding(14.dp)) {
                        Text(track.title, color = drumText, style = MaterialTheme.typography.titleMedium)
                        if (track.subtitle.isNotBlank()) Text(track.subtitle, color = drumMuted, style = MaterialTheme.typography.bodyMedium)
                        Row {
                            Text("👁 ${track.views}", color = drumMuted, style = MaterialTheme.typography.labelMedium)
                            if (!track.mp3.isNullOrBlank()) Text(" · MP3", color = drumAmber, style = MaterialTheme.typography.labelMedium)
                        }
                    }
                }
            }
            item {
                PagerBar(page.page, page.totalPages, page.total, page.hasPrev, page.hasNext, vm::prevPage, vm::nextPage, unit = "песен")
            }
        }
    }
}
