/*
 * Gives activities a red and a green short snackbar, both shown at the top of the screen instead
 * of the bottom. Each method builds the snackbar on the content view, tints it, and moves it by
 * changing the gravity in its layout params before showing it.
 */
package com.fenvanor.bhm.Utils

import android.view.Gravity
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.fenvanor.bhm.R
import com.google.android.material.snackbar.Snackbar

abstract class BaseActivity : AppCompatActivity(),BaseView {

    override fun showSnackBarRed(msg: String) {
        val snackbar = Snackbar.make(findViewById(android.R.id.content), msg, Snackbar.LENGTH_SHORT)
            .setBackgroundTint(resources.getColor(R.color.red))
        val snackbarView = snackbar.view
        // Gravity is set through FrameLayout params, so this cast relies on the snackbar's parent
        // being a FrameLayout.
        val params = snackbarView.layoutParams as FrameLayout.LayoutParams
        params.gravity = Gravity.TOP  // Set to top

        // Apply the new layout parameters
        snackbarView.layoutParams = params
        // Showing comes last so the tint and top gravity are already applied when it appears.
        snackbar.show()
    }

    override fun showSnackBarGreen(msg: String) {
        val snackbar = Snackbar.make(findViewById(android.R.id.content), msg, Snackbar.LENGTH_SHORT)
            .setBackgroundTint(resources.getColor(R.color.green))
        val snackbarView = snackbar.view

        val params = snackbarView.layoutParams as FrameLayout.LayoutParams
        params.gravity = Gravity.TOP  // Set to top

        // Apply the new layout parameters
        snackbarView.layoutParams = params

        snackbar.show()
    }

}
