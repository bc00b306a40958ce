package com.renrafen.vending.ui.activity

import androidx.appcompat.app.AppCompatActivity

/** The loyalty (stars) catalog, opened from its service card. */
class LoyaltyActivity : AppCompatActivity()
