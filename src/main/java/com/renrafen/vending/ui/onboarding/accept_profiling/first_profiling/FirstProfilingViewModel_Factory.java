/*
 * Dagger factory for the final onboarding view model. It holds one provider for the connection
 * repository. Each get() asks that provider for a value and passes it to newInstance. create and
 * newInstance are static helpers that build the factory, or a view model directly, without an
 * instance.
 */
package com.renrafen.vending.ui.onboarding.accept_profiling.first_profiling;

import com.renrafen.vending.repository.ConnectionRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

/** Builds FirstProfilingViewModel from its provider, asked again on every get(). */
public final class FirstProfilingViewModel_Factory implements Factory<FirstProfilingViewModel> {
  private final Provider<ConnectionRepository> connectionRepositoryProvider;

  public FirstProfilingViewModel_Factory(Provider<ConnectionRepository> connectionRepositoryProvider) {
    this.connectionRepositoryProvider = connectionRepositoryProvider;
  }

  @Override
  public FirstProfilingViewModel get() {
    return newInstance(connectionRepositoryProvider.get());
  }

  public static FirstProfilingViewModel_Factory create(Provider<ConnectionRepository> connectionRepositoryProvider) {
    return new FirstProfilingViewModel_Factory(connectionRepositoryProvider);
  }

  public static FirstProfilingViewModel newInstance(ConnectionRepository connectionRepository) {
    return new FirstProfilingViewModel(connectionRepository);
  }
}
