/*
 * Dagger factory for the manual-insert service picker's view model. It keeps the two providers it
 * is given. On each get() it asks both providers for values and hands them to newInstance, which
 * calls the constructor. create builds the factory from the same two providers.
 */
package com.renrafen.vending.ui.insert_manually.pick_service_fragment;

import com.renrafen.vending.ui.pagopa_payment.models.PagoPaPaymentModel;
import com.renrafen.vending.ui.scan_vending_point.scan_qrcode.ScanQrCodeUtils;

import dagger.internal.Factory;

import javax.inject.Provider;

/** Builds PickManuallyInsertServiceViewModel from two providers, asked again on every get(). */
public final class PickManuallyInsertServiceViewModel_Factory implements Factory<PickManuallyInsertServiceViewModel> {
  private final Provider<PagoPaPaymentModel> pagoPaDataProvider;

  private final Provider<ScanQrCodeUtils> qrCodeUtilsProvider;

  public PickManuallyInsertServiceViewModel_Factory(Provider<PagoPaPaymentModel> pagoPaDataProvider,
      Provider<ScanQrCodeUtils> qrCodeUtilsProvider) {
    this.pagoPaDataProvider = pagoPaDataProvider;
    this.qrCodeUtilsProvider = qrCodeUtilsProvider;
  }

  @Override
  public PickManuallyInsertServiceViewModel get() {
    // The providers are read here, not in the constructor, so each view model gets whatever
    // instances the providers hand out at that moment, shared or new.
    return newInstance(pagoPaDataProvider.get(), qrCodeUtilsProvider.get());
  }

  public static PickManuallyInsertServiceViewModel_Factory create(Provider<PagoPaPaymentModel> pagoPaDataProvider,
      Provider<ScanQrCodeUtils> qrCodeUtilsProvider) {
    return new PickManuallyInsertServiceViewModel_Factory(pagoPaDataProvider, qrCodeUtilsProvider);
  }

  public static PickManuallyInsertServiceViewModel newInstance(PagoPaPaymentModel pagoPaData, ScanQrCodeUtils qrCodeUtils) {
    return new PickManuallyInsertServiceViewModel(pagoPaData, qrCodeUtils);
  }
}
