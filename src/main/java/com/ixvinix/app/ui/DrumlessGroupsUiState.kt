/*
 * State of a paged, searchable group list with an optional letter filter.
 */
package com.ixvinix.app.ui

import com.ixvinix.app.data.DrumlessGroupPage

data class DrumlessGroupsUiState(
    val loading: Boolean = true,
    val page: DrumlessGroupPage? = null,
    val query: String = "",
    val letter: String? = null,
    val error: String? = null,
)
