/*
 * Holds the objects the app's screens depend on and turns a requested view model class into an
 * instance built from them. Each field is built at one of three times: with the application (the
 * plain vals), on first read (the lazy ones), or on every read or call (smartVendingApi,
 * bluetoothAdapter, fridgeReservationRepository). viewModelFactory reads these members when a view
 * model is requested. Objects held in plain fields are therefore shared by every view model that
 * takes them, while a QrCodeRepository is new for each view model.
 */
package com.renrafen.vending

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import com.renrafen.vending.repository.QrCodeRepository
import com.renrafen.vending.ui.onboarding.accept_profiling.first_profiling.FirstProfilingViewModel
import com.renrafen.vending.ui.onboarding.accept_profiling.first_profiling.FirstProfilingViewModel_Factory
import com.renrafen.vending.ui.onboarding.connection_method_selection.ConnectionMethodSelectionViewModel
import com.renrafen.vending.ui.onboarding.connection_method_selection.ConnectionMethodSelectionViewModel_Factory
import com.renrafen.vending.ui.onboarding.sale_point_privacy_policy.SalePointPrivacyPolicyViewModel
import com.renrafen.vending.ui.onboarding.sale_point_privacy_policy.SalePointPrivacyPolicyViewModel_Factory
import com.renrafen.vending.ui.onboarding.sale_point_privacy_policy.model.PrivacyPolicyFlowInformation
import com.renrafen.vending.util.HttpClientSelector
import com.renrafen.vending.util.network.RequestHelper
import com.renrafen.vending.util.network.api.SmartVendingApi
import com.renrafen.vending.ui.scan_vending_point.scan_qrcode.ScanQrCodeUtils
import com.renrafen.vending.ui.pagopa_payment.models.PagoPaPaymentModel
import com.renrafen.vending.manager.bluetooth.VmModeManager
import com.renrafen.vending.ui.automatic_reports.AutomaticReportsRepository
import com.renrafen.vending.ui.automatic_reports.OnlineRechargeUtils
import com.renrafen.vending.ui.automatic_reports.ecommerce.ReportsModel
import com.renrafen.vending.ui.automatic_reports.online_recharge.OnlineRechargeReportViewModel
import com.renrafen.vending.ui.automatic_reports.online_recharge.OnlineRechargeReportViewModel_Factory
import com.renrafen.vending.ui.fragment.SelectReportViewModel
import com.renrafen.vending.ui.fragment.SelectReportViewModel_Factory
import android.bluetooth.BluetoothManager
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import com.renrafen.vending.manager.LocationManager
import com.renrafen.vending.manager.PermissionManager
import com.renrafen.vending.manager.StoreManager
import com.renrafen.vending.repository.ConnectionRepository
import com.renrafen.vending.ui.alt_fridge.AltFridgeUtils
import com.renrafen.vending.ui.connection.select_vm.SelectVmViewModel
import com.renrafen.vending.ui.connection.select_vm.SelectVmViewModel_Factory
import com.renrafen.vending.ui.connection.vm_connection.VmConnectionViewModel
import com.renrafen.vending.ui.connection.vm_connection.VmConnectionViewModel_Factory
import com.renrafen.vending.ui.qrcode_payment_confirmation.TotemPaymentModel
import com.renrafen.vending.ui.scan_vending_point.scan_qrcode.ScanQrCodeViewModel
import com.renrafen.vending.ui.scan_vending_point.scan_qrcode.ScanQrCodeViewModel_Factory
import com.renrafen.vending.ui.vm_qr_connection.connection.QrConnectionViewModel
import com.renrafen.vending.ui.vm_qr_connection.connection.QrConnectionViewModel_Factory
import com.renrafen.vending.manager.bluetooth.BleSessionManager
import com.renrafen.vending.repository.MicroMarketRepository
import com.renrafen.vending.repository.TransactionHistoryRepository
import com.renrafen.vending.ui.fridge_reservation.FridgeReservationRepository
import com.renrafen.vending.ui.fridge_reservation.cart.CartReservationViewModel
import com.renrafen.vending.ui.fridge_reservation.cart.CartReservationViewModel_Factory
import com.renrafen.vending.ui.fridge_reservation.delivery_points.DeliveryPointsViewModel
import com.renrafen.vending.ui.fridge_reservation.delivery_points.DeliveryPointsViewModel_Factory
import com.renrafen.vending.ui.fridge_reservation.fridge_detail.product_list.FridgeReservationProductListViewModel
import com.renrafen.vending.ui.fridge_reservation.fridge_detail.product_list.FridgeReservationProductListViewModel_Factory
import com.renrafen.vending.ui.insert_manually.pick_service_fragment.PickManuallyInsertServiceViewModel
import com.renrafen.vending.ui.insert_manually.pick_service_fragment.PickManuallyInsertServiceViewModel_Factory
import com.renrafen.vending.ui.micro_market.product_list.MicroMarketProductsViewModel
import com.renrafen.vending.ui.micro_market.product_list.MicroMarketProductsViewModel_Factory
import com.renrafen.vending.ui.otp_foodstamps.OtpRepository
import com.renrafen.vending.ui.otp_foodstamps.load_otp.OtpInsertViewModel
import com.renrafen.vending.ui.otp_foodstamps.load_otp.OtpInsertViewModel_Factory
import com.renrafen.vending.ui.survey.SurveyBottomSheetViewModel
import com.renrafen.vending.ui.survey.SurveyBottomSheetViewModel_Factory
import com.renrafen.vending.ui.survey.SurveyUtil
import com.renrafen.vending.ui.transaction_history.detail.purchase_detail.PurchaseTransactionDetailViewModel
import com.renrafen.vending.ui.transaction_history.detail.purchase_detail.PurchaseTransactionDetailViewModel_Factory

