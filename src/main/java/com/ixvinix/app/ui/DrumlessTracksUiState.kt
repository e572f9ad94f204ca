/*
 * Screen state for the drumless track list: loading flag, page and error.
 */
package com.ixvinix.app.ui

import com.ixvinix.app.data.DrumlessTrackPage

data class DrumlessTracksUiState(
    val loading: Boolean = true,
    val page: DrumlessTrackPage? = null,
    val error: String? = null,
)
