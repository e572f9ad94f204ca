/*
 * Lesson screen state: starts loading, then holds either a lesson or an error.
 */
package com.ixvinix.app.ui

import com.ixvinix.app.data.LessonDetail

data class DetailUiState(
    val loading: Boolean = true,
    val lesson: LessonDetail? = null,
    val error: String? = null,
)
