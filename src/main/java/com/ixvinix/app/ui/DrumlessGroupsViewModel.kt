/*
 * Drives a paged list of drumless groups, filtered by search text and by letter. Every action goes
 * through load, which calls the API in viewModelScope and writes the result into one Compose state
 * object. Typing is debounced: each search waits 350 ms, and a newer search cancels one still
 * waiting.
 */
package com.ixvinix.app.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixvinix.app.data.Api
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class DrumlessGroupsViewModel : ViewModel() {
    var state by mutableStateOf(DrumlessGroupsUiState())
        private set
    /**
     * Holds only the pending debounce job. Once the delay ends, load runs as its own coroutine,
     * and this job no longer controls it.
     */
    private var request: Job? = null

    init {
        load(page = 1, query = "", letter = null)
    }

    fun search(query: String) {
        // The query is saved at once, so the field echoes typing before any request runs.
        state = state.copy(query = query)
        request?.cancel()
        request = viewModelScope.launch {
            delay(350)
            load(1, query, state.letter)
        }
    }

    fun selectLetter(letter: String?) {
        // Choosing the same letter again, including null twice, does not reload.
        if (state.letter == letter) return
        load(1, state.query, letter)
    }

    fun nextPage() {
        // Before the first page arrives, paging does nothing.
        val page = state.page ?: return
        if (page.hasNext) load(page.page + 1, state.query, state.letter)
    }

    fun prevPage() {
        val page = state.page ?: return
        if (page.hasPrev) load(page.page - 1, state.query, state.letter)
    }

    fun retry() {
        // Retry reloads the page number held in state, or page 1 if no page has loaded yet.
        load(state.page?.page ?: 1, state.query, state.letter)
    }

    private fun load(page: Int, query: String, letter: String?) {
        viewModelScope.launch {
            state = state.copy(loading = true, letter = letter, error = null)
            // On failure the previous page is kept, so retry reloads its number. The field keeps
            // the text typed while this load ran.
            runCatching { Api.drumlessGroups(page, pageSize = 30, query = query, letter = letter) }
                .onSuccess { state = DrumlessGroupsUiState(loading = false, page = it, query = state.query, letter = letter) }
                .onFailure { state = state.copy(loading = false, error = it.message ?: "Не удалось загрузить") }
        }
    }
}
