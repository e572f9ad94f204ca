package com.ixvinix.app.data

import android.content.Context
import com.ixvinix.app.BuildConfig
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Оффлайн-хранилище: позволяет сохранять курсы и видео для просмотра без интернета.
 *  — файлы: files/offline/<type>-<kind>-<id>.{mp3|mp4}
 *  — карта:  files/offline/index.json — список [OfflineItem].
 * Скачивание идёт по прямой ссылке. При инициализации индекс сверяется с реально
 * лежащими файлами — записи без файлов из индекса убираются.
 */
object Offline {
    const val AUDIO = "audio"
    const val VIDEO = "video"

    private val json = Json { ignoreUnknownKeys = true; prettyPrint = true }

    private lateinit var dir: File

    private val indexFile get() = File(dir, "index.json")

    private val client = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(300, TimeUnit.SECONDS)
        .build()

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** Реактивный список сохранённых курсов. */
    val items = MutableStateFlow<List<OfflineItem>>(emptyList())

    /** Статусы скачиваний по ключу "type:kind:id" — для прогресса в карточках. */
    val statuses = MutableStateFlow<Map<String, DownloadStatus>>(emptyMap())

    /** Привязать хранилище к каталогу приложения и поднять сохранённый index.json. */
    fun init(context: Context) {
        // Must run before any other call, because dir is lateinit.
        dir = File(context.filesDir, "offline").apply { mkdirs() }
        // Entries whose file is gone are dropped, and the next line writes the pruned list back.
        items.value = readIndex().filter { file(it.type, it.kind, it.id).exists() }
        saveIndex(items.value)
    }

    fun key(type: String, kind: String, id: Int) = "$type:$kind:$id"

    /** Путь к локальному файлу записи (mp4 для видео, иначе mp3). */
    fun file(type: String, kind: String, id: Int): File =
        File(dir, "$type-$kind-$id.${if (type == VIDEO) "mp4" else "mp3"}")
    /**
     * A zero-length file counts as not downloaded.
     */
    fun isDownloaded(type: String, kind: String, id: Int): Boolean = file(type, kind, id).let { it.exists() && it.length() > 0 }

    fun status(type: String, kind: String, id: Int): DownloadStatus = statuses.value[key(type, kind, id)] ?: DownloadStatus.Idle

    /** Скачать курс (или видео) по прямой ссылке. progress обновляется в [statuses]. */
    fun download(type: String, kind: String, id: Int, title: String, url: String) {
        val k = key(type, kind, id)
        // A second call while this key is Running is ignored.
        if (statuses.value[k] is DownloadStatus.Running) return
        statuses.update { it + (k to DownloadStatus.Running(null)) }

        scope.launch {
            val target = file(type, kind, id)
            // Downloads go to a ".part" file first, so a broken transfer never leaves a partial
            // file under the real name that file() and isDownloaded() would accept.
            val tmp = File(dir, "${target.name}.part")
            try {
                val req = Request.Builder().url(url).header("User-Agent", "Ixvinix-Android/${BuildConfig.VERSION_NAME}").build()
                client.newCall(req).execute().use { resp ->
                    if (!resp.isSuccessful) throw IOException("Сервер вернул ${resp.code}")
                    val body = resp.body ?: throw IOException("Пустой ответ")
                    val total = body.contentLength()
                    body.byteStream().use { input ->
                        tmp.outputStream().use { output ->
                            val buf = ByteArray(64 * 1024)
                            var read = 0L
                            var lastReported = 0L
                            while (true) {
                                val n = input.read(buf)
                                if (n < 0) break
                                output.write(buf, 0, n)
                                read += n
                                // обновляем прогресс не чаще, чем каждые ~512 КБ
                                if (read - lastReported > 512 * 1024) {
                                    lastReported = read
                                    // contentLength() is -1 when the size is unknown, giving null
                                    // progress; for example, 5 MB read of 10 MB gives 0.5.
                                    val f = if (total > 0) read.toFloat() / total else null
                                    statuses.update { it + (k to DownloadStatus.Running(f)) }
                                }
                            }
                        }
                    }
                }
                if (!tmp.exists() || tmp.length() == 0L) throw IOException("Файл пустой")
                if (target.exists()) target.delete()
                // renameTo can fail, for example when the target cannot be replaced, so the data
                // is copied and the temp file removed instead.
                if (!tmp.renameTo(target)) { tmp.copyTo(target, overwrite = true); tmp.delete() }

                // Any older entry for the same type, kind and id is dropped first, so a
                // re-download never duplicates it in the index. Index changes take turns, so
                // downloads ending together each keep their entry.
                synchronized(this@Offline) {
                    val updated = items.value.filterNot { it.type == type && it.kind == kind && it.id == id } +
                        OfflineItem(kind = kind, id = id, type = type, title = title, size = target.length(), addedAt = System.currentTimeMillis())
                    items.value = updated
                    saveIndex(updated)
                }
                statuses.update { it + (k to DownloadStatus.Done) }
            } catch (e: Exception) {
                tmp.delete()
                statuses.update { it + (k to DownloadStatus.Failed(e.message ?: "Не удалось скачать")) }
            }
        }
    }

    /** Удалить сохранённый курс/видео (и файл с диска, и запись из индекса). */
    fun remove(item: OfflineItem) = remove(item.type, item.kind, item.id)
    fun remove(type: String, kind: String, id: Int) {
        file(type, kind, id).delete()
        synchronized(this) {
            val updated = items.value.filterNot { it.type == type && it.kind == kind && it.id == id }
            items.value = updated
            saveIndex(updated)
        }
        // Removing the status makes status() report Idle again.
        statuses.update { it - key(type, kind, id) }
    }

    fun totalBytes(): Long = items.value.sumOf { it.size }

    // ---- Внутреннее ----
    private fun readIndex(): List<OfflineItem> = runCatching {
        if (!indexFile.exists()) emptyList()
        else json.decodeFromString<List<OfflineItem>>(indexFile.readText(Charsets.UTF_8))
    }.getOrDefault(emptyList())

    private fun saveIndex(list: List<OfflineItem>) {
        // Write errors are swallowed, and the in-memory list stays as set.
        runCatching { indexFile.writeText(json.encodeToString(list), Charsets.UTF_8) }
    }
}
