/*
 * Supplies PurchaseTransactionDetailViewModel instances to dagger. Each get() takes a
 * BluetoothAdapter and a TransactionHistoryRepository from the two providers given at construction
 * and passes them to newInstance, which calls the view model's constructor. create() builds the
 * factory from providers, and newInstance() builds a view model directly from values.
 */
package com.renrafen.vending.ui.transaction_history.detail.purchase_detail;

import android.bluetooth.BluetoothAdapter;

import com.renrafen.vending.repository.TransactionHistoryRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

/** Builds PurchaseTransactionDetailViewModel from two providers, asked again on every get(). */
public final class PurchaseTransactionDetailViewModel_Factory implements Factory<PurchaseTransactionDetailViewModel> {
  private final Provider<BluetoothAdapter> bluetoothAdapterProvider;

  private final Provider<TransactionHistoryRepository> repositoryProvider;

  public PurchaseTransactionDetailViewModel_Factory(Provider<BluetoothAdapter> bluetoothAdapterProvider,
      Provider<TransactionHistoryRepository> repositoryProvider) {
    this.bluetoothAdapterProvider = bluetoothAdapterProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public PurchaseTransactionDetailViewModel get() {
    // The adapter is passed first and the repository second, matching the constructor's parameter
    // order.
    return newInstance(bluetoothAdapterProvider.get(), repositoryProvider.get());
  }

  public static PurchaseTransactionDetailViewModel_Factory create(Provider<BluetoothAdapter> bluetoothAdapterProvider,
      Provider<TransactionHistoryRepository> repositoryProvider) {
    return new PurchaseTransactionDetailViewModel_Factory(bluetoothAdapterProvider, repositoryProvider);
  }

  /**
   * get() ends here. Code that already holds both objects can call it directly to build the view
   * model without providers.
   */
  public static PurchaseTransactionDetailViewModel newInstance(BluetoothAdapter bluetoothAdapter, TransactionHistoryRepository repository) {
    return new PurchaseTransactionDetailViewModel(bluetoothAdapter, repository);
  }
}
