package com.renrafen.vending.ui.onboarding.search_sale_point

import androidx.fragment.app.Fragment

/** Onboarding step where the user searches the sale point whose wallet to create. */
class SearchSalePointFragment : Fragment() {
    companion object {
        /** Preference key of the BLE name of the machine the wallet is created from. */
        const val BLE_NAME_FOR_PP = "BLE_NAME_FOR_PP"
    }
}
