package com.ixvinix.app.data

import kotlinx.serialization.Serializable

/**
 * The app-update manifest.
 */
@Serializable
data class VersionInfo(
    val versionName: String = "",
    val versionCode: Int = 0,
    val releasedAt: String = "",
    val changelog: String = "",
    val apkUrl: String = "",
    val mirrorApkUrl: String = "",
)
