/*
 * Loads the services list for TICKET_SERVICE_TYPE and exposes the outcome as Event-wrapped
 * LiveData. getServices first checks connectivity. When offline or when the request fails, it
 * posts a fullscreen alert whose retry runs the same call again and whose close posts
 * closeNavigation. On success it posts fillPage and stores the response on the injected
 * ReportsModel. onCleared clears the pending subscription.
 */
package com.renrafen.vending.ui.fragment

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.renrafen.vending.R
import com.renrafen.vending.model.dto.ServicesListResponse
import com.renrafen.vending.ui.automatic_reports.AutomaticReportsRepository
import com.renrafen.vending.ui.automatic_reports.ecommerce.ReportsModel
import com.renrafen.vending.ui.base.BaseViewModel
import com.renrafen.vending.ui.utils.Alert
import com.renrafen.vending.ui.utils.Event
import com.renrafen.vending.util.NetworkConnectionMonitor
import com.renrafen.vending.util.network.SmartVendingClient
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import kotlinx.coroutines.launch

class SelectReportViewModel @Inject constructor(val repository: AutomaticReportsRepository, val util: ReportsModel) : BaseViewModel()  {

    /**
     * Lazy, so the LiveData is created on its first observe or post.
     */
    val closeNavigation by lazy { MutableLiveData<Event<Unit>>() }
    val fillPage by lazy { MutableLiveData<Event<ServicesListResponse>>() }
    protected val disposables = CompositeDisposable()
    suspend fun getServices(context: Context){
        if (!NetworkConnectionMonitor.Network.isConnected()) {
            alertDialog.postValue(Event(
              Alert.Fullscreen(
                  titleRes = R.string.generic_something_went_wrong_error,
                  messageRes = R.string.generic_error_retry_no_connection,
                  primaryButtonRes = R.string.retry,
                  primaryButtonClick = { viewModelScope.launch { getServices(context) } },
                  secondaryButtonRes = R.string.generic_close,
                  secondaryButtonClick = { closeNavigation.postValue(Event(Unit)) })
            ))
            return
        } else {
            // subscribeOn moves the request to the io scheduler wherever it sits in the chain,
            // while observeOn delivers success and error on the main thread.
            disposables.add(
              SmartVendingClient.getServicesList(context, null, TICKET_SERVICE_TYPE)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnSubscribe {  }
                .doOnSuccess {  }
                .doOnError {  }
                .subscribe({
                               fillPage.postValue(Event(it))
                               // Kept on the shared model as well, so the list stays available
                               // there after the fillPage event is consumed.
                               util.response = it
                           }, {
                               // A failed request posts the same alert as the offline case, with
                               // the same retry and close actions.
                               alertDialog.postValue(Event(
                                 Alert.Fullscreen(
                                     titleRes = R.string.generic_something_went_wrong_error,
                                     messageRes = R.string.generic_error_retry_no_connection,
                                     primaryButtonRes = R.string.retry,
                                     primaryButtonClick = { viewModelScope.launch { getServices(context) } },
                                     secondaryButtonRes = R.string.generic_close,
                                     secondaryButtonClick = { closeNavigation.postValue(Event(Unit)) })
                               ))
                           })
            )
        }
    }

    override fun onCleared() {
        // Clearing disposes the pending request, so its callbacks stop posting to this view model
        // once it is gone.
        disposables.clear()
        super.onCleared()
    }

    companion object{
        private const val TICKET_SERVICE_TYPE = "TICKET.*"
    }
}
