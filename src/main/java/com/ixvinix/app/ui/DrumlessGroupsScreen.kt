package com.ixvinix.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

/** Первые буквы названий групп: латиница, затем кириллица. */
private val LETTERS = ('A'..'Z').map(Char::toString) + ('А'..'Я').map(Char::toString)

/** Минусовки: группы с поиском по названию и по первой букве. */
@Composable
fun DrumlessGroupsScreen(onBack: () -> Unit, onOpenGroup: (Int, String) -> Unit) {
    val vm = viewModel<DrumlessGroupsViewModel>()
    val s = vm.state
    ListScreen("Минусовки", onBack) {
        item {
            OutlinedTextField(
                value = s.query,
                onValueChange = vm::search,
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
                label = { Text("Поиск группы") },
            )
        }
        item {
            LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                item { FilterChip(selected = s.letter == null, onClick = { vm.selectLetter(null) }, label = { Text("Все") }) }
                items(LETTERS) { letter ->
                    FilterChip(selected = s.letter == letter, onClick = { vm.selectLetter(letter) }, label = { Text(letter) })
                }
            }
        }
        if (s.loading || s.error != null) item { LoadState(s.loading, s.error, vm::retry) }
        s.page?.let { page ->
            items(page.items, key = { it.id }) { group ->
                Card(
                    onClick = { onOpenGroup(group.id, group.name) },
                    shape = RoundedCornerShape(14.dp),
                    colors = CardDefaults.cardColors(containerColor = drumSurface),
                ) {
                    Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                        Thumbnail(group.image)
                        Spacer(Modifier.width(12.dp))
                        Column {
                            Text(group.name, color = drumText, style = MaterialTheme.typography.titleMedium)
                            Text("${group.songs} песен", color = drumMuted, style = MaterialTheme.typography.labelMedium)
                        }
                    }
                }
            }
            item {
                PagerBar(page.page, page.totalPages, page.total, page.hasPrev, page.hasNext, vm::prevPage, vm::nextPage, unit = "групп")
            }
        }
    }
}
