/*
 * Starts WebViewActivity directly with a chart_url extra and checks that its WebView loads exactly
 * that address, with no backend involved.
 */
package com.fenvanor.bhm

import android.content.Intent
import android.webkit.WebView
import org.robolectric.RuntimeEnvironment
import com.fenvanor.bhm.Utils.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebViewActivityTest {
    @Test
    fun loadsTheChartAddressItIsStartedWith() {
        val intent = Intent(RuntimeEnvironment.getApplication(), WebViewActivity::class.java)
            .putExtra("chart_url", "http://127.0.0.1/chart/1")
        val activity = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        val webView = activity.findViewById<WebView>(R.id.webView)
        // The shadow WebView only records the last URL it was asked to load, so nothing needs to
        // listen at that address.
        assertEquals("http://127.0.0.1/chart/1", shadowOf(webView).lastLoadedUrl)
    }
}
