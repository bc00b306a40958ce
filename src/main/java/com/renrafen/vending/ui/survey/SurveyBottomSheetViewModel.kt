package com.renrafen.vending.ui.survey

import androidx.lifecycle.MutableLiveData
import com.renrafen.vending.persistence.dao.UserWalletDAO
import com.renrafen.vending.ui.base.BaseViewModel
import com.renrafen.vending.ui.utils.Event
import com.renrafen.vending.util.network.RequestHelper
import com.renrafen.vending.util.network.api.SmartVendingApi
import javax.inject.Inject

/** The survey sheet's server calls: its notification's status, and the survey closed early. */
class SurveyBottomSheetViewModel @Inject constructor(
    val util: SurveyUtil,
    private val api: SmartVendingApi,
    private val requestHelper: RequestHelper
) : BaseViewModel() {
    val dismiss = MutableLiveData<Event<Unit>?>()
    val proceedAfterNotification = MutableLiveData<Event<Unit>?>()

    /** READ or DELETED; once DELETED, the sheet goes on to the reward or closes. */
    suspend fun updateNotifications(status: String, notificationId: Int) {
        runCatching { api.updateNotificationStatus(requestHelper.composeBaseQueryParamWithUser(), notificationId, status) }
        if (status == "DELETED") proceedAfterNotification.postValue(Event(Unit))
    }

    /** Tells the server the survey of this access mode was closed before its end; then the sheet closes. */
    suspend fun checkSurveyUpdate(mode: String) {
        runCatching { api.closeSurvey(requestHelper.composeBaseQueryParamWithUser(), UserWalletDAO.getCurrentWalletBrand(), mode) }
        dismiss.postValue(Event(Unit))
    }

    fun resetSurvey() {
        util.surveyList = null
        util.mode = null
        util.notification = null
        util.dismissCallBack = null
    }
}
