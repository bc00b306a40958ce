package com.renrafen.vending.ui.activity

import com.renrafen.vending.R

/** Shows the terms and conditions, as the privacy policy screen shows its document. */
class TermsConditionsActivity : PrivacyPolicyActivity() {
    override val titleRes = R.string.terms_conditions_title
    override val documentRes = R.string.terms_conditions_document
}
