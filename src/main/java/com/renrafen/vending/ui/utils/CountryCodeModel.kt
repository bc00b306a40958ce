package com.renrafen.vending.ui.utils

/** The country prefix chosen for the phone number being signed up. */
object CountryCodeModel {
    private var code = ""

    @JvmStatic
    fun setCode(code: String) {
        this.code = code
    }
}
