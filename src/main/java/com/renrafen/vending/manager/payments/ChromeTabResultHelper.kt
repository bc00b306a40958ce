package com.renrafen.vending.manager.payments

/** Whether a page opened in a browser tab could be shown: not tried yet, shown, or no browser. */
sealed class ChromeTabResultHelper {
    object INIT : ChromeTabResultHelper()
    object OK : ChromeTabResultHelper()
    object KO : ChromeTabResultHelper()
}
