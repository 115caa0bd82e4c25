/*
 * Shows the page named by the chart_url extra in a WebView with JavaScript on; the plain
 * WebViewClient keeps followed links inside this view instead of handing them to a browser.
 */
package com.fenvanor.bhm.Utils

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import com.fenvanor.bhm.R

class WebViewActivity : BaseActivity() {
    private lateinit var webView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        webView = findViewById(R.id.webView)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = WebViewClient()
        webView.loadUrl("" + intent.getStringExtra("chart_url"))
    }
}
