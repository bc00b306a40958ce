package com.renrafen.vending.ui.utils

/** A message shown to the user, as reported through CrashlyticsManager. */
data class ErrorMessage(val message: String)
