/*
 * A Dagger Factory for CartReservationViewModel. get builds a new instance on each call, so no
 * view model is cached here. create wraps the two providers, and newInstance calls the constructor
 * directly with values already in hand, with the repository first and the mode manager second.
 */
package com.renrafen.vending.ui.fridge_reservation.cart;

import com.renrafen.vending.manager.bluetooth.VmModeManager;
import com.renrafen.vending.ui.fridge_reservation.FridgeReservationRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

/** Builds CartReservationViewModel from two providers, asked again on every get(). */
public final class CartReservationViewModel_Factory implements Factory<CartReservationViewModel> {
  private final Provider<FridgeReservationRepository> repositoryProvider;

  private final Provider<VmModeManager> vmModeManagerProvider;

  public CartReservationViewModel_Factory(Provider<FridgeReservationRepository> repositoryProvider,
      Provider<VmModeManager> vmModeManagerProvider) {
    this.repositoryProvider = repositoryProvider;
    this.vmModeManagerProvider = vmModeManagerProvider;
  }

  @Override
  public CartReservationViewModel get() {
    // Both providers are asked at build time, so each view model gets whatever they return at that
    // moment.
    return newInstance(repositoryProvider.get(), vmModeManagerProvider.get());
  }

  public static CartReservationViewModel_Factory create(Provider<FridgeReservationRepository> repositoryProvider,
      Provider<VmModeManager> vmModeManagerProvider) {
    return new CartReservationViewModel_Factory(repositoryProvider, vmModeManagerProvider);
  }

  public static CartReservationViewModel newInstance(FridgeReservationRepository repository, VmModeManager vmModeManager) {
    return new CartReservationViewModel(repository, vmModeManager);
  }
}
