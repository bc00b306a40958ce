/*
 * Backs a purchase detail screen. It turns purchase items into display models through the
 * repository and exposes one-shot LiveData signals that the screen observes for back navigation,
 * promo, auth dialog, tutorial and Take5 launches. On creation it reads the current wallet from
 * Realm to set hasTake5. The connection flow checks permissions, the Bluetooth adapter, location
 * mode, airplane mode and internet. It then either posts a permission array or an enable-Bluetooth
 * intent for the activity to launch, or starts ConnectionActivity for a result. Signals use
 * postValue, so they can be raised from any thread and are delivered on the main thread later.
 */
package com.renrafen.vending.ui.transaction_history.detail.purchase_detail

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings

import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData

import com.renrafen.vending.R
import com.renrafen.vending.manager.TutorialManager
import com.renrafen.vending.manager.preferences.SharedPreferenceManager
import com.renrafen.vending.persistence.dao.UserDAO
import com.renrafen.vending.persistence.dao.UserWalletDAO
import com.renrafen.vending.repository.TransactionHistoryRepository
import com.renrafen.vending.ui.base.BaseViewModel
import com.renrafen.vending.ui.connection.ConnectionActivity
import com.renrafen.vending.ui.transaction_history.models.PurchaseModel
import com.renrafen.vending.ui.utils.Alert
import com.renrafen.vending.ui.utils.Event
import com.renrafen.vending.util.NetworkConnectionMonitor
import com.renrafen.vending.util.OSUtils
import com.renrafen.vending.util.network.models.SinglePurchaseItem
import com.renrafen.vending.util.os.SettingsHelper

import io.realm.Realm

import javax.inject.Inject

