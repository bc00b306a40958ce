/*
 * Supplies, on each call, the ViewModelProvider.Factory for a lazily resolved store owner, so the
 * owner is looked up only when the factory is needed.
 */
package com.renrafen.vending.ui.fridge_reservation.add_fridge_screen

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

import kotlin.Lazy

// Uses the owner's default factory when it has one, otherwise the fragment's.
class AddFridgeFragmentDefaultFactory(
    private val viewModelsFragment: Fragment, private val ownerDelegate: Lazy<ViewModelStoreOwner>
) : Function0<ViewModelProvider.Factory> {
    override fun invoke(): ViewModelProvider.Factory {
        // Reading the lazy value here defers resolving the owner until the factory is requested.
        val owner = ownerDelegate.value
        // An owner without its own default factory, or one that yields null, falls back to the
        // fragment's factory.
        return if (owner is HasDefaultViewModelProviderFactory) owner.defaultViewModelProviderFactory ?: viewModelsFragment.defaultViewModelProviderFactory
        else viewModelsFragment.defaultViewModelProviderFactory
    }
}
