package com.renrafen.vending.ui.ecommerce_hq

import androidx.appcompat.app.AppCompatActivity

/** The online shop, opened from its service card. */
class ECommerceHQActivity : AppCompatActivity()