/**
 * Written by hand in place of Hilt's generated base class. It holds the application's object
 * graph (what the @Inject constructors take) and the factory that `by viewModels()` gets in the
 * Hilt_ bases of fragments and activities: it builds each view model through its *_Factory.
 */
abstract class Hilt_SmartVendingApplication : Application() {

    /**
     * A getter, not a stored value: every read asks HttpClientSelector again. Objects built from
     * it keep the instance they got, so the lazy repositories below hold whatever it returned when
     * they were first used.
     */
    val smartVendingApi: SmartVendingApi get() = HttpClientSelector.smartVendingApi
    /**
     * Lazy, so RequestHelper is made on first use rather than while the Application is still being
     * constructed; every repository and view model here that takes a requestHelper gets this one
     * instance.
     */
    val requestHelper by lazy { RequestHelper(this) }
    /**
     * Built with the application and passed to every SalePointPrivacyPolicyViewModel, so any state
     * put in it outlives a single screen.
     */
    val privacyPolicyFlowInformation = PrivacyPolicyFlowInformation()
    /**
     * One instance for the whole process: PickManuallyInsertServiceViewModel, ScanQrCodeViewModel
     * and QrConnectionViewModel all receive it.
     */
    val scanQrCodeUtils = ScanQrCodeUtils()
    /**
     * Shared by PickManuallyInsertServiceViewModel and ScanQrCodeViewModel.
     */
    val pagoPaPaymentModel = PagoPaPaymentModel()

    /**
     * Must stay lazy: resources goes through the Application's base context, which is attached
     * only after construction, so reading it in a plain initializer would fail.
     */
    val vmModeManager by lazy { VmModeManager(resources) }
    val onlineRechargeUtils = OnlineRechargeUtils()
    /**
     * Handed only to ScanQrCodeViewModel, like altFridgeUtil below.
     */
    val totemPaymentModel = TotemPaymentModel()
    val altFridgeUtil = AltFridgeUtils.AltFridgeUtil()
    /**
     * Reading it forces smartVendingApi, requestHelper and vmModeManager. The single instance is
     * then shared by FirstProfilingViewModel, QrConnectionViewModel, SelectVmViewModel and
     * VmConnectionViewModel.
     */
    val connectionRepository by lazy { ConnectionRepository(smartVendingApi, requestHelper, vmModeManager) }
    /**
     * Looked up on each read. It is null when the device offers no BluetoothManager, and that null
     * is passed on to the view models that take it.
     */
    private val bluetoothAdapter get() = getSystemService(BluetoothManager::class.java)?.adapter
    /**
     * One instance for both SelectReportViewModel and OnlineRechargeReportViewModel.
     */
    val automaticReportsRepository by lazy { AutomaticReportsRepository(smartVendingApi, requestHelper, vmModeManager) }

    val surveyUtil = SurveyUtil()
    /**
     * The one GATT holder, handed to MicroMarketProductsViewModel; it is app-wide, so a link it
     * holds survives the screen.
     */
    val bleSessionManager = BleSessionManager()
    /**
     * A function, not a field: each call builds a new repository, so the cart, delivery point and
     * product list view models never share one.
     */
    fun fridgeReservationRepository() = FridgeReservationRepository(smartVendingApi, requestHelper, vmModeManager)

