/*
 * Checks the survey sheet the main page shows from the server's HOME survey. mainPageWithASurvey
 * seeds the user, the backend and one LIKERT question, then builds the page. shownSurvey waits for
 * the fragment tagged "SURVEY" and checks its question. One test rates and ends the survey, and
 * the other recreates the screen while the sheet is showing.
 */
package com.renrafen.vending.ui.survey

import android.view.View
import android.widget.TextView
import com.google.gson.JsonParser
import com.renrafen.vending.BackendRule
import com.renrafen.vending.R
import com.renrafen.vending.idle
import com.renrafen.vending.storeLoggedUser
import com.renrafen.vending.ui.activity.MainPageActivity
import com.renrafen.vending.waitUntil
import io.reactivex.android.plugins.RxAndroidPlugins
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class SurveyBottomSheetTest {
    @get:Rule
    val rule = BackendRule()

    /** The main page, which shows the server's HOME survey when it opens. */
    private fun mainPageWithASurvey(): ActivityController<MainPageActivity> {
        // Clears any main-thread scheduler override RxAndroid holds, so the default main scheduler
        // is used.
        RxAndroidPlugins.setMainThreadSchedulerHandler(null)
        storeLoggedUser("42", "ABC")
        rule.backend.addUser("42", "ABC", "10.00")
        rule.backend.servicesBackend.surveys["HOME"] =
            JsonParser.parseString("""[{"surveyId":3,"surveyType":"LIKERT","surveyText":"How was your coffee?"}]""").asJsonArray
        return Robolectric.buildActivity(MainPageActivity::class.java).setup()
    }

    private fun shownSurvey(activity: MainPageActivity): View {
        // The sheet appears after asynchronous work; polling on its view avoids reading the
        // fragment before it has one.
        waitUntil { activity.supportFragmentManager.findFragmentByTag("SURVEY")?.view != null }
        return activity.supportFragmentManager.findFragmentByTag("SURVEY")!!.requireView().also {
            assertEquals("How was your coffee?", it.requireViewById<TextView>(R.id.txtHeaderLikert).text.toString())
        }
    }

    @Test
    fun aRatingIsSentToTheServerAndTheSurveyEnds() {
        val sheet = shownSurvey(mainPageWithASurvey().get())
        // Picking the good face and then continuing sends the rating.
        sheet.requireViewById<View>(R.id.GoodImage).performClick()
        sheet.requireViewById<View>(R.id.continueBtn).performClick()
        idle()

        // The server must get two status updates in order: VIEWED with no rating, then RATING_SENT
        // with rating 4.
        assertEquals(listOf("VIEWED" to null, "RATING_SENT" to 4),
            rule.backend.servicesBackend.surveyStatuses.map { it.get("status").asString to it.get("ratingResult")?.asInt })
        assertTrue(sheet.requireViewById<View>(R.id.containerSurveyCompleted).visibility == View.VISIBLE)
    }

    @Test
    fun aSurveyShowingWhenTheScreenIsRecreatedComesBackWithItsQuestion() {
        val screen = mainPageWithASurvey()
        shownSurvey(screen.get())

        // After recreation the sheet must show again with the same question text.
        screen.recreate()
        shownSurvey(screen.get())
    }
}
