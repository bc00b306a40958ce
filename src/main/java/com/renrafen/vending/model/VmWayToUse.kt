package com.renrafen.vending.model

import androidx.annotation.DrawableRes

/** One step of how to use a machine in the chosen mode, with its icon. */
data class VmWayToUse(val text: String, @DrawableRes val icon: Int)
