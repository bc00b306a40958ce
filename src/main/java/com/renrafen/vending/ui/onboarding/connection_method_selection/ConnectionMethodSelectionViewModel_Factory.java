/*
 * Dagger factory for the sale-point lookup view model. It holds providers for the QR code
 * repository and the request helper. Each get() takes a value from both and passes them to
 * newInstance, which calls the constructor.
 */
package com.renrafen.vending.ui.onboarding.connection_method_selection;

import com.renrafen.vending.repository.QrCodeRepository;
import com.renrafen.vending.util.network.RequestHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

/** Builds ConnectionMethodSelectionViewModel from two providers, asked again on every get(). */
public final class ConnectionMethodSelectionViewModel_Factory implements Factory<ConnectionMethodSelectionViewModel> {
  private final Provider<QrCodeRepository> qrCodeRepositoryProvider;

  private final Provider<RequestHelper> requestHelperProvider;

  public ConnectionMethodSelectionViewModel_Factory(Provider<QrCodeRepository> qrCodeRepositoryProvider,
      Provider<RequestHelper> requestHelperProvider) {
    this.qrCodeRepositoryProvider = qrCodeRepositoryProvider;
    this.requestHelperProvider = requestHelperProvider;
  }

  @Override
  public ConnectionMethodSelectionViewModel get() {
    // The order follows the constructor: QR code repository first, request helper second.
    return newInstance(qrCodeRepositoryProvider.get(), requestHelperProvider.get());
  }

  public static ConnectionMethodSelectionViewModel_Factory create(
      Provider<QrCodeRepository> qrCodeRepositoryProvider, Provider<RequestHelper> requestHelperProvider) {
    return new ConnectionMethodSelectionViewModel_Factory(qrCodeRepositoryProvider, requestHelperProvider);
  }

  /**
   * Builds the view model from ready values, with no providers involved.
   */
  public static ConnectionMethodSelectionViewModel newInstance(QrCodeRepository qrCodeRepository,
      RequestHelper requestHelper) {
    return new ConnectionMethodSelectionViewModel(qrCodeRepository, requestHelper);
  }
}
