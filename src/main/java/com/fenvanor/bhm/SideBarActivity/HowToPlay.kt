/*
 * Displays the how-to-play layout as static content, with a back arrow that closes this activity
 * and returns to the previous screen.
 */
package com.fenvanor.bhm.SideBarActivity

import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.fenvanor.bhm.R

class HowToPlay: AppCompatActivity() {
    private lateinit var backbtn: ImageView


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_how_to_play)

        backbtn = findViewById(R.id.backbtn)


        backbtn.setOnClickListener {
            finish()
        }
    }

}
