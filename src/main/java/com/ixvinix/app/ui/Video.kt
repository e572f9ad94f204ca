package com.ixvinix.app.ui

import android.annotation.SuppressLint
import android.net.Uri
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import java.io.File

/** Встраиваемый VK-плеер (WebView); полноэкранное видео показывается поверх экрана, пока оно задано. */
@SuppressLint("SetJavaScriptEnabled")
@Composable
fun VkVideoPlayer(url: String, modifier: Modifier = Modifier) {
    val fullscreenView = remember { mutableStateOf<View?>(null) }
    val callback = remember { mutableStateOf<WebChromeClient.CustomViewCallback?>(null) }
    AndroidView(
        modifier = modifier,
        factory = { context ->
            WebView(context).apply {
                settings.javaScriptEnabled = true
                settings.domStorageEnabled = true
                settings.mediaPlaybackRequiresUserGesture = false
                webViewClient = WebViewClient()
                webChromeClient = VkWebChromeClient(fullscreenView, callback)
                loadUrl(url)
            }
        },
    )
    fullscreenView.value?.let { view ->
        Dialog(
            onDismissRequest = { closeVkFullscreen(fullscreenView, callback) },
            properties = DialogProperties(usePlatformDefaultWidth = false),
        ) {
            AndroidView(factory = { view }, modifier = Modifier.fillMaxSize().background(Color.Black))
        }
    }
}

/** Закрыть полноэкранный режим и сообщить об этом WebView. */
fun closeVkFullscreen(
    fullscreenView: MutableState<View?>,
    callback: MutableState<WebChromeClient.CustomViewCallback?>,
) {
    // The callback is cleared first, so a repeated hide from the WebView does nothing.
    val hidden = callback.value
    callback.value = null
    fullscreenView.value = null
    hidden?.onCustomViewHidden()
}

/** Скачанное видео: ExoPlayer с PlayerView, освобождается при уходе с экрана. */
@Composable
fun LocalVideoPlayer(file: File, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    val player = remember(file) {
        ExoPlayer.Builder(context).build().apply {
            setMediaItem(MediaItem.fromUri(Uri.fromFile(file)))
            prepare()
        }
    }
    DisposableEffect(player) { LocalVideoPlayerDisposable(player) }
    AndroidView(modifier = modifier, factory = { PlayerView(it) }, update = { it.player = player })
}

/** Нотная запись по ссылке; масштаб — растягиванием двумя пальцами. */
@Composable
fun SheetView(url: String) {
    AndroidView(
        modifier = Modifier.fillMaxSize(),
        factory = { context ->
            WebView(context).apply {
                settings.builtInZoomControls = true
                settings.displayZoomControls = false
                settings.loadWithOverviewMode = true
                settings.useWideViewPort = true
                webViewClient = WebViewClient()
                loadUrl(url)
            }
        },
    )
}
