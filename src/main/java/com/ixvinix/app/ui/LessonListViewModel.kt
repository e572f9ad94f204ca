/*
 * Pages through the lesson catalog for one kind, optionally filtered by level, and exposes the
 * result as Compose state. Every navigation method goes through load, which records the requested
 * level immediately. On success load replaces the whole state with the new page; on failure it
 * keeps the previous page and adds an error.
 */
package com.ixvinix.app.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixvinix.app.data.Api
import kotlinx.coroutines.launch

class LessonListViewModel(private val kind: String) : ViewModel() {

    var state by mutableStateOf(ListUiState())
        private set

    init { load(page = 1, level = null) }

    fun selectLevel(level: String?) {
        // Picking the level that is already selected does nothing; a new level restarts at page 1.
        if (state.level == level) return
        load(page = 1, level = level)
    }

    fun nextPage() {
        // Paging is ignored until a first page has loaded.
        val current = state.page ?: return
        if (current.hasNext) load(page = current.page + 1, level = state.level)
    }

    fun prevPage() {
        val current = state.page ?: return
        if (current.hasPrev) load(page = current.page - 1, level = state.level)
    }

    /**
     * Reloads the current page, or page 1 if nothing has loaded yet.
     */
    fun retry() = load(page = state.page?.page ?: 1, level = state.level)

    private fun load(page: Int, level: String?) {
        viewModelScope.launch {
            state = state.copy(loading = true, level = level, error = null)
            runCatching { Api.catalog(kind, page, PAGE_SIZE, level) }
                .onSuccess { state = ListUiState(loading = false, page = it, level = level) }
                .onFailure { state = state.copy(loading = false, error = it.message ?: "Не удалось загрузить уроки") }
        }
    }

    companion object {
        const val PAGE_SIZE = 12
    }
}
