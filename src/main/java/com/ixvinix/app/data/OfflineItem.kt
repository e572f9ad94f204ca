package com.ixvinix.app.data

import kotlinx.serialization.Serializable

/**
 * One item recorded in the offline index.
 */
@Serializable
data class OfflineItem(
    val kind: String,
    val id: Int,
    val type: String,
    val title: String,
    val size: Long = 0,
    val addedAt: Long = 0,
)
