/*
 * Builds SelectVmViewModel from five injected providers. The constructor and create only store the
 * providers. get asks each provider for a value at call time and hands the values to newInstance,
 * which passes them to the view model's constructor. newInstance can also be called directly with
 * ready values.
 */
package com.renrafen.vending.ui.connection.select_vm;

import android.bluetooth.BluetoothAdapter;

import com.renrafen.vending.manager.LocationManager;
import com.renrafen.vending.manager.PermissionManager;
import com.renrafen.vending.repository.ConnectionRepository;
import com.renrafen.vending.repository.QrCodeRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Unchecked-cast warnings are muted for the whole class.
 */
@SuppressWarnings("unchecked")
public final class SelectVmViewModel_Factory implements Factory<SelectVmViewModel> {
  private final Provider<ConnectionRepository> repositoryProvider;

  private final Provider<QrCodeRepository> qrCodeRepositoryProvider;

  private final Provider<PermissionManager> permissionManagerProvider;

  private final Provider<LocationManager> locationManagerProvider;

  /**
   * This provider may yield null; the view model takes a nullable adapter and treats null as
   * Bluetooth being off.
   */
  private final Provider<BluetoothAdapter> bluetoothAdapterProvider;

  public SelectVmViewModel_Factory(Provider<ConnectionRepository> repositoryProvider,
      Provider<QrCodeRepository> qrCodeRepositoryProvider,
      Provider<PermissionManager> permissionManagerProvider,
      Provider<LocationManager> locationManagerProvider,
      Provider<BluetoothAdapter> bluetoothAdapterProvider) {
    this.repositoryProvider = repositoryProvider;
    this.qrCodeRepositoryProvider = qrCodeRepositoryProvider;
    this.permissionManagerProvider = permissionManagerProvider;
    this.locationManagerProvider = locationManagerProvider;
    this.bluetoothAdapterProvider = bluetoothAdapterProvider;
  }

  @Override
  public SelectVmViewModel get() {
    // The argument order must match the constructor: repository, QR repository, permission,
    // location, Bluetooth.
    return newInstance(repositoryProvider.get(), qrCodeRepositoryProvider.get(), permissionManagerProvider.get(), locationManagerProvider.get(), bluetoothAdapterProvider.get());
  }

  public static SelectVmViewModel_Factory create(Provider<ConnectionRepository> repositoryProvider,
      Provider<QrCodeRepository> qrCodeRepositoryProvider,
      Provider<PermissionManager> permissionManagerProvider,
      Provider<LocationManager> locationManagerProvider,
      Provider<BluetoothAdapter> bluetoothAdapterProvider) {
    // Equivalent to calling the constructor, offered as a static entry point.
    return new SelectVmViewModel_Factory(repositoryProvider, qrCodeRepositoryProvider, permissionManagerProvider, locationManagerProvider, bluetoothAdapterProvider);
  }

  public static SelectVmViewModel newInstance(ConnectionRepository repository,
      QrCodeRepository qrCodeRepository, PermissionManager permissionManager,
      LocationManager locationManager, BluetoothAdapter bluetoothAdapter) {
    return new SelectVmViewModel(repository, qrCodeRepository, permissionManager, locationManager, bluetoothAdapter);
  }
}
