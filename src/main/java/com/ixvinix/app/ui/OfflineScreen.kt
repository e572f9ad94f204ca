package com.ixvinix.app.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ixvinix.app.data.Offline
import com.ixvinix.app.data.OfflineItem

/** Скачанные файлы: общий размер, строка на файл, удаление. */
@Composable
fun OfflineScreen(onBack: () -> Unit, onOpenItem: (OfflineItem) -> Unit) {
    val items by Offline.items.collectAsState()
    ListScreen("Скачанные уроки", onBack) {
        item { OfflineSize() }
        items(items, key = { Offline.key(it.type, it.kind, it.id) }) { item ->
            Card(
                onClick = { onOpenItem(item) },
                shape = RoundedCornerShape(14.dp),
                colors = CardDefaults.cardColors(containerColor = drumSurface),
            ) {
                Row(Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text(
                            "${kindLabel(item.kind)} · ${if (item.type == Offline.AUDIO) "аудио" else "видео"}",
                            color = drumMuted, style = MaterialTheme.typography.labelMedium,
                        )
                        Text(item.title, color = drumText, style = MaterialTheme.typography.titleMedium)
                        Text(formatSize(item.size), color = drumMuted, style = MaterialTheme.typography.labelMedium)
                    }
                    IconButton(onClick = { Offline.remove(item) }) {
                        Icon(Icons.Filled.Delete, contentDescription = "Удалить", tint = drumRed)
                    }
                }
            }
        }
    }
}
