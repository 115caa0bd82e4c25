/*
 * Shows an info screen for one market. The title and chart address come from the launching Intent,
 * and tapping the chart label opens that address in WebViewActivity. Tapping any of the seven
 * bet-type icons opens a dialog that explains that type. Every icon listener calls Popup with a
 * description and a key string, and Popup uses the key to choose the dialog's picture.
 */
package com.fenvanor.bhm.Game

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.fenvanor.bhm.R
import com.fenvanor.bhm.Utils.BaseActivity
import com.fenvanor.bhm.Utils.WebViewActivity

class DemoMainBazar : BaseActivity() {
    private lateinit var chart: TextView
    private lateinit var gamename: TextView
    /**
     * Read once in onCreate and reused on every chart tap; it is never null because it is built by
     * string concatenation.
     */
    private lateinit var charturl: String
    private lateinit var single_digit: ImageView
    private lateinit var jodi_digit: ImageView
    private lateinit var single_pana: ImageView
    private lateinit var double_pana: ImageView
    private lateinit var triple_pana: ImageView
    private lateinit var sangam_half: ImageView
    private lateinit var sangam_full: ImageView
    /**
     * Binds every lateinit view before any use; reading one of them before its findViewById call
     * would throw UninitializedPropertyAccessException.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_demo_main_bazar)
        gamename = findViewById(R.id.gamename)
        chart = findViewById(R.id.chart)
        single_digit = findViewById(R.id.single_digit)
        jodi_digit = findViewById(R.id.jodi_digit)
        single_pana = findViewById(R.id.single_pana)
        double_pana = findViewById(R.id.double_pana)
        triple_pana = findViewById(R.id.triple_pana)
        sangam_half = findViewById(R.id.sangam_half)
        sangam_full = findViewById(R.id.sangam_full)
        // A missing Title extra passes null to setText, which leaves the label empty.
        gamename.setText(intent.getStringExtra("Title"))
        // Prefixing an empty string turns the nullable extra into a String. A missing extra
        // becomes the literal text "null", which is then sent on as the chart address.
        charturl = "" + intent.getStringExtra("ChartUrl")

        //start on click listeners
        chart.setOnClickListener {
            // Inside the listener this local intent shadows the activity's intent property, so the
            // extra goes on the new Intent under the key chart_url.
            val intent = Intent(this@DemoMainBazar, WebViewActivity::class.java)
            intent.putExtra("chart_url", charturl)
            startActivity(intent)
        }
        // Each icon listener passes display text and a key. The key must equal one of the literals
        // checked in Popup, or the dialog keeps the layout's default picture.
        single_digit.setOnClickListener {
            Popup(
                "Single Digit:\n" +
                        "\n" +
                        "SINGLE (ANK)\n" +
                        "WHAT IS SINGLE (ANK) IN MATKA?\n" +
                        "Singles (Ank) in Matka are single-digit numbers from 0 to 9. There are 10 Singles" +
                        "0,1,2,3,4,5,6,7,8,9", "singledigit"
            )
        }
        jodi_digit.setOnClickListener {
            Popup(
                "Jodi Digit:\n" +
                        "\n" +
                        "Jodi (Pair/Bracket) is the two digit variation that you can play in matka. " +
                        "Jodi is the most played variation in matka.", "jodidigit"
            )
        }
        // The three pana texts differ only in their opening lines; the closing paragraph about
        // pana is repeated in each.
        single_pana.setOnClickListener {
            Popup(
                "Single Pana:\n" +
                        "\n" +
                        "Single Pana is a variation of 3 numbers where none of the digit is repeated" +
                        "\n" +
                        "\n" +
                        "Pana is the core of satta matka. Everything in matka more or less revolves around pana. A Pana is a 3 digit variation that you can play in matka. Pana is also called Panel/Patti.", "singlepana"
            )
        }
        double_pana.setOnClickListener {
            Popup(
                "Double Pana:\n" +
                        "\n" +
                        "Double Pana is a variation of 3 numbers where 2 digits are repeated" +
                        "\n" +
                        "\n" +
                        "Pana is the core of satta matka. Everything in matka more or less revolves around pana. A Pana is a 3 digit variation that you can play in matka. Pana is also called Panel/Patti.\n", "doublepana"
            )
        }
        triple_pana.setOnClickListener {
            Popup(
                "Triple Pana:\n" +
                        "\n" +
                        "Triple Pana is a variation of 3 numbers where 3 digits are repeated" +
                        "\n" +
                        "\n" +
                        "Pana is the core of satta matka. Everything in matka more or less revolves around pana. A Pana is a 3 digit variation that you can play in matka. Pana is also called Panel/Patti.\n", "triplepana"
            )
        }
        // Key halfsangam selects icon_sangam_half, and fullsangam below selects icon_sangam_full,
        // so these keys are not the same as the drawable names.
        sangam_half.setOnClickListener {
            Popup(
                "Half Sangam:\n" +
                        "\n" +
                        "Half Sangam is a 4 digit variation that you can play in satta matka. " +
                        "Rather than being continous, it is a combination of ank and pana." +
                        " There are two types of Half Sangams. For convenience, we made it industry standard" +
                        " to call them Half Sangam A(HSA) and Half Sangam B(HSB).\n", "halfsangam"
            )
        }
        sangam_full.setOnClickListener {
            Popup(
                "Full Sangam:\n" +
                        "\n" +
                        "Sangam is a 6 digit variation that you can play in matka. " +
                        "There are 48400 sangams in total making it the hardest to guess.", "fullsangam"
            )
        }
        //end on click listeners
    }

    /**
     * Builds a new themed dialog on each call and keeps nothing between calls. It fills the
     * inflated main_bazar_item_popup view's text and image, then shows it.
     */
    @SuppressLint("MissingInflatedId", "SuspiciousIndentation")
    private fun Popup(digittext: String, imgstring: String) {
        val dialogBuilder =
            AlertDialog.Builder(c@ this, R.style.CustomBottomSheetDialogTheme)
        val inflater = layoutInflater
        //main_bazar_item_popup.xml < - Here you use your designed layout
        val dialogView = inflater.inflate(R.layout.main_bazar_item_popup, null)
        dialogBuilder.setView(dialogView)
        // Both lookups require views with ids image and text in the popup layout; if either is
        // absent the call on it below throws.
        val image = dialogView.findViewById<ImageView>(R.id.image)
        val text = dialogView.findViewById<TextView>(R.id.text)
        text.setText(digittext)

        // The checks are separate ifs, not else-ifs, but the keys are distinct, so at most one
        // matches. For example, "singlepana" sets only icon_single_pana, and an unknown key leaves
        // the image unchanged.
        if (imgstring == "singledigit") {
            image.setImageResource(R.drawable.icon_single_digit)
        }
        if (imgstring == "jodidigit") {
            image.setImageResource(R.drawable.icon_jodi_digit)
        }
        if (imgstring == "singlepana") {
            image.setImageResource(R.drawable.icon_single_pana)
        }
        if (imgstring == "doublepana") {
            image.setImageResource(R.drawable.icon_double_pana)
        }
        if (imgstring == "triplepana") {
            image.setImageResource(R.drawable.icon_triple_pana)
        }
        if (imgstring == "halfsangam") {
            image.setImageResource(R.drawable.icon_sangam_half)
        }
        if (imgstring == "fullsangam") {
            image.setImageResource(R.drawable.icon_sangam_full)
        }
        // create runs only after setView and the content setup so the dialog shows the filled
        // view. The method keeps no reference, so nothing here dismisses the dialog later.
        val alertDialog = dialogBuilder.create()
        alertDialog.show()
    }
}
