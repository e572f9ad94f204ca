/*
 * Renders a rounded card, as one lazy-list item, that offers offline downloads for a single
 * lesson. The instance keeps the LessonDetail, and calling it inside a LazyItemScope emits a
 * section title, an explanatory line and up to two DownloadRow entries. Each row gets a URL that
 * Api builds from the lesson's kind and id.
 */
package com.ixvinix.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.ixvinix.app.data.Api
import com.ixvinix.app.data.LessonDetail

/**
 * Карточка "Доступно офлайн" с кнопками скачивания видео и минусовки.
 */
class LessonDetailItem(
    private val lesson: LessonDetail,
) {
    /**
     * The LazyItemScope is only entered through with so the body runs as that item's content, and
     * none of its members are used here.
     */
    @Composable
    operator fun invoke(item: LazyItemScope) = with(item) {
        Card(
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = drumSurface),
        ) {
            Column(
                modifier = Modifier.padding(16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                SectionTitle("Доступно офлайн")
                // A smaller gap separates the title from its description, and a larger one at 47
                // sets the rows apart.
                Spacer(Modifier.height(4.dp))
                Text(
                    "Скачайте видео и минусовку — они останутся на телефоне и будут работать без интернета.",
                    color = drumMuted,
                    style = MaterialTheme.typography.labelMedium,
                )
                Spacer(Modifier.height(8.dp))
                // Each row depends only on its own flag, so with both flags false the card shows
                // just the title and text, and with both true the video row comes first.
                if (lesson.hasVideo) {
                    DownloadRow(
                        type = "video",
                        kind = lesson.kind,
                        id = lesson.id,
                        title = lesson.title,
                        url = Api.videoUrl(lesson.kind, lesson.id),
                        label = "Видеоразбор",
                        hint = "MP4 · ~5–15 МБ",
                    )
                }
                if (lesson.hasMp3) {
                    // Passes the same kind and id as the video row and differs only in type,
                    // url, label and hint.
                    DownloadRow(
                        type = "audio",
                        kind = lesson.kind,
                        id = lesson.id,
                        title = lesson.title,
                        url = Api.audioUrl(lesson.kind, lesson.id),
                        label = "Минусовка",
                        hint = "MP3 · ~1–2 МБ",
                    )
                }
            }
        }
    }
}
