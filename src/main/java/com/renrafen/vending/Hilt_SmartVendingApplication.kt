package com.renrafen.vending

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import com.renrafen.vending.repository.QrCodeRepository
import com.renrafen.vending.ui.onboarding.sale_point_privacy_policy.SalePointPrivacyPolicyViewModel
import com.renrafen.vending.ui.onboarding.sale_point_privacy_policy.SalePointPrivacyPolicyViewModel_Factory
import com.renrafen.vending.ui.onboarding.sale_point_privacy_policy.model.PrivacyPolicyFlowInformation
import com.renrafen.vending.util.HttpClientSelector
import com.renrafen.vending.util.network.RequestHelper
import com.renrafen.vending.util.network.api.SmartVendingApi

/**
 * Written by hand in place of Hilt's generated base class. It holds the application's object
 * graph (what the @Inject constructors take) and the factory that `by viewModels()` gets in the
 * Hilt_ bases of fragments and activities: it builds each view model through its *_Factory.
 */
abstract class Hilt_SmartVendingApplication : Application() {

    val smartVendingApi: SmartVendingApi get() = HttpClientSelector.smartVendingApi
    val requestHelper by lazy { RequestHelper(this) }
    val privacyPolicyFlowInformation = PrivacyPolicyFlowInformation()

    val viewModelFactory = object : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T = when (modelClass) {
            SalePointPrivacyPolicyViewModel::class.java -> SalePointPrivacyPolicyViewModel_Factory.newInstance(
                QrCodeRepository(smartVendingApi, requestHelper), privacyPolicyFlowInformation
            )
            else -> throw IllegalArgumentException("No view model factory for $modelClass")
        } as T
    }
}
