package com.renrafen.vending.ui.activity

import androidx.appcompat.app.AppCompatActivity

/** The loyalty introduction on first access; the catalog answer comes as the extra loyalCatalogResponse. */
class LoyaltyFirstAccessActivity : AppCompatActivity()
