/*
 * Serializable group record; song count and cover fall back to defaults when absent.
 */
package com.ixvinix.app.data

import kotlinx.serialization.Serializable

@Serializable
data class DrumlessGroup(
    val id: Int,
    val name: String,
    val songs: Int = 0,
    val image: String? = null  // 封面 URL
)