class PurchaseTransactionDetailViewModel @Inject constructor(
    private val bluetoothAdapter: BluetoothAdapter?,
    private val repository: TransactionHistoryRepository
) : BaseViewModel() {

    /**
     * Pure delegation to the repository; the view model keeps no copy of the list.
     */
    fun convertList(purchasesList: List<SinglePurchaseItem>) : List<PurchaseModel> = repository.parsePurchaseDetailList(purchasesList)

    val backNavigation by lazy { MutableLiveData<Event<Unit>>() }

    val openPromo by lazy { MutableLiveData<Event<Unit>>() }

    val openAuthDialog by lazy { MutableLiveData<Event<Unit>>() }

    fun backPressed(){
        backNavigation.postValue(Event(Unit))
        return
    }

    /**
     * Must stay declared above the init block, because properties and init run in declaration
     * order and the lazy delegate would not exist yet when init reads it.
     */
    val hasTake5 by lazy { MutableLiveData<Boolean>() }

    fun handleDiscountAndPromo(){
        openPromo.postValue(Event(Unit))
        return
    }

    init {
        // Runs once per view model instance, so a wallet change made after creation is not
        // reflected until a new instance is built.
        hasTake5.postValue(checkTakeFive())
    }

    /**
     * True only when a current wallet exists, its walletServices is non-empty, and
     * walletServicePriorityItems is non-null and holds an entry whose serviceType is exactly
     * "TAKE5". The Realm instance is closed by use even on the early return from inside the block.
     */
    fun checkTakeFive(): Boolean {
        Realm.getDefaultInstance().use {
            val wallet = UserWalletDAO.getCurrentWallet(it)
            if (wallet != null && !wallet.walletServices.isNullOrEmpty()){
                wallet.walletServicePriorityItems?.let { services ->
                    return services.any { service ->
                        service.serviceType == "TAKE5"
                    }
                }
            }
        }
        return false
    }


    val launchBleLauncherRequest by lazy { MutableLiveData<Intent>() }
    val launchLocationPermissionRequest by lazy { MutableLiveData<Array<String>>() }

    fun connectionNavigation(context: Context, activity: Activity){
        // When the preference is missing it reads as false, so the search runs by default.
        if (!SharedPreferenceManager.get().getBoolean("EXE_INTERACTIVE_NOTIFICATION", false)) {
            searchVM(context, activity)
        }
    }

    fun searchVM(context: Context, activity: Activity) {
        val hasPermissions = hasMultiplePermissions(context)
        val bluetoothActive = checkBlueToothStatus()
        if (hasPermissions && bluetoothActive) {
            // Location must not be off, airplane mode must be off and internet present. If any of
            // these fails, the connection screen is still opened, but with the permission-request
            // flag set.
            if (SettingsHelper.getLocationMode(context) != Settings.Secure.LOCATION_MODE_OFF && !isAeroModeOn(context) && OSUtils.hasInternetConnection(context))
                goToConnectionActivity(startWithPermissionRequest = false, isFromTapNfc = false, activity)
            else
                goToConnectionActivity(startWithPermissionRequest = true, isFromTapNfc = false, activity)
        } else {
            // Permissions are handled before Bluetooth, so if both are missing only the permission
            // request is posted. The enable-Bluetooth prompt comes on a later call, after the
            // grant.
            if (!hasPermissions) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                    // On API 31 and above BLUETOOTH_SCAN is added, matching the extra check in
                    // hasMultiplePermissions.
                    launchLocationPermissionRequest.postValue(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_SCAN))
                else
                    launchLocationPermissionRequest.postValue(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION))
                return
            }
            if (!bluetoothActive) {
                val enableBluetoothIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                launchBleLauncherRequest.postValue(enableBluetoothIntent)
                return
            }
        }
    }

    fun isAeroModeOn(context: Context): Boolean {
        // A stored value of 0 or a missing setting counts as off; any other integer counts as on.
        return Settings.System.getInt(context.contentResolver, Settings.Global.AIRPLANE_MODE_ON, 0) != 0
    }

    // 88 is the request code the caller receives the connection result with
    fun goToConnectionActivity(startWithPermissionRequest : Boolean, isFromTapNfc : Boolean, activity: Activity) {
        if (startWithPermissionRequest)
            // The two branches differ only in the fourth argument, true versus null.
            activity.startActivityForResult(ConnectionActivity.getConnectionNavigationIntent(activity, null, null, true, isFromTapNfc), 88)
        else
            activity.startActivityForResult(ConnectionActivity.getConnectionNavigationIntent(activity, null, null, null, isFromTapNfc), 88)
    }

    fun hasMultiplePermissions(context: Context): Boolean{
        val permissionLocation = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
        // Fine location is required on every version; API 31 and above additionally require
        // BLUETOOTH_SCAN to be granted.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val permissionBluetooth = ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN)
            (permissionLocation == PackageManager.PERMISSION_GRANTED) && (permissionBluetooth == PackageManager.PERMISSION_GRANTED)
        } else {
            (permissionLocation == PackageManager.PERMISSION_GRANTED)
        }
    }

    /**
     * checkBlueToothStatus
     *
     * This method checks the bluetooth status, if it's turned on or not
     */
    fun checkBlueToothStatus(): Boolean {
        // A device without an adapter reads as off, so searchVM posts the enable-Bluetooth intent
        // in that case too.
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled
    }

    fun hasNearDevicesPermission(context: Context?): Boolean {
        // A null context is treated as not granted.
        if (context != null) {
            return ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED
        }
        return false
    }

    fun showTake5OrItsTutorial(activity: Activity) {
        // Throws if no user id is stored, so this must only be called for a signed-in user.
        val userId = UserDAO.getUserId()!!
        TutorialManager.run {
            // The tutorial is marked shown only after the network check passes, so the offline
            // retry re-runs this check with the flag still unset.
            if (shouldShowTutorial(userId, "TAKE5")) {
                if (!NetworkConnectionMonitor.Network.isConnected()) {
                    // Retry calls this method again. Close does nothing, which leaves the tutorial
                    // unshown for the next attempt.
                    alertDialog.postValue(Event(
                        Alert.Fullscreen(
                            R.string.generic_something_went_wrong_error,
                            R.string.generic_error_retry_no_connection,
                            R.string.retry,
                            { showTake5OrItsTutorial(activity) },
                            R.string.generic_close,
                            {}
                        )
                    ))
                    return
                }
                setTutorialShown(userId, "TAKE5")
                launchSlideTutorialActivity.postValue(Event(Unit))
            } else {
                // Users who have already seen the tutorial go straight to Take5.
                launchTake5.postValue(Event(Unit))
            }
        }
    }

    /**
     * Posted at most once per user, because the flag is set just before posting.
     */
    val launchSlideTutorialActivity by lazy { MutableLiveData<Event<Unit>>() }

    val launchTake5 by lazy { MutableLiveData<Event<Unit>>() }
}
