/*
 * Collects an enquiry message and only checks that it is not empty. A blank field shows a red
 * prompt and any other text shows a green success snackbar; nothing is sent or stored.
 */
package com.fenvanor.bhm.SideBarActivity

import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.fenvanor.bhm.R
import com.fenvanor.bhm.Utils.BaseActivity

class Enquiry : BaseActivity() {
    private lateinit var submit: TextView
    private lateinit var backbtn: ImageView
    private lateinit var enquiry: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_enquiry)

        submit = findViewById(R.id.submit)
        backbtn = findViewById(R.id.backbtn)
        enquiry = findViewById(R.id.enquiry)

        backbtn.setOnClickListener {
            finish()
        }

        submit.setOnClickListener {
            val edittext = enquiry.text.toString()
            // Whitespace-only text is not equal to the empty string, so it passes this check.
            if (edittext == "") {
                showSnackBarRed("Enter Message")
            } else {
                showSnackBarGreen("Success")
            }

        }
    }
}
