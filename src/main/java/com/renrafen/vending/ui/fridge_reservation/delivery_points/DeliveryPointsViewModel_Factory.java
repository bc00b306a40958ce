/*
 * A Dagger Factory for DeliveryPointsViewModel. get constructs a new instance each time with the
 * repository current at that moment. create only wraps the provider, and newInstance builds the
 * view model from a repository already in hand.
 */
package com.renrafen.vending.ui.fridge_reservation.delivery_points;

import com.renrafen.vending.ui.fridge_reservation.FridgeReservationRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

/** Builds DeliveryPointsViewModel from its provider, asked again on every get(). */
public final class DeliveryPointsViewModel_Factory implements Factory<DeliveryPointsViewModel> {
  private final Provider<FridgeReservationRepository> repositoryProvider;

  public DeliveryPointsViewModel_Factory(Provider<FridgeReservationRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public DeliveryPointsViewModel get() {
    return newInstance(repositoryProvider.get());
  }

  public static DeliveryPointsViewModel_Factory create(Provider<FridgeReservationRepository> repositoryProvider) {
    return new DeliveryPointsViewModel_Factory(repositoryProvider);
  }

  public static DeliveryPointsViewModel newInstance(FridgeReservationRepository repository) {
    return new DeliveryPointsViewModel(repository);
  }
}
