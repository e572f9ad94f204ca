/*
 * Holds the loading state of one lesson, fetched by kind and id, as Compose state. init starts the
 * first fetch, and load can be called again to retry.
 */
package com.ixvinix.app.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixvinix.app.data.Api
import kotlinx.coroutines.launch

class LessonDetailViewModel(
    private val kind: String,
    private val id: Int,
) : ViewModel() {

    var state by mutableStateOf(DetailUiState())
        private set

    init {
        load()
    }

    fun load() {
        viewModelScope.launch {
            state = state.copy(loading = true, error = null)
            runCatching { Api.lesson(kind, id) }
                .onSuccess { state = DetailUiState(loading = false, lesson = it) }
                .onFailure { state = DetailUiState(loading = false, error = it.message ?: "Не удалось загрузить урок") }
        }
    }
}
