package com.renrafen.vending.ui.onboarding.qrcode_onboarding

import androidx.fragment.app.Fragment

/** Onboarding step that finds the sale point from its QR code. */
class ScanQrForOnBoardingFragment : Fragment()
