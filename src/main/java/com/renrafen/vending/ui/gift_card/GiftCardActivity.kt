package com.renrafen.vending.ui.gift_card

import androidx.appcompat.app.AppCompatActivity

/** The gift cards, opened from their service card. */
class GiftCardActivity : AppCompatActivity()
