/*
 * Shows offline-download controls for documents, driven by the Offline object's items and statuses
 * flows. DownloadRow combines whether a document is already stored with its per-key download
 * status to choose the caption, the action button and a progress bar. Button clicks hand off to
 * Offline.download or Offline.remove. OfflineSize sums stored item sizes into a summary line
 * through formatSize.
 */
package com.ixvinix.app.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.ixvinix.app.data.DownloadStatus
import com.ixvinix.app.data.Offline

/** Size in bytes -> human readable ("1.4 МБ"). */
internal fun formatSize(bytes: Long): String = when {
    // Anything from 1024*1024 bytes up is shown in megabytes with one decimal, e.g. 1468006 bytes
    // gives 1.4 МБ.
    bytes >= 1024L * 1024 -> "%.1f МБ".format(bytes / (1024.0 * 1024))
    // Whole kilobytes with no decimals, so 1536 bytes rounds to 2 КБ; anything below 1024 is shown
    // as raw bytes.
    bytes >= 1024L -> "%.0f КБ".format(bytes / 1024.0)
    else -> "$bytes Б"
}

/**
 * Download row for one document: download / retry button,
 * live progress while running, the error message, and a remove button once the
 * file is stored.
 */
@Composable
internal fun DownloadRow(
    type: String,
    kind: String,
    id: Int,
    title: String,
    url: String,
    label: String,
    hint: String,
) {
    val items by Offline.items.collectAsState()
    val statuses by Offline.statuses.collectAsState()
    val key = Offline.key(type, kind, id)
    // Stored state comes from the items list, matching type, kind and id, and is separate from the
    // status map, so a stored file counts as downloaded even when its status is Idle.
    val downloaded = items.any { it.kind == kind && it.id == id && it.type == type }
    // A key with no entry in the status map is treated as Idle.
    val status = statuses[key] ?: DownloadStatus.Idle

    Column(
        Modifier.fillMaxWidth().padding(vertical = 6.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The weight makes the text column take the spare width, pushing the button to the
            // row's end.
            Column(Modifier.weight(1f)) {
                Text(label, style = MaterialTheme.typography.titleMedium, color = drumText)
                Text(
                    when {
                        // A null progress means the size is unknown; otherwise the fraction is
                        // truncated, so 0.429 shows 42%.
                        status is DownloadStatus.Running ->
                            status.progress?.let { "Загрузка ${(it * 100).toInt()}%" } ?: "Готовим файл…"
                        status is DownloadStatus.Failed -> status.message
                        // Done shows the offline caption even before items lists the file.
                        status == DownloadStatus.Done || downloaded -> "Скачано · доступно офлайн"
                        else -> hint
                    },
                    style = MaterialTheme.typography.labelMedium,
                    color = if (status is DownloadStatus.Failed) drumRed else drumMuted,
                )
            }
            Spacer(Modifier.width(10.dp))
            // Downloaded is checked first, so the remove button appears whenever the file is
            // stored, whatever its status.
            when {
                downloaded -> OutlinedButton(onClick = { Offline.remove(type, kind, id) }) {
                    Text("Удалить")
                }
                status is DownloadStatus.Running -> { /* progress shown below */ }
                else -> Button(
                    onClick = { Offline.download(type, kind, id, title, url) },
                    colors = ButtonDefaults.buttonColors(containerColor = drumOrange, contentColor = Color.Black),
                ) {
                    // After a failure the same download call is offered under the retry label.
                    Text(if (status is DownloadStatus.Failed) "Повторить" else "Скачать")
                }
            }
        }
        if (status is DownloadStatus.Running) {
            Spacer(Modifier.height(8.dp))
            // A known fraction gives a determinate bar; a null progress falls back to the
            // indeterminate bar.
            status.progress?.let { progress ->
                LinearProgressIndicator(
                    progress = { progress },
                    modifier = Modifier.fillMaxWidth(),
                    color = drumOrange,
                    trackColor = drumSurfaceHigh,
                )
            } ?: LinearProgressIndicator(
                modifier = Modifier.fillMaxWidth(),
                color = drumOrange,
                trackColor = drumSurfaceHigh,
            )
        }
    }
}

/** Small green badge with the given text. */
@Composable
internal fun DownloadBadge(text: String) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(text, modifier = Modifier.padding(end = 6.dp), color = drumGreen, style = MaterialTheme.typography.labelMedium)
    }
}

/** Total offline storage summary. */
@Composable
internal fun OfflineSize(modifier: Modifier = Modifier) {
    val items by Offline.items.collectAsState()
    val total = items.sumOf { it.size }
    // With no stored items the count and the zero total are replaced by an empty-state message.
    val text = if (items.isEmpty()) {
        "Пока ничего не скачано"
    } else {
        "${items.size} файлов · ${formatSize(total)}"
    }
    Text(text, modifier = modifier, color = drumMuted, style = MaterialTheme.typography.labelMedium)
}
