/*
 * Serializable record of one saved entry, identified by kind and id.
 */
package com.ixvinix.app.data

import kotlinx.serialization.Serializable

@Serializable
data class FavoriteItem(
    val kind: String,
    val id: Int,
    val title: String,
    val subtitle: String = "",
    val image: String? = null,
    val addedAt: Long = 0L,
)
