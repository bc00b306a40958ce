/*
 * Checks the online recharge report through the repository and turns the outcome into LiveData
 * that the screen observes. startVerificationFlow starts two coroutines in viewModelScope: one
 * runs the request in callTicketClustered, and one waits for the wallet's timeout. The timeout
 * coroutine reads networkCallJob, and if that job is still active it posts a TimeoutExceeded
 * navigation. Either coroutine can post to navigateNextScreen. The services in each navigation
 * come from reportsModel's stored response.
 */
package com.renrafen.vending.ui.automatic_reports.online_recharge

import android.app.Activity
import android.content.Context
import android.view.View
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.renrafen.vending.R
import com.renrafen.vending.model.dto.SingleService
import com.renrafen.vending.persistence.dao.UserWalletDAO
import com.renrafen.vending.ui.automatic_reports.AutomaticReportsRepository
import com.renrafen.vending.ui.automatic_reports.OnlineRechargeUtils
import com.renrafen.vending.ui.automatic_reports.ReportOutcome
import com.renrafen.vending.ui.automatic_reports.ecommerce.ReportsModel
import com.renrafen.vending.ui.base.BaseViewModel
import com.renrafen.vending.ui.utils.Event
import com.renrafen.vending.util.NetworkConnectionMonitor
import com.renrafen.vending.util.network.models.ResultWrapper
import java.text.DateFormat
import java.util.Calendar
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class OnlineRechargeReportViewModel @Inject constructor(
    val repository: AutomaticReportsRepository,
    var onlineRechargeUtils: OnlineRechargeUtils,
    private var reportsModel : ReportsModel
) : BaseViewModel() {
    var shouldNavigate = false
    var shouldShowFullScreen = true

    /**
     * The timeout coroutine checks isActive on this job to decide whether the request has run past
     * its limit.
     */
    var networkCallJob: Job? = null
    var networkCallMonitorJob: Job? = null

    private var currentDate: Calendar? = null
    private var currentTime: Calendar? = null
    private var dateFormat: DateFormat? = null
    private var timeFormat: DateFormat? = null

    /**
     * Carries View.VISIBLE while a request runs and View.GONE on every branch after the call
     * returns.
     */
    val isLoading: MutableLiveData<Event<Int>> by lazy {
        MutableLiveData()
    }

    /**
     * Holds the message, the outcome, and the services list from reportsModel, which may be null.
     */
    val navigateNextScreen: MutableLiveData<Triple<String?, ReportOutcome, List<SingleService>?>> by lazy {
        MutableLiveData()
    }

    val networkStateError: MutableLiveData<Event<Unit>> by lazy {
        MutableLiveData()
    }

    val responseReceived: MutableLiveData<Event<String>> by lazy {
        MutableLiveData()
    }

    val closeNavigation: MutableLiveData<Event<Unit>> by lazy {
        MutableLiveData()
    }

    /**
     * Returns as soon as both coroutines are launched and does not wait for the request to finish.
     */
    suspend fun startVerificationFlow(context: Context, activity: Activity, hasNfc: Boolean) {
        networkCallJob = viewModelScope.launch {
            callTicketClustered(context, activity, hasNfc)
        }
        // Reports a timeout if the request is still running once the wallet's timeout has elapsed
        networkCallMonitorJob = viewModelScope.launch {
            // The wallet timeout is multiplied by 1000, so a value of 30 gives a 30000 ms delay;
            // this treats the value as seconds.
            delay(UserWalletDAO.getWalletTicketAutomationRequestTimeoutForCurrentWallet() * 1000L)
            networkCallJob?.let {
                if (it.isActive) {
                    navigateNextScreen.postValue(Triple(context.getString(R.string.timeout_exceeded_subtitle_text), ReportOutcome.TimeoutExceeded, reportsModel.getResponse()?.services))
                } else {
                    // This cancels the monitor coroutine itself, through its own scope, not the
                    // request. If networkCallJob is null, nothing happens.
                    cancel()
                }
            }
        }
    }

    /**
     * Returns true only when wrapApiCall gives Success. It returns false when there is no
     * connection, on Error, and on any other result.
     */
    private suspend fun callTicketClustered(context: Context, activity: Activity, hasNfc: Boolean): Boolean {

        // This check runs before the loading indicator is shown, so this early return has no GONE
        // to post.
        if (!NetworkConnectionMonitor.isConnected()) {
            showSimpleAlert(
                R.string.notice_dialog_title,
                R.string.error_no_internet_connection
            ) { activity.finish() }
            return false
        }

        isLoading.postValue(Event(View.VISIBLE))

        return when (val result = wrapApiCall { repository.checkOnlineRechargeReport(provideIssueTimeCalendar(context), hasNfc) }) {
            is ResultWrapper.Success -> {
                isLoading.postValue(Event(View.GONE))
                // If the body is null, or its result is neither "ok" nor "ko", nothing is posted,
                // but loading is already hidden.
                if (result.response.isSuccessful) {
                    when (result.response.body()?.result) {
                        "ok" -> {
                            navigateNextScreen.postValue(Triple(result.response.body()?.message, ReportOutcome.TransactionsFound, reportsModel.getResponse()?.services))
                        }
                        "ko" -> {
                            // The shared utils flag is set before navigating; resetUtils later
                            // sets it to null, not false.
                            onlineRechargeUtils.fromOnlineRechargeReport = true
                            navigateNextScreen.postValue(Triple(result.response.body()?.message, ReportOutcome.TransactionsNotFound, reportsModel.getResponse()?.services))
                        }
                    }
                } else {
                    showGenericErrorFullScreen { activity.finish() }
                }
                true
            }
            is ResultWrapper.Error -> {
                isLoading.postValue(Event(View.GONE))
                // An Error result posts the same message and outcome as the timeout monitor.
                navigateNextScreen.postValue(Triple(context.getString(R.string.timeout_exceeded_subtitle_text), ReportOutcome.TimeoutExceeded, reportsModel.getResponse()?.services))
                false
            }
            else -> {
                isLoading.postValue(Event(View.GONE))
                showGenericErrorFullScreen { activity.finish() }
                false
            }
        }
    }

    /**
     * Copies year, month, day, hour and minute from fresh Calendar instances into issueTime.
     * Seconds and milliseconds keep the values from issueTime's own getInstance. For example, a
     * call at 14:05:37 gives 14:05:37.
     */
    private fun provideIssueTimeCalendar(context: Context): Calendar {
        currentDate = Calendar.getInstance()
        currentTime = Calendar.getInstance()
        dateFormat = android.text.format.DateFormat.getDateFormat(context)
        timeFormat = android.text.format.DateFormat.getTimeFormat(context)

        val issueTime = Calendar.getInstance()
        issueTime[Calendar.YEAR] = currentDate!![Calendar.YEAR]
        issueTime[Calendar.MONTH] = currentDate!![Calendar.MONTH]
        issueTime[Calendar.DAY_OF_MONTH] = currentDate!![Calendar.DAY_OF_MONTH]
        issueTime[Calendar.HOUR_OF_DAY] = currentTime!![Calendar.HOUR_OF_DAY]
        issueTime[Calendar.MINUTE] = currentTime!![Calendar.MINUTE]

        return issueTime
    }

    /**
     * Clears the flag set on the "ko" branch of callTicketClustered.
     */
    fun resetUtils() {
        onlineRechargeUtils.fromOnlineRechargeReport = null
    }
}
