/*
 * Supplies QrConnectionViewModel instances to dagger. Each get() asks the three providers for a
 * connection repository, a QR-code repository and the ScanQrCodeUtils, then passes them to
 * newInstance. newInstance runs the constructor, and with it the parsing in the view model's init
 * block. create() builds the factory from providers, and newInstance() builds a view model from
 * ready values.
 */
package com.renrafen.vending.ui.vm_qr_connection.connection;

import com.renrafen.vending.repository.ConnectionRepository;
import com.renrafen.vending.repository.QrCodeRepository;
import com.renrafen.vending.ui.scan_vending_point.scan_qrcode.ScanQrCodeUtils;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Silences unchecked-cast warnings on the provider types.
 */
@SuppressWarnings("unchecked")
public final class QrConnectionViewModel_Factory implements Factory<QrConnectionViewModel> {
  private final Provider<ConnectionRepository> repositoryProvider;

  private final Provider<QrCodeRepository> qrCodeRepositoryProvider;

  private final Provider<ScanQrCodeUtils> utilsProvider;

  public QrConnectionViewModel_Factory(Provider<ConnectionRepository> repositoryProvider,
      Provider<QrCodeRepository> qrCodeRepositoryProvider, Provider<ScanQrCodeUtils> utilsProvider) {
    this.repositoryProvider = repositoryProvider;
    this.qrCodeRepositoryProvider = qrCodeRepositoryProvider;
    this.utilsProvider = utilsProvider;
  }

  @Override
  public QrConnectionViewModel get() {
    // Builds a new view model on every call. Whether the utils object is shared between view
    // models depends on what its provider returns.
    return newInstance(repositoryProvider.get(), qrCodeRepositoryProvider.get(), utilsProvider.get());
  }

  public static QrConnectionViewModel_Factory create(Provider<ConnectionRepository> repositoryProvider,
      Provider<QrCodeRepository> qrCodeRepositoryProvider, Provider<ScanQrCodeUtils> utilsProvider) {
    return new QrConnectionViewModel_Factory(repositoryProvider, qrCodeRepositoryProvider, utilsProvider);
  }

  public static QrConnectionViewModel newInstance(ConnectionRepository repository,
      QrCodeRepository qrCodeRepository, ScanQrCodeUtils utils) {
    return new QrConnectionViewModel(repository, qrCodeRepository, utils);
  }
}
