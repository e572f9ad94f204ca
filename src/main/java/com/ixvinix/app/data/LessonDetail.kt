package com.ixvinix.app.data

import kotlinx.serialization.Serializable

/** Полные данные урока (детальная страница): мета + медиа + материалы + советы. */
@Serializable
data class LessonDetail(
    val id: Int,
    val kind: String,
    val title: String,
    val image: String? = null,
    val levels: List<LevelInfo> = emptyList(),
    val views: Int = 0,
    val subtitle: String = "",
    val description: String = "",
    val hasVideo: Boolean = false,
    val hasSheet: Boolean = false,
    val hasMp3: Boolean = false,
    /** URL встраиваемого плеера видео. */
    val videoEmbed: String? = null,
    /** Ссылка на нотный материал. */
    val sheet: String? = null,
    /** Аудио для прослушивания. */
    val mp3: String? = null,
    /** Ссылка на исходник. */
    val sourceUrl: String? = null,
    /** Полезные советы. */
    val tips: List<String> = emptyList(),
    val gift: String = "",
)
