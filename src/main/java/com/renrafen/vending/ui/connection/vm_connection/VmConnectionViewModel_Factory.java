/*
 * Builds VmConnectionViewModel from a ConnectionRepository provider and a QrCodeRepository
 * provider. get() asks each provider for a value on every call and hands both to newInstance.
 * newInstance can also be called directly with repositories already in hand, and create only wraps
 * the two providers.
 */
package com.renrafen.vending.ui.connection.vm_connection;

import com.renrafen.vending.repository.ConnectionRepository;
import com.renrafen.vending.repository.QrCodeRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings("unchecked")
public final class VmConnectionViewModel_Factory implements Factory<VmConnectionViewModel> {
  /**
   * Read once per get(); whether each call yields a new repository depends on the provider.
   */
  private final Provider<ConnectionRepository> repositoryProvider;

  private final Provider<QrCodeRepository> qrCodeRepositoryProvider;

  public VmConnectionViewModel_Factory(Provider<ConnectionRepository> repositoryProvider,
      Provider<QrCodeRepository> qrCodeRepositoryProvider) {
    this.repositoryProvider = repositoryProvider;
    this.qrCodeRepositoryProvider = qrCodeRepositoryProvider;
  }

  @Override
  public VmConnectionViewModel get() {
    // The two values are passed in constructor order: the connection repository first, then the QR
    // code repository.
    return newInstance(repositoryProvider.get(), qrCodeRepositoryProvider.get());
  }

  public static VmConnectionViewModel_Factory create(Provider<ConnectionRepository> repositoryProvider,
      Provider<QrCodeRepository> qrCodeRepositoryProvider) {
    return new VmConnectionViewModel_Factory(repositoryProvider, qrCodeRepositoryProvider);
  }

  public static VmConnectionViewModel newInstance(ConnectionRepository repository,
      QrCodeRepository qrCodeRepository) {
    return new VmConnectionViewModel(repository, qrCodeRepository);
  }
}
