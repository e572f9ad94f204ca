/*
 * Shows one lesson as a screen. A view model keyed by kind and lesson id supplies the loading,
 * error or lesson state, and the scaffold shows a spinner, an error with a retry button, or the
 * lesson content. LessonContent checks the Offline registry and the files on disk to choose local
 * or remote media. It builds one audio state and stacks the lesson as cards in a lazy column. The
 * focusAudio flag changes the title and moves the audio player to a bordered card at the top, and
 * VideoSection picks the local player or the VK embed.
 */
package com.ixvinix.app.ui

import android.net.Uri
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.BarChart
import androidx.compose.material.icons.filled.Lightbulb
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.lifecycle.viewmodel.compose.viewModel
import com.ixvinix.app.data.LessonDetail
import com.ixvinix.app.data.Offline
import java.io.File

/**
 * Экран урока: видео (локальный файл или VK-плеер), нотная запись, аудио,
 * пошаговые задания и полезные советы.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LessonDetailScreen(
    kind: String,
    lessonId: Int,
    focusAudio: Boolean = false,
    onBack: () -> Unit,
) {
    // The key holds both kind and lessonId, so each lesson gets its own view model in the owner's
    // store. With a constant key, opening a second lesson under the same owner would reuse the
    // first model, because the initializer runs only when no model exists for that key.
    val vm: LessonDetailViewModel = viewModel(
        key = "detail-$kind-$lessonId",
        factory = viewModelFactory { initializer { LessonDetailViewModel(kind, lessonId) } },
    )
    val state = vm.state
    val uriHandler = LocalUriHandler.current

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(if (focusAudio) "Аудио-разбор" else "Урок") },
                navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.Filled.ArrowBack, contentDescription = "Назад") } },
                actions = {
                    state.lesson?.let { l ->
                        Text("👁 ${formatViews(l.views)}", color = drumMuted, style = MaterialTheme.typography.labelMedium, modifier = Modifier.padding(end = 12.dp))
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = drumBg),
            )
        },
        containerColor = drumBg,
    ) { padding ->
        when {
            // The branches are checked in order: loading wins over error, and error wins over a
            // loaded lesson. If none holds, the scaffold body stays empty.
            state.loading -> Box(Modifier.padding(padding).fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator(color = drumOrange) }
            state.error != null -> Box(Modifier.padding(padding).fillMaxSize().padding(24.dp), contentAlignment = Alignment.Center) {
                // Retry calls the view model's load and stays on this screen, so a new state can
                // replace the error in place.
                Column(horizontalAlignment = Alignment.CenterHorizontally) { Text(state.error, color = drumMuted); Spacer(Modifier.height(12.dp)); Button(onClick = vm::load) { Text("Повторить") } }
            }
            state.lesson != null -> LessonContent(state.lesson, padding, uriHandler, focusAudio)
        }
    }
}

@Composable
private fun LessonContent(lesson: LessonDetail, padding: PaddingValues, uriHandler: androidx.compose.ui.platform.UriHandler, focusAudio: Boolean) {
    // Collecting the registry as state recomposes this content when items are added or removed, so
    // the offline badges and the chosen sources follow downloads without reopening the screen.
    val offItems by Offline.items.collectAsState()
    val videoFile = Offline.file("video", lesson.kind, lesson.id)
    val audioFile = Offline.file("audio", lesson.kind, lesson.id)
    // Media counts as local only when a registry entry matches kind, id and type and the file also
    // exists. For example, an entry whose file was deleted gives false, and the screen falls back
    // to the remote embed.
    val hasLocalVideo = offItems.any { it.kind == lesson.kind && it.id == lesson.id && it.type == "video" } && videoFile.exists()
    val hasLocalAudio = offItems.any { it.kind == lesson.kind && it.id == lesson.id && it.type == "audio" } && audioFile.exists()
    // When local audio exists, the player gets the file's URI as a string; otherwise it gets
    // lesson.mp3.
    val audioSource = if (hasLocalAudio) Uri.fromFile(audioFile).toString() else lesson.mp3
    // One audio state serves the screen. Exactly one of the two AudioPlayer slots below is
    // emitted, chosen by focusAudio, and that slot receives this state.
    val audio = rememberAudioState(audioSource)

    LazyColumn(
        modifier = Modifier.padding(padding).fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        item {
            Column {
                Text(lesson.title, style = MaterialTheme.typography.titleLarge, color = drumAmber)
                // One downloaded medium is enough to show the badge, so a lesson with only audio
                // saved still reads as downloaded.
                if (hasLocalVideo || hasLocalAudio) {
                    Spacer(Modifier.height(6.dp))
                    Text("Скачано · в Библиотеке", color = drumGreen, style = MaterialTheme.typography.labelMedium)
                }
            }
        }

        // This card and the plain player item further down are mutually exclusive. With focusAudio
        // true the player sits right under the title with an amber border; otherwise it comes
        // after the sheet section.
        if (focusAudio) item {
            Card(colors = CardDefaults.cardColors(containerColor = drumSurface), shape = RoundedCornerShape(16.dp), modifier = Modifier.border(1.dp, drumAmber, RoundedCornerShape(16.dp))) {
                Column(Modifier.padding(8.dp)) {
                    AudioPlayer(audio)
                    if (hasLocalAudio) Text("Аудио сохранено на телефоне и играет без интернета.", modifier = Modifier.padding(8.dp), color = drumMuted, style = MaterialTheme.typography.labelMedium)
                }
            }
        }

        // A local video alone is enough to show the section, even when the lesson has no embed, so
        // downloaded videos still play.
        if (!lesson.videoEmbed.isNullOrBlank() || hasLocalVideo) item {
            VideoSection(lesson, videoFile, hasLocalVideo)
        }
        // LessonDetailItem(lesson) is invoked as a function with this lazy item scope as its
        // receiver.
        item { LessonDetailItem(lesson)(this) }

        item {
            Card(colors = CardDefaults.cardColors(containerColor = drumSurface), shape = RoundedCornerShape(14.dp)) {
                Column(Modifier.padding(14.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Filled.BarChart, contentDescription = null, tint = drumBlue)
                        Spacer(Modifier.width(6.dp))
                        Text("Статистика урока", color = drumBlue, style = MaterialTheme.typography.titleSmall)
                    }
                    Spacer(Modifier.height(6.dp))
                    Text(
                        "👁 ${formatViews(lesson.views)} просмотров",
                        color = drumText, style = MaterialTheme.typography.bodyMedium,
                    )
                    Text("Часть курса мастерства: ${lesson.title}", color = drumMuted, style = MaterialTheme.typography.labelMedium)
                }
            }
        }

        // The sheet area is clamped between 260 and 480 dp high on a white background. A blank or
        // null sheet omits the whole item, hint included.
        if (!lesson.sheet.isNullOrBlank()) item {
            Column {
                SectionTitle("Нотная запись (sheet)")
                Text("Открывается растягиванием двумя пальцами.", color = drumMuted, style = MaterialTheme.typography.labelMedium)
                Spacer(Modifier.height(8.dp))
                Box(Modifier.fillMaxWidth().heightIn(min = 260.dp, max = 480.dp).clip(RoundedCornerShape(12.dp)).background(Color.White)) {
                    SheetView(lesson.sheet)
                }
            }
        }

        if (!focusAudio) item {
            Column {
                AudioPlayer(audio)
                if (hasLocalAudio) Text("Аудио сохранено на телефоне и играет без интернета.", modifier = Modifier.padding(8.dp), color = drumMuted, style = MaterialTheme.typography.labelMedium)
            }
        }

        item {
            Column {
                // Only the kind value "chords" switches the heading; every other kind gets the
                // generic step heading.
                SectionTitle(if (lesson.kind == "chords") "Шаги с аккордами" else "Пошаговые задания")
                lesson.tips.forEachIndexed { i, tip ->
                    Spacer(Modifier.height(10.dp))
                    Card(colors = CardDefaults.cardColors(containerColor = drumSurface), shape = RoundedCornerShape(14.dp)) {
                        Row(Modifier.padding(14.dp)) {
                            Box(Modifier.size(26.dp).clip(RoundedCornerShape(8.dp)).background(drumOrange), contentAlignment = Alignment.Center) {
                                // The badge numbers are 1-based: index 0 shows "1".
                                Text("${i + 1}", color = Color.Black, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelLarge)
                            }
                            Spacer(Modifier.width(10.dp))
                            Text(tip, color = drumText, style = MaterialTheme.typography.bodyMedium)
                        }
                    }
                }
            }
        }

        // The same tips list drives both the numbered steps above and this bullet card. With no
        // tips, the steps section still shows its heading, but this card is left out entirely.
        if (lesson.tips.isNotEmpty()) item {
            Column {
                Spacer(Modifier.height(6.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Filled.Lightbulb, contentDescription = null, tint = drumTeal, modifier = Modifier.size(18.dp))
                    Spacer(Modifier.width(6.dp)); Text("Полезные советы", color = drumTeal, style = MaterialTheme.typography.titleSmall)
                }
                Spacer(Modifier.height(10.dp))
                Card(colors = CardDefaults.cardColors(containerColor = drumSurface), shape = RoundedCornerShape(14.dp), border = BorderStroke(1.dp, drumTeal.copy(alpha = 0.5f))) {
                    Column(Modifier.padding(14.dp)) {
                        for (t in lesson.tips) Text("• $t", color = drumText, modifier = Modifier.padding(vertical = 3.dp))
                    }
                }
            }
        }
        item {
            Column {
                Text(lesson.gift, color = drumMuted, style = MaterialTheme.typography.labelMedium)
                // The list ends with 80 dp of blank space after the gift text.
                Spacer(Modifier.height(80.dp))
            }
        }
    }
}

// Видео: либо локальный файл, либо VK-плеер
@Composable
private fun VideoSection(lesson: LessonDetail, videoFile: File, hasLocalVideo: Boolean) {
    Column {
        Row(verticalAlignment = Alignment.CenterVertically) {
            SectionTitle("Видеоразбор")
            // The offline tag follows the same hasLocalVideo flag that picks the player, so the
            // label and the source always agree.
            if (hasLocalVideo) { Spacer(Modifier.width(8.dp)); Text("офлайн", color = drumGreen, style = MaterialTheme.typography.labelMedium) }
        }
        Spacer(Modifier.height(8.dp))
        // 16 / 9f is a Float division, about 1.78, so the box height is the width divided by that.
        // A 360 dp wide screen gives a box about 202 dp high.
        Box(Modifier.fillMaxWidth().aspectRatio(16 / 9f).clip(RoundedCornerShape(16.dp)).background(Color.Black)) {
            // The caller emits this section only when the embed is non-blank or a local file
            // exists, so the VK branch is reached with a non-blank embed.
            if (hasLocalVideo) LocalVideoPlayer(videoFile, Modifier.fillMaxSize())
            else VkVideoPlayer(lesson.videoEmbed ?: "", Modifier.fillMaxSize())
        }
        Spacer(Modifier.height(6.dp))
        // The hint follows the same flag: offline playback text for a local file, or player
        // controls and a download prompt for the embed.
        Text(
            if (hasLocalVideo) "Видео сохранено на телефоне и играется без интернета."
            else "Нажмите ▶ в плеере. Полноэкранный режим — кнопка в правом нижнем углу плеера. Чтобы смотреть без сети, скачайте видео ниже.",
            color = drumMuted, style = MaterialTheme.typography.labelMedium,
        )
    }
}

@Composable
internal fun SectionTitle(text: String) {
    Text(text, color = drumAmber, style = MaterialTheme.typography.titleMedium)
}

/**
 * "%,d" groups digits with the default locale's separator, and commas are then turned into spaces.
 * For example, 1234567 becomes "1,234,567" and then "1 234 567". Where the locale groups with
 * another character, the replace has no effect.
 */
private fun formatViews(views: Int): String =
    "%,d".format(views).replace(',', ' ')
