/*
 * Describes dialogs as data. The sealed base holds a title string resource, one primary button
 * resource and an optional click handler, and each subclass adds its own body content, so a `when`
 * over Alert can be exhaustive. Messages come either as string resource ids or as ready-made
 * Strings. Every subclass allows an optional secondary button with its own handler.
 */
package com.renrafen.vending.ui.utils

import androidx.annotation.DrawableRes
import androidx.annotation.RawRes
import androidx.annotation.StringRes
import com.renrafen.vending.R

/**
 * buttonClick is nullable, so code that works with the base type must handle a primary button that
 * has no handler.
 */
sealed class Alert(
    @StringRes val titleRes: Int,
    @StringRes val buttonRes: Int,
    val buttonClick: (() -> Unit)?,
) {

    /**
     * Only this subclass and SimpleWithMessage give the primary button a default,
     * R.string.generic_close; every other subclass must be given one.
     */
    class Simple(
        @StringRes titleRes: Int,
        @StringRes val messageRes: Int,
        @StringRes buttonRes: Int = R.string.generic_close,
        buttonClick: (() -> Unit)? = null,
        @StringRes val secondaryButtonRes: Int? = null,
        val secondaryButtonClick: (() -> Unit)? = null,
    ) : Alert(titleRes, buttonRes, buttonClick)

    /**
     * primaryButtonRes is stored here and also passed up as buttonRes, so both properties return
     * the same id; primaryButtonClick can only be read through buttonClick.
     */
    class SimpleWithImage(
        @StringRes titleRes: Int,
        val message: String,
        @DrawableRes val image: Int,
        @StringRes val primaryButtonRes: Int,
        primaryButtonClick: (() -> Unit)? = null,
        @StringRes val secondaryButtonRes: Int? = null,
        val secondaryButtonClick: (() -> Unit)? = null,
        @RawRes val animationCount: Int? = null,
    ) : Alert(titleRes, primaryButtonRes, primaryButtonClick)

    /**
     * customTitle is an optional String held next to the required titleRes, and it defaults to
     * null.
     */
    class SimpleWithMessage(
        @StringRes titleRes: Int,
        val message: String,
        @StringRes buttonRes: Int = R.string.generic_close,
        buttonClick: (() -> Unit)? = null,
        @StringRes val secondaryButtonRes: Int? = null,
        val secondaryButtonClick: (() -> Unit)? = null,
        val customTitle: String? = null,
    ) : Alert(titleRes, buttonRes, buttonClick)

    /**
     * Holds the animation as a raw resource id in lottieAnimationRes, with its message given as a
     * string resource id.
     */
    class Animated(
        @StringRes titleRes: Int,
        @StringRes val messageRes: Int,
        @RawRes val lottieAnimationRes: Int,
        @StringRes val primaryButtonRes: Int,
        primaryButtonClick: (() -> Unit)? = null,
        @StringRes val secondaryButtonRes: Int? = null,
        val secondaryButtonClick: (() -> Unit)? = null,
    ) : Alert(titleRes, primaryButtonRes, primaryButtonClick)

    class AnimatedWithMessage(
        @StringRes titleRes: Int,
        val message: String,
        @RawRes val lottieAnimationRes: Int,
        @StringRes val primaryButtonRes: Int,
        primaryButtonClick: (() -> Unit)? = null,
        @StringRes val secondaryButtonRes: Int? = null,
        val secondaryButtonClick: (() -> Unit)? = null,
        @RawRes val animationCount: Int? = null,
        val customTitle: String? = null,
    ) : Alert(titleRes, primaryButtonRes, primaryButtonClick)

    /**
     * Holds the same fields as Animated, without an animation resource.
     */
    class Fullscreen(
        @StringRes titleRes: Int,
        @StringRes val messageRes: Int,
        @StringRes val primaryButtonRes: Int,
        primaryButtonClick: (() -> Unit)? = null,
        @StringRes val secondaryButtonRes: Int? = null,
        val secondaryButtonClick: (() -> Unit)? = null,
    ) : Alert(titleRes, primaryButtonRes, primaryButtonClick)

    class FullscreenWithMessage(
        @StringRes titleRes: Int,
        val message: String,
        @StringRes val primaryButtonRes: Int,
        primaryButtonClick: (() -> Unit)? = null,
        @StringRes val secondaryButtonRes: Int? = null,
        val secondaryButtonClick: (() -> Unit)? = null,
        val customTitle: String? = null,
    ) : Alert(titleRes, primaryButtonRes, primaryButtonClick)
}
