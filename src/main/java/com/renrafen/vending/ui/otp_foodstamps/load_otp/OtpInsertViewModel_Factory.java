/*
 * Turns an OtpRepository provider into OtpInsertViewModel objects. create wraps the provider in a
 * new factory, get() passes the provider's value to newInstance, and newInstance calls the
 * constructor. No view model is kept, so each get() yields a new one.
 */
package com.renrafen.vending.ui.otp_foodstamps.load_otp;

import com.renrafen.vending.ui.otp_foodstamps.OtpRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

/** Builds OtpInsertViewModel from its provider, asked again on every get(). */
public final class OtpInsertViewModel_Factory implements Factory<OtpInsertViewModel> {
  private final Provider<OtpRepository> repositoryProvider;

  public OtpInsertViewModel_Factory(Provider<OtpRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public OtpInsertViewModel get() {
    return newInstance(repositoryProvider.get());
  }

  public static OtpInsertViewModel_Factory create(Provider<OtpRepository> repositoryProvider) {
    return new OtpInsertViewModel_Factory(repositoryProvider);
  }

  public static OtpInsertViewModel newInstance(OtpRepository repository) {
    return new OtpInsertViewModel(repository);
  }
}
