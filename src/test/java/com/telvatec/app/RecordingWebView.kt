/*
 * Shadows WebView under Robolectric so that every script passed to evaluateJavascript is appended
 * to one shared list before the normal shadow handling runs; tests read and clear that list.
 */
package com.telvatec.app

import android.webkit.ValueCallback
import android.webkit.WebView
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWebView

/** Keeps every script the bridge evaluates (replies and events), not only the last one. */
@Implements(WebView::class)
class RecordingWebView : ShadowWebView() {
    @Implementation
    override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
        scripts.add(script)
        super.evaluateJavascript(script, callback)
    }

    companion object {
        /**
         * Static and synchronized, because scripts can be evaluated from threads other than the
         * test's; Web clears it when it starts.
         */
        val scripts: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())
    }
}
