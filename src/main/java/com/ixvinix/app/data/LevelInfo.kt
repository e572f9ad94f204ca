/*
 * Serializable level record with a key and label; color and count have defaults, and count starts
 * at zero.
 */
package com.ixvinix.app.data

import kotlinx.serialization.Serializable

@Serializable
data class LevelInfo(
    val key: String,
    val label: String,
    val color: String = "#FF9800",
    val count: Int = 0
)
