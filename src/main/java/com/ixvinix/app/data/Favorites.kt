/*
 * Keeps favorites in memory as a state flow and mirrors them to a JSON file in app storage. init
 * must run before toggle or remove, because save writes to the file that init sets. Loading falls
 * back to an empty list if the file is absent or cannot be read or parsed. Each change replaces
 * the whole list and then rewrites the file.
 */
package com.ixvinix.app.data

import android.content.Context
import java.io.File
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/** Избранное (JSON-файл в files dir). */
object Favorites {
    private val json = Json {
        prettyPrint = true
        // Keys in the stored file that FavoriteItem lacks are skipped instead of failing the load.
        ignoreUnknownKeys = true
    }

    private lateinit var file: File
    val items = MutableStateFlow<List<FavoriteItem>>(emptyList())

    fun init(context: Context) {
        file = File(context.filesDir, "favorites.json")
        items.value = runCatching {
            if (file.exists())
                json.decodeFromString(
                    ListSerializer(FavoriteItem.serializer()),
                    file.readText()
                )
            else emptyList()
        }.getOrDefault(emptyList())
    }

    fun isFavorite(kind: String, id: Int) =
        items.value.any { it.kind == kind && it.id == id }

    fun toggle(
        kind: String,
        id: Int,
        title: String,
        subtitle: String = "",
        image: String? = null,
    ) {
        val current = items.value
        items.value =
            if (current.any { it.kind == kind && it.id == id }) {
                current.filterNot { it.kind == kind && it.id == id }
            } else {
                current + FavoriteItem(
                    kind = kind,
                    id = id,
                    title = title,
                    subtitle = subtitle,
                    image = image,
                    addedAt = System.currentTimeMillis(),
                )
            }
        save()
    }

    fun remove(kind: String, id: Int) {
        items.value = items.value.filterNot { it.kind == kind && it.id == id }
        save()
    }

    private fun save() {
        // Write errors are discarded, so the in-memory list can differ from the file after a
        // failure.
        runCatching {
            file.writeText(
                json.encodeToString(
                    ListSerializer(FavoriteItem.serializer()),
                    items.value
                )
            )
        }
    }
}
