/*
 * Creates ScanQrCodeViewModel objects from eleven providers covering Bluetooth, permissions, the
 * CameraX camera provider future, an executor, location, the QR code repository, the store, scan
 * utilities, two payment models and a fridge helper. The constructor and create() only store the
 * providers. get() resolves all eleven and hands them to newInstance, which calls the view model
 * constructor with the same argument order. Callers that already hold the objects can use
 * newInstance directly and bypass the providers.
 */
package com.renrafen.vending.ui.scan_vending_point.scan_qrcode;

import android.bluetooth.BluetoothAdapter;

import androidx.camera.lifecycle.ProcessCameraProvider;

import com.google.common.util.concurrent.ListenableFuture;
import com.renrafen.vending.manager.LocationManager;
import com.renrafen.vending.manager.PermissionManager;
import com.renrafen.vending.manager.StoreManager;
import com.renrafen.vending.repository.QrCodeRepository;
import com.renrafen.vending.ui.alt_fridge.AltFridgeUtils.AltFridgeUtil;
import com.renrafen.vending.ui.pagopa_payment.models.PagoPaPaymentModel;
import com.renrafen.vending.ui.qrcode_payment_confirmation.TotemPaymentModel;

import dagger.internal.Factory;

import java.util.concurrent.Executor;

import javax.inject.Provider;

@SuppressWarnings("unchecked")
public final class ScanQrCodeViewModel_Factory implements Factory<ScanQrCodeViewModel> {
  private final Provider<BluetoothAdapter> bluetoothAdapterProvider;

  private final Provider<PermissionManager> permissionManagerProvider;

  /**
   * The view model receives the future itself, not a ProcessCameraProvider, so the camera provider
   * may not be ready yet when the view model is built and has to be taken from the future later.
   */
  private final Provider<ListenableFuture<ProcessCameraProvider>> cameraProviderFutureProvider;

  private final Provider<Executor> mainExecutorProvider;

  private final Provider<LocationManager> locationManagerProvider;

  private final Provider<QrCodeRepository> qrCodeRepositoryProvider;

  private final Provider<StoreManager> storeManagerProvider;

  private final Provider<ScanQrCodeUtils> qrConnectionUtilProvider;

  private final Provider<PagoPaPaymentModel> pagoPaDataProvider;

  private final Provider<TotemPaymentModel> totemPaymentModelProvider;

  private final Provider<AltFridgeUtil> altFridgeUtilProvider;

  public ScanQrCodeViewModel_Factory(Provider<BluetoothAdapter> bluetoothAdapterProvider,
      Provider<PermissionManager> permissionManagerProvider,
      Provider<ListenableFuture<ProcessCameraProvider>> cameraProviderFutureProvider,
      Provider<Executor> mainExecutorProvider, Provider<LocationManager> locationManagerProvider,
      Provider<QrCodeRepository> qrCodeRepositoryProvider,
      Provider<StoreManager> storeManagerProvider,
      Provider<ScanQrCodeUtils> qrConnectionUtilProvider,
      Provider<PagoPaPaymentModel> pagoPaDataProvider,
      Provider<TotemPaymentModel> totemPaymentModelProvider,
      Provider<AltFridgeUtil> altFridgeUtilProvider) {
    // The constructor resolves nothing and only keeps references. Building the factory therefore
    // does not touch Bluetooth, the camera or any repository until get() is called.
    this.bluetoothAdapterProvider = bluetoothAdapterProvider;
    this.permissionManagerProvider = permissionManagerProvider;
    this.cameraProviderFutureProvider = cameraProviderFutureProvider;
    this.mainExecutorProvider = mainExecutorProvider;
    this.locationManagerProvider = locationManagerProvider;
    this.qrCodeRepositoryProvider = qrCodeRepositoryProvider;
    this.storeManagerProvider = storeManagerProvider;
    this.qrConnectionUtilProvider = qrConnectionUtilProvider;
    this.pagoPaDataProvider = pagoPaDataProvider;
    this.totemPaymentModelProvider = totemPaymentModelProvider;
    this.altFridgeUtilProvider = altFridgeUtilProvider;
  }

  @Override
  public ScanQrCodeViewModel get() {
    // Each call invokes all eleven providers in declaration order. If any provider throws, no view
    // model is built. Provider scoping decides whether two view models share objects such as the
    // same QrCodeRepository.
    return newInstance(bluetoothAdapterProvider.get(), permissionManagerProvider.get(), cameraProviderFutureProvider.get(), mainExecutorProvider.get(), locationManagerProvider.get(), qrCodeRepositoryProvider.get(), storeManagerProvider.get(), qrConnectionUtilProvider.get(), pagoPaDataProvider.get(), totemPaymentModelProvider.get(), altFridgeUtilProvider.get());
  }

  public static ScanQrCodeViewModel_Factory create(
      Provider<BluetoothAdapter> bluetoothAdapterProvider,
      Provider<PermissionManager> permissionManagerProvider,
      Provider<ListenableFuture<ProcessCameraProvider>> cameraProviderFutureProvider,
      Provider<Executor> mainExecutorProvider, Provider<LocationManager> locationManagerProvider,
      Provider<QrCodeRepository> qrCodeRepositoryProvider,
      Provider<StoreManager> storeManagerProvider,
      Provider<ScanQrCodeUtils> qrConnectionUtilProvider,
      Provider<PagoPaPaymentModel> pagoPaDataProvider,
      Provider<TotemPaymentModel> totemPaymentModelProvider,
      Provider<AltFridgeUtil> altFridgeUtilProvider) {
    return new ScanQrCodeViewModel_Factory(bluetoothAdapterProvider, permissionManagerProvider, cameraProviderFutureProvider, mainExecutorProvider, locationManagerProvider, qrCodeRepositoryProvider, storeManagerProvider, qrConnectionUtilProvider, pagoPaDataProvider, totemPaymentModelProvider, altFridgeUtilProvider);
  }

  public static ScanQrCodeViewModel newInstance(BluetoothAdapter bluetoothAdapter,
      PermissionManager permissionManager,
      ListenableFuture<ProcessCameraProvider> cameraProviderFuture, Executor mainExecutor,
      LocationManager locationManager, QrCodeRepository qrCodeRepository,
      StoreManager storeManager, ScanQrCodeUtils qrConnectionUtil, PagoPaPaymentModel pagoPaData,
      TotemPaymentModel totemPaymentModel, AltFridgeUtil altFridgeUtil) {
    // Arguments are passed straight to the constructor without checks, so a null dependency is
    // only noticed inside ScanQrCodeViewModel.
    return new ScanQrCodeViewModel(bluetoothAdapter, permissionManager, cameraProviderFuture, mainExecutor, locationManager, qrCodeRepository, storeManager, qrConnectionUtil, pagoPaData, totemPaymentModel, altFridgeUtil);
  }
}
