/*
 * Immutable snapshot of the lesson list screen, starting in loading with nothing fetched.
 */
package com.ixvinix.app.ui

import com.ixvinix.app.data.CatalogPage

data class ListUiState(
    val loading: Boolean = true,
    val page: CatalogPage? = null,
    val level: String? = null,
    val error: String? = null,
)
