package com.renrafen.vending.ui.onboarding.sale_point_privacy_policy.model

import javax.inject.Inject
import javax.inject.Singleton

/** State of the privacy-policy flow shared by the screens that take part in it. */
@Singleton
class PrivacyPolicyFlowInformation @Inject constructor() {
    var hasWalletBeenCreated = false
}
