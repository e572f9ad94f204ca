/*
 * Models one page of a paged listing for decoding with kotlinx.serialization, with snake_case JSON
 * keys mapped to properties by SerialName.
 */
package com.ixvinix.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only kind and page must be present when decoding; absent fields take their defaults.
 */
@Serializable
data class CatalogPage(
    val kind: String,
    val page: Int,
    @SerialName("page_size") val pageSize: Int = 12,
    val total: Int = 0,
    @SerialName("total_pages") val totalPages: Int = 1,
    @SerialName("has_prev") val hasPrev: Boolean = false,
    @SerialName("has_next") val hasNext: Boolean = false,
    val level: String? = null,
    val levels: List<LevelInfo> = emptyList(),
    val items: List<LessonPreview> = emptyList(),
)
