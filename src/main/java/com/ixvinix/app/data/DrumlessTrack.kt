/*
 * Holds one track's data as an immutable value that kotlinx.serialization can encode and decode.
 */
package com.ixvinix.app.data

import kotlinx.serialization.Serializable

/**
 * Decoding requires id, title and group; other fields fall back to their defaults when absent.
 */
@Serializable
data class DrumlessTrack(
    val id: Int,
    val kind: String = "drumless",
    val title: String,
    val group: String,
    val groupId: Int = 0,
    val subtitle: String = "",
    val image: String? = null,
    val mp3: String? = null,
    val hasNotes: Boolean = false,
    val views: Int = 0,
    val description: String = "",
)
