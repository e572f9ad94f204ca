/*
 * Stand-in for the lessons backend that `Api` and `Offline` call, which can't be had here: a small
 * HTTP server on 127.0.0.1 that computes every answer from the request and its own data files
 * (stubs/data, on the class path under /stubs). Not part of the app.
 */
package com.ixvinix.stub

import com.ixvinix.app.data.CatalogPage
import com.ixvinix.app.data.DrumlessDetail
import com.ixvinix.app.data.DrumlessGroup
import com.ixvinix.app.data.DrumlessGroupPage
import com.ixvinix.app.data.DrumlessTrack
import com.ixvinix.app.data.DrumlessTrackPage
import com.ixvinix.app.data.LessonDetail
import com.ixvinix.app.data.LessonPreview
import com.ixvinix.app.data.LevelInfo
import com.ixvinix.app.data.VersionInfo
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class LessonsBackend private constructor(private val server: HttpServer) {
    val baseUrl = "http://127.0.0.1:${server.address.port}"

    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }
    private fun text(name: String) = read(name).decodeToString().replace("{host}", baseUrl)
    private val lessons: List<LessonDetail> = json.decodeFromString(text("lessons.json"))
    private val drumless: DrumlessData = json.decodeFromString(text("drumless.json"))
    private val version: VersionInfo = json.decodeFromString(text("version.json"))

    @Serializable
    private class DrumlessData(val groups: List<DrumlessGroup>, val tracks: List<DrumlessDetail>)

    private class Page(val number: Int, val size: Int, val total: Int) {
        val totalPages = maxOf(1, (total + size - 1) / size)
        fun <T> of(items: List<T>) = items.drop((number - 1) * size).take(size)
    }

    init {
        server.createContext("/") { exchange ->
            try {
                route(exchange)
            } catch (e: Exception) {
                send(exchange, 400, "text/plain", (e.message ?: "bad request").toByteArray())
            }
        }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun route(ex: HttpExchange) {
        val path = ex.requestURI.path.trimEnd('/').split('/').drop(1)
        val q = ex.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        fun page(total: Int, defaultSize: Int) =
            Page(q["page"]?.toInt() ?: 1, q["page_size"]?.toInt() ?: defaultSize, total)
        when {
            path == listOf("api", "catalog") -> {
                val kind = q.getValue("kind")
                val ofKind = lessons.filter { it.kind == kind }
                val level = q["level"]?.takeIf { it.isNotBlank() }
                val matching = ofKind.filter { l -> level == null || l.levels.any { it.key == level } }
                val levels = ofKind.flatMap { it.levels }.distinctBy { it.key }
                    .map { info -> LevelInfo(info.key, info.label, info.color, ofKind.count { l -> l.levels.any { it.key == info.key } }) }
                val p = page(matching.size, 12)
                json(ex, CatalogPage(kind, p.number, p.size, p.total, p.totalPages, p.number > 1, p.number < p.totalPages, level, levels, p.of(matching).map { it.preview() }))
            }
            path.size == 4 && path[1] == "lessons" ->
                lessons.find { it.kind == path[2] && it.id == path[3].toInt() }?.let { json(ex, it) } ?: notFound(ex)
            path == listOf("api", "version") -> json(ex, version)
            path == listOf("api", "drumless", "groups") -> {
                val text = q["q"].orEmpty()
                val letter = q["letter"].orEmpty()
                val groups = drumless.groups
                    .filter { it.name.contains(text, ignoreCase = true) && it.name.startsWith(letter, ignoreCase = true) }
                    .map { g -> g.copy(songs = drumless.tracks.count { it.groupId == g.id }) }
                val p = page(groups.size, 30)
                json(ex, DrumlessGroupPage(p.number, p.size, p.total, p.totalPages, p.number > 1, p.number < p.totalPages, p.of(groups)))
            }
            path == listOf("api", "drumless", "tracks") -> {
                val groupId = q["group_id"]?.toInt()
                val text = q["q"].orEmpty()
                val tracks = drumless.tracks.filter { (groupId == null || it.groupId == groupId) && it.title.contains(text, ignoreCase = true) }
                val p = page(tracks.size, 20)
                json(ex, DrumlessTrackPage(p.number, p.size, p.total, p.totalPages, p.number > 1, p.number < p.totalPages, p.of(tracks).map { it.listed() }))
            }
            path.size == 3 && path[1] == "drumless" ->
                drumless.tracks.find { it.id == path[2].toInt() }?.let { json(ex, it) } ?: notFound(ex)
            path.size == 5 && path[1] == "media" -> {
                val id = path[3].toInt()
                val has = if (path[2] == "drumless") drumless.tracks.any { it.id == id && !it.mp3.isNullOrBlank() }
                    else lessons.any { it.kind == path[2] && it.id == id && if (path[4] == "video") it.hasVideo else it.hasMp3 }
                when {
                    !has -> notFound(ex)
                    path[4] == "video" -> send(ex, 200, "video/mp4", read("files/clip.mp4"))
                    else -> send(ex, 200, "audio/wav", read("files/tone.wav"))
                }
            }
            path.size == 2 && path[0] == "files" ->
                runCatching { read("files/${path[1]}") }.getOrNull()
                    ?.let { send(ex, 200, if (path[1].endsWith(".png")) "image/png" else "application/octet-stream", it) } ?: notFound(ex)
            // Embed, notes and source pages: a plain page that names what it stands for.
            path.firstOrNull() in setOf("embed", "notes", "source") -> {
                val video = if (path[0] == "embed") "<video controls src=\"$baseUrl/api/media/${path[1]}/${path[2]}/video\"></video>" else ""
                send(ex, 200, "text/html; charset=utf-8", "<html><body><h1>${path.joinToString("/")}</h1>$video</body></html>".toByteArray())
            }
            else -> notFound(ex)
        }
    }

    private fun LessonDetail.preview() =
        LessonPreview(id, kind, title, image, levels, views, subtitle, description, hasVideo, hasSheet, hasMp3)

    private fun DrumlessDetail.listed() =
        DrumlessTrack(id, "drumless", title, group, groupId, subtitle, image, mp3, hasNotes, views, description)

    private inline fun <reified T> json(ex: HttpExchange, value: T) =
        send(ex, 200, "application/json; charset=utf-8", json.encodeToString(value).toByteArray())

    private fun notFound(ex: HttpExchange) = send(ex, 404, "text/plain", "not found".toByteArray())

    private fun send(ex: HttpExchange, code: Int, type: String, body: ByteArray) {
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(code, body.size.toLong())
        ex.responseBody.use { it.write(body) }
    }

    companion object {
        private fun read(name: String): ByteArray =
            LessonsBackend::class.java.getResourceAsStream("/stubs/$name")?.use { it.readBytes() }
                ?: throw IllegalArgumentException("no such file: $name")

        /** Starts on 127.0.0.1; port 0 takes a free one. */
        fun start(port: Int = 0): LessonsBackend =
            LessonsBackend(HttpServer.create(InetSocketAddress("127.0.0.1", port), 0))
    }
}
