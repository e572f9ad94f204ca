/*
 * Shows one drumless track: a loading spinner, an error message with a retry button, or the
 * track's details, driven by the state of a per-track view model. Once a track is loaded, the top
 * bar gains a favorite button and the content becomes a scrolling list. Audio plays from a
 * downloaded local file when one is registered and present on disk, and from the track's streaming
 * URL otherwise. The download row uses the same type, kind and id that the offline check looks
 * for, so finishing a download switches playback to the local file.
 */
package com.ixvinix.app.ui

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import coil.compose.AsyncImage
import com.ixvinix.app.data.Api
import com.ixvinix.app.data.DrumlessDetail
import com.ixvinix.app.data.Offline

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DrumlessDetailScreen(trackId: Int, onBack: () -> Unit) {
    // The key holds the track id so each track gets its own view model instance; with a class-only
    // key, opening a second track would reuse the first track's view model and its loaded data.
    val vm = viewModel<DrumlessDetailViewModel>(
        key = "drumless-detail-$trackId",
        factory = viewModelFactory {
            initializer { DrumlessDetailViewModel(trackId) }
        },
    )
    // The branches below are checked in order, so loading wins over a stale error or track. When
    // none of the three applies, the scaffold body stays empty.
    val s = vm.state
    val uriHandler = LocalUriHandler.current
    Scaffold(
        topBar = {
            TopAppBar(
                title = { DrumlessTitle() },
                navigationIcon = { BackNavigationIcon(onBack) },
                actions = { DetailActions(s) },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = drumBg),
            )
        },
        containerColor = drumBg,
    ) { padding ->
        when {
            s.loading -> Box(Modifier.padding(padding).fillMaxSize(), Alignment.Center) {
                CircularProgressIndicator(color = drumOrange)
            }

            s.error != null -> Box(Modifier.padding(padding).fillMaxSize().padding(24.dp), Alignment.Center) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(s.error, color = drumMuted)
                    Spacer(Modifier.height(12.dp))
                    // Retry calls load again on the same view model, which keeps the track id
                    // given to it at creation.
                    Button(onClick = vm::load) {
                        RetryLabel()
                    }
                }
            }

            s.track != null -> DetailContent(s.track, padding, uriHandler)
        }
    }
}

@Composable
private fun DetailContent(
    track: DrumlessDetail,
    padding: PaddingValues,
    uriHandler: UriHandler,
) {
    // Collected as state so this recomposes when the offline list changes, such as after a
    // download finishes or an item is removed.
    val offlineItems by Offline.items.collectAsState()
    val offlineFile = Offline.file("audio", "drumless", track.id)
    // Play the downloaded copy only when it is registered and still present on disk
    val hasOfflineAudio = offlineItems.any { it.kind == "drumless" && it.id == track.id && it.type == "audio" } && offlineFile.exists()
    val playbackUrl = if (hasOfflineAudio) Uri.fromFile(offlineFile).toString() else track.mp3
    // The audio state receives whichever URL was chosen above, so it changes when the offline copy
    // appears or disappears.
    val audio = rememberAudioState(playbackUrl)
    LazyColumn(
        modifier = Modifier.padding(padding).fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        item { DetailHeader(track) }
        item { AudioControls(audio, hasOfflineAudio) }
        // The download URL comes from Api.audioUrl rather than track.mp3; track.mp3 only decides
        // whether the row is offered.
        if (!track.mp3.isNullOrBlank()) item { Mp3Info(track) }
        item { TrackInfo(track) }
        // The notes button needs both the flag and a non-blank URL; a track flagged with notes but
        // no link shows no button.
        if (track.hasNotes) {
            if (!track.notesUrl.isNullOrBlank()) item { NotesLink(uriHandler, track.notesUrl) }
        }
        if (track.tips.isNotEmpty()) item { TipsList(track.tips) }
        item { Footer(track, uriHandler) }
    }
}

// Thousands grouping, with commas swapped for spaces
private fun formatViews(views: Int): String =
    "%,d".format(views).replace(',', ' ')

