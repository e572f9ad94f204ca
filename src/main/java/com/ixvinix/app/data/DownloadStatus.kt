/*
 * Describes a download as one of four states, where a running download's progress may be null.
 */
package com.ixvinix.app.data

/** State of a download. */
sealed interface DownloadStatus {
    data object Idle : DownloadStatus
    data class Running(val progress: Float?) : DownloadStatus
    data object Done : DownloadStatus
    data class Failed(val message: String) : DownloadStatus
}
