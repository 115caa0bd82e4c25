/*
 * The start (README): does the host's part for one run. It starts the stand-in backend, stores
 * its address as the BaseUrl setting, sets up the content provider a merged manifest would start
 * (Picasso's), launches the manifest's launcher activity and each screen it opens, then prints the
 * screen now showing with its visible texts and saves a screenshot as target/start.png.
 */
package stubs

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.fenvanor.bhm.Utils.SharedPrefUtils
import com.squareup.picasso.PicassoProvider
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @Test
    fun start() {
        val backend = Backend()
        val app = RuntimeEnvironment.getApplication()
        SharedPrefUtils.setBaseUrl(app, backend.url)
        Robolectric.setupContentProvider(PicassoProvider::class.java, "com.fenvanor.bhm.com.squareup.picasso")
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        var screen: Activity = launch(launcher)
        // Let it settle: follow each screen that finishes into the one it starts.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            val next = shadowOf(screen).nextStartedActivity
            if (next != null) screen = launch(next)
            Thread.sleep(20)
        }
        val texts = StringBuilder()
        fun walk(v: View) {
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && v.text.isNotBlank()) texts.append("  ").append(v.text).append('\n')
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(screen.window.decorView)
        val root = screen.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(android.graphics.Canvas(bitmap))
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen now showing: ${screen.javaClass.name}\n$texts(screenshot: target/start.png)")
        backend.stop()
    }

    @Suppress("UNCHECKED_CAST")
    private fun launch(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
}