@Composable
private fun DrumlessTitle() {
    Text("Минусовка")
}

/** Сердечко трека — когда он загружен. */
@Composable
private fun DetailActions(s: DrumlessDetailUiState) {
    // Before the track loads, no action is shown in the top bar.
    s.track?.let { FavoriteButton("drumless", it.id, it.title, it.subtitle, it.image) }
}

@Composable
private fun DetailHeader(track: DrumlessDetail) {
    Column {
        // A blank or null image skips both the picture and its spacer, so the title sits at the
        // top of the header.
        if (!track.image.isNullOrBlank()) {
            // Cropped to a fixed 16:9 box, so the layout height does not depend on the source
            // image. The background fills the box until the image arrives or if it fails to load.
            AsyncImage(
                track.image, contentDescription = null, contentScale = ContentScale.Crop,
                modifier = Modifier.fillMaxWidth().aspectRatio(16 / 9f).clip(RoundedCornerShape(16.dp)).background(drumSurfaceHigh),
            )
            Spacer(Modifier.height(10.dp))
        }
        Text(track.title, color = drumAmber, style = MaterialTheme.typography.titleLarge)
        if (track.subtitle.isNotBlank()) Text(track.subtitle, color = drumMuted, style = MaterialTheme.typography.bodyMedium)
    }
}

/** Скачивание MP3: строка, которую ищут DetailContent и экран скачанного. */
@Composable
private fun Mp3Info(track: DrumlessDetail) {
    Card(colors = CardDefaults.cardColors(containerColor = drumSurface), shape = RoundedCornerShape(14.dp)) {
        Column(Modifier.padding(horizontal = 14.dp, vertical = 8.dp)) {
            // The type, kind and id here must match the offline check in DetailContent, or a
            // finished download would never be used for playback.
            DownloadRow(
                type = "audio",
                kind = "drumless",
                id = track.id,
                title = track.title,
                url = Api.audioUrl("drumless", track.id),
                label = "MP3 минусовки",
                hint = "Скачайте, чтобы играть без интернета",
            )
        }
    }
}

@Composable
private fun TrackInfo(track: DrumlessDetail) {
    Card(colors = CardDefaults.cardColors(containerColor = drumSurface), shape = RoundedCornerShape(14.dp)) {
        Column(Modifier.padding(14.dp).fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text("Группа: ${track.group}", color = drumText, style = MaterialTheme.typography.titleSmall)
            // For example, 1234567 views shows as "1 234 567". The digit grouping comes from the
            // default locale, and only comma separators are replaced.
            Text("👁 ${formatViews(track.views)} просмотров", color = drumMuted, style = MaterialTheme.typography.labelMedium)
            if (track.description.isNotBlank()) Text(track.description, color = drumText, style = MaterialTheme.typography.bodyMedium)
        }
    }
}

@Composable
private fun NotesLink(uriHandler: UriHandler, url: String) {
    // Opening is handed to the platform URI handler, so the notes open outside this screen.
    OutlinedButton(onClick = { uriHandler.openUri(url) }) { Text("Открыть ноты", color = drumBlue) }
}

@Composable
private fun TipsList(tips: List<String>) {
    Column {
        Text("Советы", color = drumTeal, style = MaterialTheme.typography.titleSmall)
        // Each tip becomes its own bulleted line, in list order.
        for (tip in tips) Text("• $tip", color = drumText, modifier = Modifier.padding(vertical = 3.dp))
    }
}

/** Ссылка на источник, когда она есть. */
@Composable
private fun Footer(track: DrumlessDetail, uriHandler: UriHandler) {
    Column {
        // Copied into a local val so the null check also covers the lambda below, which opens the
        // same non-null value.
        val source = track.sourceUrl
        if (!source.isNullOrBlank()) {
            TextButton(onClick = { uriHandler.openUri(source) }) { Text("Источник", color = drumBlue) }
        }
        // Extra space after the last item keeps the source link from ending flush with the bottom
        // edge when the list is scrolled to the end.
        Spacer(Modifier.height(80.dp))
    }
}
