/*
 * Holds one lesson's summary as an immutable value that kotlinx.serialization can encode and
 * decode.
 */
package com.ixvinix.app.data

import kotlinx.serialization.Serializable

/**
 * Only id, kind and title lack defaults, so input that omits any other field still decodes, using
 * the default value.
 */
@Serializable
data class LessonPreview(
    val id: Int,
    val kind: String,
    val title: String,
    val image: String? = null,
    val levels: List<LevelInfo> = emptyList(),
    val views: Int = 0,
    val subtitle: String = "",
    val description: String = "",
    val hasVideo: Boolean = false,
    val hasSheet: Boolean = false,
    val hasMp3: Boolean = false
)
