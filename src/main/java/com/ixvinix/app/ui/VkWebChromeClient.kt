/*
 * Moves a web page's fullscreen view and its callback into Compose state for the UI to show.
 * Hiding fullscreen is handed to closeVkFullscreen.
 */
package com.ixvinix.app.ui

import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import androidx.compose.runtime.MutableState

class VkWebChromeClient(
    private val fullscreenViewDelegate: MutableState<View?>,
    private val callbackDelegate: MutableState<WebChromeClient.CustomViewCallback?>,
) : WebChromeClient() {
    /**
     * The view is first removed from any parent, because an Android view can have only one parent
     * at a time.
     */
    override fun onShowCustomView(view: View, customViewCallback: WebChromeClient.CustomViewCallback) {
        (view.parent as? ViewGroup)?.removeView(view)
        fullscreenViewDelegate.value = view
        callbackDelegate.value = customViewCallback
    }

    override fun onHideCustomView() {
        closeVkFullscreen(fullscreenViewDelegate, callbackDelegate)
    }
}
