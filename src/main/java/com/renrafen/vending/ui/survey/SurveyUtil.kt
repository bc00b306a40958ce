package com.renrafen.vending.ui.survey

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.renrafen.vending.SmartVendingApplication
import com.renrafen.vending.model.dto.NotificationElement
import com.renrafen.vending.persistence.dao.UserWalletDAO
import com.renrafen.vending.ui.survey.model.SurveyInAppModel
import com.renrafen.vending.util.network.RequestHelper
import kotlinx.coroutines.launch

/**
 * The survey the survey sheet shows (one per app): its questions, the access mode it was asked
 * for, the notification it came from and what runs once it closes.
 */
class SurveyUtil {
    var surveyList: List<SurveyInAppModel>? = null
    var dismissCallBack: (() -> Unit)? = null
    var mode: String? = null
    var notification: NotificationElement? = null

    /** Asks the server for the survey of an access mode (e.g. "HOME") and shows it, if there is one. */
    fun showSurvey(activity: FragmentActivity, mode: String) = activity.lifecycleScope.launch {
        val app = activity.application as SmartVendingApplication
        val list = runCatching { app.smartVendingApi.getSurveyList(RequestHelper(activity).composeBaseQueryParamWithUser(), UserWalletDAO.getCurrentWalletBrand(), mode).surveyList }
            .getOrNull()
        if (!list.isNullOrEmpty() && !activity.isFinishing) {
            surveyList = list
            this@SurveyUtil.mode = mode
            SurveyBottomSheet().show(activity.supportFragmentManager, "SURVEY")
        }
    }
}
