package com.renrafen.vending.util.images

import android.content.Context
import android.widget.ImageView
import coil.decode.SvgDecoder
import coil.load

/** Loads remote images into image views through Coil. */
object CoilUtil {

    fun loadPngImageNoPlaceholder(context: Context, imageView: ImageView, url: String) {
        imageView.load(url)
    }

    fun loadImageAsSvgNoPlaceHolder(context: Context, imageView: ImageView, url: String) {
        imageView.load(url) { decoderFactory(SvgDecoder.Factory()) }
    }

    /** An SVG image, with the placeholder shown while it loads and when it can't be loaded. */
    fun loadImageAsSvg(context: Context, imageView: ImageView, url: String, placeholder: Int) {
        imageView.load(url) { decoderFactory(SvgDecoder.Factory()); placeholder(placeholder); error(placeholder) }
    }
}
