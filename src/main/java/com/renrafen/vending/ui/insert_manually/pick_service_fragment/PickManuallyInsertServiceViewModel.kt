/*
 * Loads the list of available services for the picker screen and reports results through LiveData
 * events for loading, the list, errors and closing. It also writes the user's choices into
 * injected shared objects, PagoPaPaymentModel and ScanQrCodeUtils. Network work runs on the io
 * scheduler, and its disposables live until the view model is cleared.
 */
package com.renrafen.vending.ui.insert_manually.pick_service_fragment

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.renrafen.vending.R
import com.renrafen.vending.model.dto.SingleService
import com.renrafen.vending.ui.base.BaseViewModel
import com.renrafen.vending.ui.pagopa_payment.models.NavigationCodes
import com.renrafen.vending.ui.pagopa_payment.models.PagoPaPaymentModel
import com.renrafen.vending.ui.scan_vending_point.scan_qrcode.ScanQrCodeUtils
import com.renrafen.vending.ui.utils.Alert
import com.renrafen.vending.ui.utils.Event
import com.renrafen.vending.util.NetworkConnectionMonitor
import com.renrafen.vending.util.network.SmartVendingClient
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import kotlinx.coroutines.launch

class PickManuallyInsertServiceViewModel
@Inject constructor(private val pagoPaData: PagoPaPaymentModel, val qrCodeUtils: ScanQrCodeUtils) : BaseViewModel() {

    // Posted when the user closes an error alert. The fragment pops its back stack in response.
    val closeNavigation: MutableLiveData<Event<Unit>> by lazy { MutableLiveData() }

    val fillServices: MutableLiveData<Event<List<SingleService>>> by lazy { MutableLiveData() }

    private val disposables = CompositeDisposable()

    fun initialize(context: Context) {
        getServices(context)
    }

    fun setConnectionType(type: String) {
        qrCodeUtils.connectionType = type
    }

    private fun getServices(context: Context) {
        // When offline, no request is made. A full-screen alert is posted instead: retry calls
        // getServices again, and close posts closeNavigation.
        if (!NetworkConnectionMonitor.Network.isConnected()) {
            alertDialog.postValue(
                Event(
                    Alert.Fullscreen(R.string.generic_something_went_wrong_error,
                        R.string.generic_error_retry_no_connection, R.string.retry, {
                            viewModelScope.launch {
                                getServices(context)
                            }
                        }, R.string.generic_close, {
                            closeNavigation.postValue(Event(Unit))
                        })
                )
            )
            return
        }
        // Loading is shown on subscribe and hidden on termination, whether the request succeeds or
        // fails, and doOnError also hides it.
        disposables.add(SmartVendingClient.getServicesList(context, true, null)
            .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).doOnSubscribe {
                showLoading.postValue(Event(true))
            }.doOnTerminate { showLoading.postValue(Event(false)) }.doOnError {
                showLoading.postValue(
                    Event(
                        false
                    )
                )
            }.subscribe({ response ->
                fillServices.postValue(Event(response.services))
            }, { e ->
                e.printStackTrace()
                // On failure the generic alert's action closes navigation, so no list is posted.
                showGenericErrorAlert {
                    closeNavigation.postValue(Event(Unit))
                }
            })
        )
    }

    fun setNavigationPagoPa(destination: NavigationCodes) {
        // Stored in the shared payment model for the PagoPA flow to read after its privacy step.
        pagoPaData.navigationAfterPrivacy = destination
    }

    override fun onCleared() {
        // Disposes any request still in flight so its callbacks no longer post to LiveData after
        // the view model is gone.
        disposables.clear()
        super.onCleared()
    }
}
