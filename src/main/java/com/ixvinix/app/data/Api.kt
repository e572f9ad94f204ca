/*
 * Fetches JSON from the center's API with OkHttp and decodes it with kotlinx.serialization,
 * falling back to a disk cache. Each request method builds a URL from baseUrl and passes it to
 * getText, which runs on the IO dispatcher, stores every successful body in a file named after the
 * URL hash and, on any failure, returns the last stored body instead. Call init before any
 * request: until then cacheFile returns null, nothing is stored, and every failure throws
 * ApiException.
 */
package com.ixvinix.app.data

import android.content.Context
import android.net.Uri
import com.ixvinix.app.BuildConfig
import java.io.File
import java.security.MessageDigest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import okhttp3.Request

/** Тонкий клиент к API центра. Ответы кэшируются на диск. */
object Api {
    private val client = OkHttpClient.Builder()
    .connectTimeout(20, java.util.concurrent.TimeUnit.SECONDS)
    .readTimeout(30, java.util.concurrent.TimeUnit.SECONDS)
    .build()

    /**
     * The trailing slash is trimmed so that "$baseUrl/api/..." never produces a double slash.
     */
    val baseUrl: String = BuildConfig.API_BASE_URL.trimEnd('/')
    private var cacheDir: File? = null

    /**
     * Keys the models lack are skipped, and invalid values for fields with defaults fall back to
     * those defaults.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        coerceInputValues = true
    }

    fun init(context: Context) {
        cacheDir = File(context.cacheDir, "api").apply { mkdirs() }
    }

    /** Ответ хранится под хешем URL. */
    private fun cacheFile(url: String): File? {
        val dir = cacheDir ?: return null
        // The 64 hex characters of SHA-256 are cut to 32, so different query strings such as
        // page=1 and page=2 get separate files.
        val hash = MessageDigest.getInstance("SHA-256")
            .digest(url.toByteArray())
            .joinToString("") { "%02x".format(it) }
            .take(32)
        return File(dir, "$hash.json")
    }

    private suspend fun getText(url: String): String = withContext(Dispatchers.IO) {
        val cached = cacheFile(url)
        try {
            val request = Request.Builder()
                .url(url)
                .header("User-Agent", "Ixvinix-Android/${BuildConfig.VERSION_NAME}")
                .build()
            client.newCall(request).execute().use { response ->
                val body = response.body?.string().orEmpty()
                // A non-2xx status is thrown inside the try, so it also falls through to the
                // cached body.
                if (!response.isSuccessful) throw ApiException("Сервер вернул ${response.code}")
                cached?.writeText(body)       // сетевой ответ: всегда свежее
                body
            }
        } catch (error: Exception) {
            // Нет сети или сервер недоступен: живём на последнем сохранённом ответе.
            cached?.takeIf { it.exists() }?.readText()?.takeIf { it.isNotBlank() }
                ?: throw ApiException("Нет сети и нет сохранённых данных: ${error.message}")
        }
    }

    /**
     * Being reified, the decoded type is taken from the caller's expected return type.
     */
    private suspend inline fun <reified T> get(url: String): T =
        json.decodeFromString(getText(url))

    suspend fun catalog(kind: String, page: Int, pageSize: Int = 12, level: String? = null): CatalogPage {
        val builder = Uri.parse("$baseUrl/api/catalog").buildUpon()
            .appendQueryParameter("kind", kind)
            .appendQueryParameter("page", page.toString())
            .appendQueryParameter("page_size", pageSize.toString())
        // A null or blank level is omitted, so the server applies its own default.
        if (!level.isNullOrBlank()) builder.appendQueryParameter("level", level)
        return json.decodeFromString(getText(builder.build().toString()))
    }

    suspend fun lesson(kind: String, id: Int): LessonDetail =
        get("$baseUrl/api/lessons/$kind/$id")

    suspend fun version(): VersionInfo =
        get("$baseUrl/api/version")

    /** Поиск по названию или по первой букве. */
    suspend fun drumlessGroups(page: Int, pageSize: Int = 30, query: String? = null, letter: String? = null): DrumlessGroupPage {
        val builder = Uri.parse("$baseUrl/api/drumless/groups").buildUpon()
            .appendQueryParameter("page", page.toString())
            .appendQueryParameter("page_size", pageSize.toString())
        if (!query.isNullOrBlank()) builder.appendQueryParameter("q", query)
        if (!letter.isNullOrBlank()) builder.appendQueryParameter("letter", letter)
        return json.decodeFromString(getText(builder.build().toString()))
    }

    suspend fun drumlessTracks(page: Int, pageSize: Int = 20, groupId: Int? = null, query: String? = null): DrumlessTrackPage {
        val builder = Uri.parse("$baseUrl/api/drumless/tracks").buildUpon()
            .appendQueryParameter("page", page.toString())
            .appendQueryParameter("page_size", pageSize.toString())
        // Only null omits the filter; a groupId of 0 is still sent.
        if (groupId != null) builder.appendQueryParameter("group_id", groupId.toString())
        if (!query.isNullOrBlank()) builder.appendQueryParameter("q", query)
        return json.decodeFromString(getText(builder.build().toString()))
    }

    suspend fun drumlessTrack(id: Int): DrumlessDetail =
        get("$baseUrl/api/drumless/$id")

    /**
     * Only builds the address for a player; no request is made and nothing is cached.
     */
    fun videoUrl(kind: String, id: Int) = "$baseUrl/api/media/$kind/$id/video"

    fun audioUrl(kind: String, id: Int) = "$baseUrl/api/media/$kind/$id/audio"
}
