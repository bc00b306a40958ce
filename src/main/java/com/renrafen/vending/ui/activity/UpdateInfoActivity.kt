package com.renrafen.vending.ui.activity

import androidx.appcompat.app.AppCompatActivity

/** Where a user whose profile data is not confirmed completes it (extra USER_ID). */
class UpdateInfoActivity : AppCompatActivity()
