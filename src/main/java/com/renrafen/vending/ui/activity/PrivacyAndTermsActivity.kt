package com.renrafen.vending.ui.activity

import androidx.appcompat.app.AppCompatActivity

/** Host of the wallet privacy-and-terms screens, opened on a wallet switch (extras WALLET_BRAND, SWITCH_WALLET_TYPE). */
class PrivacyAndTermsActivity : AppCompatActivity()
