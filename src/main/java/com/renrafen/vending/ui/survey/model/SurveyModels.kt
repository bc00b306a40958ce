package com.renrafen.vending.ui.survey.model

import android.widget.ImageView

/** One survey question as the server sends it; the reward fields of the first apply to the survey. */
class SurveyInAppModel(
    val surveyId: Int? = null,
    val surveyType: String? = null,
    val surveyText: String? = null,
    val surveyIsSkippable: Boolean? = null,
    val surveyMaxAnswers: Int? = null,
    val surveyAnswers: List<SurveyMultipleOptionsModel>? = null,
    val surveyRewardType: String? = null,
    val surveyRewardValue: Int? = null,
    val requestStoreRating: Boolean? = null
) {
    enum class SurveyStatus { VIEWED, SKIPPED, RATING_SENT, FEEDBACK_SENT, REWARD_UNLOCKED }
}

/** An answer option of a MULTIPLE_ANSWER question. */
class SurveyMultipleOptionsModel(val answerId: Int? = null, val answerText: String? = null)

data class SurveyLikertItem(val image: ImageView, var checked: Boolean)
