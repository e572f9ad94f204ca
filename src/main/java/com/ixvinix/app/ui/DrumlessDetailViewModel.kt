/*
 * Loads one drumless track by its id as soon as the view model is created and exposes the result
 * as Compose state. Calling load again retries the request.
 */
package com.ixvinix.app.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixvinix.app.data.Api
import kotlinx.coroutines.launch

class DrumlessDetailViewModel(private val trackId: Int) : ViewModel() {
    var state by mutableStateOf(DrumlessDetailUiState())
        private set

    init {
        load()
    }

    fun load() {
        viewModelScope.launch {
            // The copy keeps any earlier track visible while reloading. Both outcomes below build
            // a fresh state, so a failure drops that track.
            state = state.copy(loading = true, error = null)
            runCatching { Api.drumlessTrack(trackId) }
                .onSuccess { state = DrumlessDetailUiState(loading = false, track = it) }
                .onFailure { state = DrumlessDetailUiState(loading = false, error = it.message ?: "Не удалось загрузить") }
        }
    }
}
