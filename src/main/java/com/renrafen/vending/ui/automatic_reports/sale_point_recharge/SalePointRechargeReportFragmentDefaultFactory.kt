package com.renrafen.vending.ui.automatic_reports.sale_point_recharge

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

/**
 * Supplies the default ViewModelProvider.Factory for SalePointRechargeReportFragment's view models:
 * the owner's default factory when it has one, otherwise the fragment's.
 */
class SalePointRechargeReportFragmentDefaultFactory(
    private val fragment: Fragment,
    private val ownerDelegate: Lazy<ViewModelStoreOwner>
) : Function0<ViewModelProvider.Factory> {
    /**
     * The owner is resolved lazily, on the first factory request, so it may be created after this
     * object.
     */
    override fun invoke(): ViewModelProvider.Factory {
        val owner = ownerDelegate.value
        // Owners lacking a default factory fall back to the fragment's one.
        return if (owner is HasDefaultViewModelProviderFactory)
            owner.defaultViewModelProviderFactory
        else
            fragment.defaultViewModelProviderFactory
    }
}
