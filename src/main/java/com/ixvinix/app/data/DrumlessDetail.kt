/*
 * Immutable record of one item's details that kotlinx.serialization can encode and decode.
 */
package com.ixvinix.app.data

import kotlinx.serialization.Serializable

/**
 * Only id, title and group lack defaults, so decoding needs just those keys; missing others become
 * zero, empty, false or null.
 */
@Serializable
data class DrumlessDetail(
    val id: Int,
    val title: String,
    val group: String,
    val groupId: Int = 0,
    val subtitle: String = "",
    val image: String? = null,
    val mp3: String? = null,
    val hasNotes: Boolean = false,
    val views: Int = 0,
    val description: String = "",
    val notesUrl: String? = null,
    val sourceUrl: String? = null,
    val tips: List<String> = emptyList()
)
