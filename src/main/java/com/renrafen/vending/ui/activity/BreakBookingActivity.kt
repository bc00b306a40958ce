package com.renrafen.vending.ui.activity

import androidx.appcompat.app.AppCompatActivity

/** The Take5 coffee-break booking, opened from its service card. */
class BreakBookingActivity : AppCompatActivity()
