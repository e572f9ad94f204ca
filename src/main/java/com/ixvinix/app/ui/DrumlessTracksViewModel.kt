/*
 * Fetches drumless track pages of twenty, optionally filtered by group, into Compose-observable
 * state, starting with page 1 on creation.
 */
package com.ixvinix.app.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixvinix.app.data.Api
import kotlinx.coroutines.launch

class DrumlessTracksViewModel(private val groupId: Int?) : ViewModel() {
    var state by mutableStateOf(DrumlessTracksUiState())
        private set

    init { load(1) }

    /**
     * Does nothing until a page has loaded, or when the page reports no neighbour in that
     * direction.
     */
    fun nextPage() { state.page?.let { if (it.hasNext) load(it.page + 1) } }
    fun prevPage() { state.page?.let { if (it.hasPrev) load(it.page - 1) } }
    fun retry() = load(state.page?.page ?: 1)

    private fun load(page: Int) {
        viewModelScope.launch {
            // Keeps the previous page visible while loading; on failure that page stays alongside
            // the error.
            state = state.copy(loading = true, error = null)
            runCatching { Api.drumlessTracks(page, 20, groupId) }
                .onSuccess { state = DrumlessTracksUiState(loading = false, page = it) }
                .onFailure { state = state.copy(loading = false, error = it.message ?: "Не удалось загрузить") }
        }
    }
}
