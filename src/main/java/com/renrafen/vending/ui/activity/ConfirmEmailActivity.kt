package com.renrafen.vending.ui.activity

import androidx.appcompat.app.AppCompatActivity

/** Where a user confirms the e-mail address given at sign-up (extra USER_ID). */
class ConfirmEmailActivity : AppCompatActivity()
