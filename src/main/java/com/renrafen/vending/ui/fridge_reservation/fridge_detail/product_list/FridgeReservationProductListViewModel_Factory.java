/*
 * A Dagger Factory for FridgeReservationProductListViewModel. get builds a fresh instance from the
 * repository the provider returns at that moment, and nothing is cached. create wraps a provider
 * into a factory, while newInstance skips the provider and calls the constructor directly.
 */
package com.renrafen.vending.ui.fridge_reservation.fridge_detail.product_list;

import com.renrafen.vending.ui.fridge_reservation.FridgeReservationRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

/** Builds FridgeReservationProductListViewModel from its provider, asked again on every get(). */
public final class FridgeReservationProductListViewModel_Factory implements Factory<FridgeReservationProductListViewModel> {
  private final Provider<FridgeReservationRepository> repositoryProvider;

  public FridgeReservationProductListViewModel_Factory(Provider<FridgeReservationRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public FridgeReservationProductListViewModel get() {
    return newInstance(repositoryProvider.get());
  }

  public static FridgeReservationProductListViewModel_Factory create(Provider<FridgeReservationRepository> repositoryProvider) {
    return new FridgeReservationProductListViewModel_Factory(repositoryProvider);
  }

  public static FridgeReservationProductListViewModel newInstance(FridgeReservationRepository repository) {
    return new FridgeReservationProductListViewModel(repository);
  }
}
