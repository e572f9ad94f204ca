package com.ixvinix.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only page is required; missing fields default to a single empty page sized 20.
 */
@Serializable
data class DrumlessTrackPage(
    val page: Int,
    @SerialName("page_size") val pageSize: Int = 20,
    val total: Int = 0,
    @SerialName("total_pages") val totalPages: Int = 1,
    @SerialName("has_prev") val hasPrev: Boolean = false,
    @SerialName("has_next") val hasNext: Boolean = false,
    val items: List<DrumlessTrack> = emptyList()
)
