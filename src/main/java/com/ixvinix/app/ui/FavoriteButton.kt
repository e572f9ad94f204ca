/*
 * Draws a heart button that toggles an item, keyed by kind and id, in the shared favourites along
 * with its title, subtitle and image. Favourites are collected as Compose state, so the icon
 * redraws when they change.
 */
package com.ixvinix.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.ixvinix.app.data.Favorites

/** Сердечко — переключает позицию в «избранном». */
@Composable
fun FavoriteButton(
    kind: String,
    id: Int,
    title: String,
    subtitle: String = "",
    image: String? = null,
    overlay: Boolean = false,
    modifier: Modifier = Modifier,
) {
    val items by Favorites.items.collectAsState()
    // Both kind and id must match, so equal ids of different kinds stay separate.
    val active = items.any { it.kind == kind && it.id == id }
    IconButton(
        onClick = { Favorites.toggle(kind, id, title, subtitle, image) },
        modifier = modifier.then(if (overlay) Modifier.background(Color.Black.copy(alpha = .45f), RoundedCornerShape(50)) else Modifier),
    ) {
        Icon(
            imageVector = if (active) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder,
            contentDescription = if (active) "Убрать из избранного" else "В избранное",
            tint = if (active) drumRed else if (overlay) Color.White else drumMuted,
        )
    }
}
