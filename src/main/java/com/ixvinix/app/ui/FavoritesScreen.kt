/*
 * Shows the saved favorites from the shared Favorites store as a list, sorted by descending
 * addedAt, with an empty-state message when nothing is saved. FavoritesScreen collects
 * Favorites.items, re-sorts the list on each recomposition, and passes that one sorted list to
 * both the title and one FavoriteRow per entry. Tapping a card hands the item to the caller's
 * onOpen. The delete button calls Favorites.remove directly, so a row only disappears once the
 * store emits a list without it.
 */
package com.ixvinix.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ixvinix.app.data.FavoriteItem
import com.ixvinix.app.data.Favorites

/** Метка раздела для элемента избранного. */
fun kindLabel(kind: String): String = when (kind) {
    "drumless" -> "Минусовка"
    "beats" -> "Ритм"
    "fills" -> "Заполнение"
    else -> kind
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FavoritesScreen(onBack: () -> Unit, onOpen: (FavoriteItem) -> Unit) {
    // Collecting the store's state makes the screen recompose on every change, including a delete
    // made from one of its own rows.
    val items by Favorites.items.collectAsState()
    // The largest addedAt comes first, and the stable sort keeps entries with equal addedAt in
    // store order; nothing is remembered, so this re-runs on each recomposition.
    val sorted = items.sortedByDescending { it.addedAt }

    Scaffold(
        containerColor = drumBg,
        topBar = {
            TopAppBar(
                title = { FavoritesTitle(sorted) },
                navigationIcon = { BackNavigationIcon(onBack) },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = drumBg)
            )
        }
    ) { p ->
        if (sorted.isEmpty()) {
            // padding(p) keeps the message below the top bar, and the extra 24.dp keeps the
            // centered text away from the screen edges.
            Box(
                Modifier.padding(p).fillMaxSize().padding(24.dp),
                contentAlignment = Alignment.Center
            ) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text("Пока пусто", style = MaterialTheme.typography.titleMedium)
                    Spacer(Modifier.height(6.dp))
                    Text(
                        "Нажимайте сердечко у уроков и минусовок — они появятся здесь.",
                        color = drumMuted,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
            }
        } else {
            LazyColumn(
                Modifier.padding(p).fillMaxSize(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // The key joins kind and id, so kind "beats" and id 7 give "beats-7" and the same
                // id may appear under different kinds; Compose requires unique keys, so two
                // entries sharing both kind and id would fail here.
                items(sorted, key = { "${it.kind}-${it.id}" }) { item ->
                    FavoriteRow(item, onOpen)
                }
            }
        }
    }
}

@Composable
private fun FavoritesTitle(sorted: List<FavoriteItem>) {
    // The count is shown only when the list is non-empty, so three items give "Избранное · 3" and
    // zero items give just "Избранное".
    Text(if (sorted.isEmpty()) "Избранное" else "Избранное · ${sorted.size}")
}

@Composable
private fun FavoriteRow(item: FavoriteItem, onOpen: (FavoriteItem) -> Unit) {
    Card(
        onClick = { onOpen(item) },
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(containerColor = drumSurface),
    ) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Thumbnail(item.image)
            Spacer(Modifier.width(12.dp))
            // weight(1f) gives the text the width left over after the thumbnail and button, which
            // keeps the delete button at the row's end.
            Column(Modifier.weight(1f)) {
                // kindLabel maps the three known kinds to labels and shows any other kind string
                // unchanged.
                Text(kindLabel(item.kind), color = drumMuted, style = MaterialTheme.typography.labelMedium)
                Text(item.title, color = drumText, style = MaterialTheme.typography.titleMedium)
                // A blank subtitle adds no line, so the card doesn't reserve empty space.
                if (item.subtitle.isNotBlank()) Text(item.subtitle, color = drumMuted, style = MaterialTheme.typography.bodyMedium)
            }
            // The inner IconButton consumes its own click, so deleting doesn't also fire the
            // card's onOpen.
            IconButton(onClick = { Favorites.remove(item.kind, item.id) }) {
                Icon(Icons.Filled.Delete, contentDescription = "Убрать из избранного", tint = drumRed)
            }
        }
    }
}
