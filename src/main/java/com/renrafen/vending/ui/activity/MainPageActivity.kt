package com.renrafen.vending.ui.activity

import androidx.appcompat.app.AppCompatActivity

/** The main page of a logged-in user. */
class MainPageActivity : AppCompatActivity()
