/*
 * Feeds banner images to the autoimageslider widget. The slider asks getCount for the number of
 * pages, creates a SliderViewHolder per page from slider_item, and on bind Picasso fetches the
 * entry's banner and sets it into that holder's image view.
 */
package com.fenvanor.bhm.Game.Adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.fenvanor.bhm.Game.Model.ImageSliderModel
import com.fenvanor.bhm.R
import com.smarteist.autoimageslider.SliderViewAdapter
import com.squareup.picasso.Picasso
import java.util.ArrayList

class SliderAdapter(imageUrl: ArrayList<ImageSliderModel>) :
    SliderViewAdapter<SliderAdapter.SliderViewHolder>() {
    /**
     * Public and reassignable; getCount and onBindViewHolder always read the current list.
     */
    var sliderimgList = imageUrl
    override fun getCount(): Int {
        return sliderimgList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup?): SliderViewHolder {
        val inflate: View =
            LayoutInflater.from(parent!!.context).inflate(R.layout.slider_item, null)
        return SliderViewHolder(inflate)
    }

    override fun onBindViewHolder(viewHolder: SliderViewHolder?, position: Int) {
        val data = sliderimgList[position]
        // Picasso loads the banner in the background and fills the image view when ready.
        Picasso.get().load(data.banner).into(viewHolder?.imageViewBackground)
    }

    class SliderViewHolder(itemView: View?) :
        ViewHolder(itemView) {
        /**
         * Stays null when itemView is null.
         */
        val imageViewBackground: ImageView? = itemView?.findViewById(R.id.myimage)

    }

}
