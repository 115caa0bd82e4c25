/*
 * Pairs a banner image address, loaded by SliderAdapter, with a redirect link.
 */
package com.fenvanor.bhm.Game.Model

class ImageSliderModel(val banner: String, val redirect_link: String) {
}
