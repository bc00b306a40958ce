/*
 * Dagger factory for the micro-market product list's view model. It stores providers for the
 * Bluetooth session manager, the Bluetooth adapter and the micro-market repository. Each get()
 * pulls one value from each provider and passes them to newInstance. create and newInstance are
 * static, so a caller can build the factory, or a view model directly, without holding an
 * instance.
 */
package com.renrafen.vending.ui.micro_market.product_list;

import android.bluetooth.BluetoothAdapter;

import com.renrafen.vending.manager.bluetooth.BleSessionManager;
import com.renrafen.vending.repository.MicroMarketRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

/** Builds MicroMarketProductsViewModel from three providers, asked again on every get(). */
public final class MicroMarketProductsViewModel_Factory implements Factory<MicroMarketProductsViewModel> {
  private final Provider<BleSessionManager> bleSessionManagerProvider;

  private final Provider<BluetoothAdapter> bluetoothAdapterProvider;

  private final Provider<MicroMarketRepository> repositoryProvider;

  public MicroMarketProductsViewModel_Factory(Provider<BleSessionManager> bleSessionManagerProvider,
      Provider<BluetoothAdapter> bluetoothAdapterProvider, Provider<MicroMarketRepository> repositoryProvider) {
    this.bleSessionManagerProvider = bleSessionManagerProvider;
    this.bluetoothAdapterProvider = bluetoothAdapterProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public MicroMarketProductsViewModel get() {
    // The argument order must match the view model constructor: session manager, then Bluetooth
    // adapter, then repository.
    return newInstance(bleSessionManagerProvider.get(), bluetoothAdapterProvider.get(), repositoryProvider.get());
  }

  public static MicroMarketProductsViewModel_Factory create(Provider<BleSessionManager> bleSessionManagerProvider,
      Provider<BluetoothAdapter> bluetoothAdapterProvider, Provider<MicroMarketRepository> repositoryProvider) {
    return new MicroMarketProductsViewModel_Factory(bleSessionManagerProvider, bluetoothAdapterProvider, repositoryProvider);
  }

  /**
   * Builds a view model straight from ready values, without asking any provider.
   */
  public static MicroMarketProductsViewModel newInstance(BleSessionManager bleSessionManager,
      BluetoothAdapter bluetoothAdapter, MicroMarketRepository repository) {
    return new MicroMarketProductsViewModel(bleSessionManager, bluetoothAdapter, repository);
  }
}
