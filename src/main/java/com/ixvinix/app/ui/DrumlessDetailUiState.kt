/*
 * Drumless track screen state: starts loading, then holds a track or an error.
 */
package com.ixvinix.app.ui

import com.ixvinix.app.data.DrumlessDetail

data class DrumlessDetailUiState(
    val loading: Boolean = true,
    val track: DrumlessDetail? = null,
    val error: String? = null,
)