    /**
     * Built with the application and holding no state of its own; each create call returns a new
     * view model built from the members above. ViewModelProvider calls it only when its store has
     * no instance of that class yet.
     */
    val viewModelFactory = object : ViewModelProvider.Factory {
        // The branch value is cast to T unchecked. This holds because a branch is taken only when
        // modelClass equals that exact type. A subclass or an unlisted class reaches else and
        // throws IllegalArgumentException. The extras are never read.
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T = when (modelClass) {
            // Gets its own QrCodeRepository, built for this call, as do the other branches that
            // name one.
            SalePointPrivacyPolicyViewModel::class.java -> SalePointPrivacyPolicyViewModel_Factory.newInstance(
                QrCodeRepository(smartVendingApi, requestHelper), privacyPolicyFlowInformation
            )
            ConnectionMethodSelectionViewModel::class.java -> ConnectionMethodSelectionViewModel_Factory.newInstance(
                QrCodeRepository(smartVendingApi, requestHelper), requestHelper
            )
            FirstProfilingViewModel::class.java -> FirstProfilingViewModel_Factory.newInstance(connectionRepository)
            // ReportsModel.INSTANCE is the same object given to OnlineRechargeReportViewModel, so
            // the two report screens share it.
            SelectReportViewModel::class.java -> SelectReportViewModel_Factory.newInstance(automaticReportsRepository, ReportsModel.INSTANCE)
            OnlineRechargeReportViewModel::class.java -> OnlineRechargeReportViewModel_Factory.newInstance(
                automaticReportsRepository, onlineRechargeUtils, ReportsModel.INSTANCE
            )
            // Gets a repository of its own from fridgeReservationRepository(), but the shared
            // vmModeManager.
            CartReservationViewModel::class.java -> CartReservationViewModel_Factory.newInstance(fridgeReservationRepository(), vmModeManager)
            DeliveryPointsViewModel::class.java -> DeliveryPointsViewModel_Factory.newInstance(fridgeReservationRepository())
            FridgeReservationProductListViewModel::class.java -> FridgeReservationProductListViewModel_Factory.newInstance(fridgeReservationRepository())
            PickManuallyInsertServiceViewModel::class.java -> PickManuallyInsertServiceViewModel_Factory.newInstance(pagoPaPaymentModel, scanQrCodeUtils)
            // bluetoothAdapter may be null here; the MicroMarketRepository is new for each view
            // model.
            MicroMarketProductsViewModel::class.java -> MicroMarketProductsViewModel_Factory.newInstance(
                bleSessionManager, bluetoothAdapter, MicroMarketRepository(smartVendingApi, requestHelper)
            )
            OtpInsertViewModel::class.java -> OtpInsertViewModel_Factory.newInstance(OtpRepository(smartVendingApi, requestHelper))
            SurveyBottomSheetViewModel::class.java -> SurveyBottomSheetViewModel_Factory.newInstance(surveyUtil, smartVendingApi, requestHelper)
            // TransactionHistoryRepository takes no arguments and is new for each view model.
            PurchaseTransactionDetailViewModel::class.java -> PurchaseTransactionDetailViewModel_Factory.newInstance(bluetoothAdapter, TransactionHistoryRepository())
            // Takes the most arguments. New PermissionManager, LocationManager and StoreManager
            // wrap the application context. It also gets the camera provider future from
            // ProcessCameraProvider.getInstance and the main-thread executor, plus the shared
            // scanQrCodeUtils, pagoPaPaymentModel, totemPaymentModel and altFridgeUtil.
            ScanQrCodeViewModel::class.java -> ScanQrCodeViewModel_Factory.newInstance(
                bluetoothAdapter, PermissionManager(this@Hilt_SmartVendingApplication), ProcessCameraProvider.getInstance(this@Hilt_SmartVendingApplication),
                ContextCompat.getMainExecutor(this@Hilt_SmartVendingApplication), LocationManager(this@Hilt_SmartVendingApplication), QrCodeRepository(smartVendingApi, requestHelper),
                StoreManager(this@Hilt_SmartVendingApplication), scanQrCodeUtils, pagoPaPaymentModel, totemPaymentModel, altFridgeUtil
            )
            QrConnectionViewModel::class.java -> QrConnectionViewModel_Factory.newInstance(
                connectionRepository, QrCodeRepository(smartVendingApi, requestHelper), scanQrCodeUtils
            )
            // PermissionManager and LocationManager are new here, built on the application
            // context.
            SelectVmViewModel::class.java -> SelectVmViewModel_Factory.newInstance(
                connectionRepository, QrCodeRepository(smartVendingApi, requestHelper), PermissionManager(this@Hilt_SmartVendingApplication), LocationManager(this@Hilt_SmartVendingApplication), bluetoothAdapter
            )
            // Shares connectionRepository with the other connection view models, but not its
            // QrCodeRepository.
            VmConnectionViewModel::class.java -> VmConnectionViewModel_Factory.newInstance(connectionRepository, QrCodeRepository(smartVendingApi, requestHelper))
            else -> throw IllegalArgumentException("No view model factory for $modelClass")
        } as T
    }
}
