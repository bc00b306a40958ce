package com.renrafen.vending.ui.onboarding

import androidx.appcompat.app.AppCompatActivity

/** Written by hand in place of Hilt's generated base class: OnboardingActivity injects nothing. */
abstract class Hilt_OnboardingActivity : AppCompatActivity()
