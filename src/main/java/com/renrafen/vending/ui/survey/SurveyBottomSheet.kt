/*
 * Shows a series of in-app survey questions inside a bottom sheet and reports each step to the
 * server through SmartVendingClient.updateSurveyStatus. The question types are Likert, open
 * answer, NPS and multiple answer. Data flows one way: onViewCreated takes the question list and
 * close settings from viewModel.util, setUpQuestion draws one question and reports it as viewed, a
 * button press goes through checkAndSendAnswer to one of the send methods, and only a successful
 * response calls checkNextStep to move on. The fields index, totalQuestions, grade, answer,
 * multipleAnswers, isFeedback, surveyEnded, hasToCallReward and deniedReward carry state between
 * these calls. A Likert grade below 4 inserts a feedback screen before the next question. After
 * the last question a completion screen can unlock a reward, and every exit path either hands off
 * to the view model when mode is set or dismisses, resets the survey and calls the dismiss
 * callback, with an optional store rating request before that.
 */
package com.renrafen.vending.ui.survey

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.play.core.review.ReviewManagerFactory
import com.renrafen.vending.R
import com.renrafen.vending.databinding.SurveyNewBottonSheetBinding
import com.renrafen.vending.model.dto.NotificationElement
import com.renrafen.vending.persistence.dao.UserDAO
import com.renrafen.vending.persistence.dao.UserWalletDAO
import com.renrafen.vending.service.CoreService
import com.renrafen.vending.service.ServiceIndentificator
import com.renrafen.vending.ui.survey.model.SurveyInAppModel
import com.renrafen.vending.ui.survey.model.SurveyLikertItem
import com.renrafen.vending.ui.survey.model.SurveyMultipleOptionsModel
import com.renrafen.vending.ui.utils.Alert
import com.renrafen.vending.ui.widget.dialogs.AlertDialogManager
import com.renrafen.vending.util.OSUtils
import com.renrafen.vending.util.ViewUtil
import com.renrafen.vending.util.network.SmartVendingClient
import dagger.hilt.android.AndroidEntryPoint
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.launch
import okhttp3.internal.toImmutableList

/**
 * Bottom sheet that shows a list of in-app survey questions one at a time and reports each view,
 * skip or answer to the server. At the end it can unlock a reward and ask for a store rating.
 * Colors, dialogs and touch blocking go through its activity.
 */
@AndroidEntryPoint
class SurveyBottomSheet : Hilt_SurveyBottomSheet() {

    /** Kept from the first use on, so the answers of requests still running reach it after the sheet closes. */
    val activity: Activity by lazy { requireActivity() }

    /**
     * Backing field for the view binding, assigned in onCreateView; it stays null until then.
     */
    private var _binding : SurveyNewBottonSheetBinding? = null
    /**
     * checkNotNull throws IllegalStateException whenever _binding is null, so any view access
     * before onCreateView fails loudly instead of silently doing nothing.
     */
    private val binding get() = checkNotNull(_binding)
    /**
     * Scoped to this fragment by viewModels(); it supplies the survey data through util and the
     * dismiss and proceedAfterNotification events.
     */
    internal val viewModel : SurveyBottomSheetViewModel by viewModels()
    /**
     * Only created by setUpQuestion for a MULTIPLE_ANSWER question with at most one allowed answer
     * and a non-empty answer list; onSingleOptionClick reads it, and reading it before that
     * assignment throws UninitializedPropertyAccessException.
     */
    lateinit var singleOptionAdapter : SurveySingleChoiceAdapter
    /**
     * Only created by setUpQuestion for a MULTIPLE_ANSWER question whose surveyMaxAnswers is above
     * 1 and whose answer list is not empty.
     */
    lateinit var multipleOptionAdapter : SurveyMultipleChoiceAdapter
    lateinit var npsNumberAdapter : SurveyNPSAdapter

    /**
     * Position in surveyQuestions of the question on screen. It is not advanced while a feedback screen
     * is pending.
     */
    private var index = 0
    /**
     * Set only when the list holds more than one question, so it stays 0 for a single question;
     * then checks such as index >= totalQuestions - 1 become 0 >= -1 and treat that one question
     * as the last.
     */
    private var totalQuestions = 0
    /**
     * Holds the Likert grade 1 to 5 or the NPS grade 1 to 10 from the latest tap; it is only
     * overwritten by taps, and checkNextStep does not clear it.
     */
    private var grade : Int?= null
    /**
     * Text of the open answer or feedback field at the moment it was sent; checkNextStep resets it
     * to an empty string.
     */
    private var answer : String?= null
    /**
     * Set by the Likert continue button when the grade is below 4; while true, checkNextStep shows
     * the feedback screen instead of advancing, and sendFeedbackResult clears it on success.
     */
    private var isFeedback = false
    /**
     * Switches txtExit from closing the survey to refusing the reward; set on the completion
     * screen, or early when a feedback screen follows the last question.
     */
    private var surveyEnded = false
    /**
     * The question shown now, or the first question while the intro screen is up;
     * checkAndSendAnswer and the send methods all work on it.
     */
    private var currentQuestion : SurveyInAppModel? = null
    private var surveyQuestions : List<SurveyInAppModel>? = null
    /**
     * Taken from viewModel.util and invoked after each plain dismiss, following resetSurvey.
     */
    private var dismissCallback : (() -> Unit)?= null
    private var feedbackSent = false
    /**
     * When non-empty, every close path calls viewModel.checkSurveyUpdate with it instead of
     * dismissing the sheet here.
     */
    internal var mode : String? =null
    /**
     * When it has an id, the sheet marks it READ on open and DELETED on leaving the completed
     * survey.
     */
    internal var notification : NotificationElement? = null
    private val options : MutableList<SurveyMultipleOptionsModel> = mutableListOf()
    /**
     * Ids of the chosen answer options: at most one for a single-choice question, any number for a
     * multiple-choice question; checkNextStep clears it.
     */
    private var multipleAnswers : MutableList<Int> = mutableListOf()
    private val npsList : MutableList<Int> = (1..10).toMutableList()
    /**
     * Cleared by every skip button and never set back, so skipping even one question hides the
     * gift on the completion screen and stops proceedAfterNotification from unlocking the reward.
     */
    private var hasToCallReward = true
    /**
     * Set when txtExit is pressed after the survey ended, so proceedAfterNotification closes
     * without unlocking the reward.
     */
    private var deniedReward = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // attachToRoot is false because the fragment attaches the returned root view itself.
        _binding = SurveyNewBottonSheetBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Listeners and state are set up here rather than in onCreateView because they need both the
     * dialog and the view model's survey data.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The size of VeryBadImage in the layout becomes the resting size that
        // getViewScaleAnimator grows from and shrinks back to for every Likert image.
        likertImageWidth = binding.VeryBadImage.layoutParams.width
        likertImageHeight = binding.VeryBadImage.layoutParams.height
        // Forcing STATE_EXPANDED opens the sheet at full height instead of a partial peek.
        val dialog = dialog as BottomSheetDialog
        val behavior = dialog.behavior
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
        // The observers are registered before any request is started below, so dismiss and proceed
        // events raised by those requests are received.
        observeViewModel()
        // With isCancelable false, back presses and outside touches do not close the sheet; only
        // the exit, completion and reward paths do.
        isCancelable = false
        surveyQuestions = viewModel.util.surveyList
        dismissCallback = viewModel.util.dismissCallBack
        mode = viewModel.util.mode
        notification = viewModel.util.notification
        // dismiss() does not return from this method, so the setup below still runs; the question
        // branches guard on a non-empty list and show nothing in that case.
        if (surveyQuestions.isNullOrEmpty())
            dismiss()
        // Order matches the grades the click listeners assign: VeryBadImage is grade 1 and
        // VeryGoodImage is grade 5.
        likertList = mutableListOf(
            SurveyLikertItem(binding.VeryBadImage, false),
            SurveyLikertItem(binding.BadImage, false),
            SurveyLikertItem(binding.OkImage, false),
            SurveyLikertItem(binding.GoodImage, false),
            SurveyLikertItem(binding.VeryGoodImage, false),
        )
        // A notification that opened the survey is marked READ once, skipped if its status is
        // already READ.
        if (notification?.id != null){
            if (notification?.status != "READ"){
                lifecycleScope.launch {
                    viewModel.updateNotifications("READ", notification!!.id.toInt())
                }
            }
        }
        // A single question skips the intro screen and is shown and reported as viewed at once;
        // totalQuestions is left at 0.
        if (surveyQuestions.isNullOrEmpty().not() && surveyQuestions?.count() == 1){
            index = 0
            currentQuestion = surveyQuestions?.get(0)
            currentQuestion?.let{ setUpQuestion(it) }
        } else if (surveyQuestions.isNullOrEmpty().not() && surveyQuestions?.count()!! > 1) {
            index = 0
            currentQuestion = surveyQuestions?.get(0)
            totalQuestions = surveyQuestions?.count()!!
            setUpMultipleQuestions(surveyQuestions?.get(0)?.surveyRewardType, surveyQuestions?.get(0)?.surveyRewardValue)
        }
        // Shared by the open answer and feedback screens: it updates the counter (typing "ok"
        // shows "2/180") and enables continueBtnTxt only while the field holds at least one
        // character, spaces included.
        binding.valueNote.addTextChangedListener(object: TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                binding.maxCharTv.text = "${s?.length}/180"
                val note = binding.valueNote.text.toString()
                if (note.isNotEmpty()){
                    binding.continueBtnTxt.isEnabled = true
                } else {
                    binding.continueBtnTxt.isEnabled = false
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })

        // A click restyles the border as well as focus does, since a field that already has focus
        // gets no new focus change when tapped.
        binding.valueNote.setOnClickListener {
            binding.noteContainer.setBackgroundResource(R.drawable.bordered_primary_with_white_bg)
        }

        // The primary border marks the field being edited; losing focus returns it to the grey
        // border.
        binding.valueNote.setOnFocusChangeListener{ _, hasFocus ->
            if (hasFocus){
                binding.noteContainer.setBackgroundResource(R.drawable.bordered_primary_with_white_bg)
            } else {
                binding.noteContainer.setBackgroundResource(R.drawable.bordered_grey_with_white_bg)
            }
        }

        // Before the survey ends this button leaves the survey; after it ends it means refusing
        // the reward.
        binding.txtExit.setOnClickListener {
            if (surveyEnded){
                // Marking the refusal first makes proceedAfterNotification close without unlocking
                // the reward, whichever way it is reached.
                deniedReward = true
                // With a notification id, the close is left to the view model after the DELETED
                // update; the observers in observeViewModel act on its events. Without an id,
                // proceedAfterNotification runs directly.
                if (notification?.id != null) {
                    lifecycleScope.launch {
                        viewModel.updateNotifications("DELETED", notification!!.id.toInt())
                    }
                } else {
                    proceedAfterNotification()
                }
            } else {
                // A non-empty mode hands the close to the view model; otherwise the sheet closes
                // itself below.
                if (mode.isNullOrEmpty().not())
                    lifecycleScope.launch {
                        viewModel.checkSurveyUpdate(mode!!)
                    }
                else {
                    // The store rating flag is read from the first question only, for the whole
                    // survey.
                    if (surveyQuestions?.get(0)?.requestStoreRating == true) {
                        showStoreRating()
                    }
                    // The sheet is dismissed before resetSurvey and the callback, so the callback
                    // runs after the sheet has started closing.
                    dismiss()
                    viewModel.resetSurvey()
                    dismissCallback?.invoke()
                }
            }
        }

        binding.clearBtn.setOnClickListener {
            binding.valueNote.text.clear()
        }

        // There is one skip button for each question screen, and all of them behave the same:
        // clear the reward flag and report SKIPPED, which advances only once the server answers.
        binding.skipBtnTxt.setOnClickListener {
            hasToCallReward = false
            checkAndSendAnswer(true)
        }

        binding.skipNps.setOnClickListener {
            hasToCallReward = false
            checkAndSendAnswer(true)
        }

        binding.skipMultipleChoice.setOnClickListener {
            hasToCallReward = false
            checkAndSendAnswer(true)
        }

        binding.skipBtn.setOnClickListener {
            hasToCallReward = false
            checkAndSendAnswer(true)
        }

        // Leaves the intro screen for the first question, which currentQuestion holds since
        // onViewCreated.
        binding.beginBtn.setOnClickListener {
            setUpQuestion(currentQuestion!!)
        }

        // The feedback decision is made before sending, so checkNextStep can read it when the
        // Likert result returns: grade 3 gives true and a feedback screen, grade 4 gives false.
        binding.continueBtn.setOnClickListener {
            isFeedback = grade != null && grade!! < 4
            checkAndSendAnswer(false)
        }

        // This button serves both the open answer screen and the feedback screen; isFeedback
        // decides which request a non-empty text goes to.
        binding.continueBtnTxt.setOnClickListener{
            answer = binding.valueNote.text.toString()
            // An empty text on the feedback screen falls through to checkAndSendAnswer, which for
            // a Likert question resends the grade.
            if(isFeedback && currentQuestion!=null && answer!!.isNotEmpty())
                sendFeedbackResult(currentQuestion!!, answer!!)
            else
                checkAndSendAnswer(false)
        }

        binding.continueNps.setOnClickListener{
            checkAndSendAnswer(false)
        }

        binding.continueMultipleChoice.setOnClickListener{
            checkAndSendAnswer(false)
        }

        // Unlike txtExit on the ended survey, this leaves deniedReward false, so
        // proceedAfterNotification may still unlock the reward.
        binding.continueSurveyCompleted.setOnClickListener {
            if (notification?.id != null) {
                lifecycleScope.launch {
                    viewModel.updateNotifications("DELETED", notification!!.id.toInt())
                }
            } else {
                proceedAfterNotification()
            }
        }

        // The grade is set even when the tap unchecks the face; continueBtn is then disabled, so
        // the leftover grade is not sent.
        binding.VeryBadImage.setOnClickListener {
            checkLikerElement(binding.VeryBadImage)
            grade = 1
        }

        binding.BadImage.setOnClickListener {
            checkLikerElement(binding.BadImage)
            grade = 2
        }

        binding.OkImage.setOnClickListener {
            checkLikerElement(binding.OkImage)
            grade = 3
        }

        binding.GoodImage.setOnClickListener {
            checkLikerElement(binding.GoodImage)
            grade = 4
        }

        binding.VeryGoodImage.setOnClickListener {
            checkLikerElement(binding.VeryGoodImage)
            grade = 5
        }

        // Each digit clears every highlight first, so only one number looks selected and grade
        // holds the number tapped (1 to 10).
        binding.digit1Wrap.setOnClickListener {
            resetNPSOptions()
            binding.digit1Wrap.setBackgroundResource(R.drawable.survey_nps_selected_container)
            binding.npsNumber1.setTextColor(requireContext().getColor(R.color.white))
            grade = 1
            binding.continueNps.isEnabled = true
        }

        binding.digit2Wrap.setOnClickListener {
            resetNPSOptions()
            binding.digit2Wrap.setBackgroundResource(R.drawable.survey_nps_selected_container)
            binding.npsNumber2.setTextColor(requireContext().getColor(R.color.white))
            grade = 2
            binding.continueNps.isEnabled = true
        }

        binding.digit3Wrap.setOnClickListener {
            resetNPSOptions()
            binding.digit3Wrap.setBackgroundResource(R.drawable.survey_nps_selected_container)
            binding.npsNumber3.setTextColor(requireContext().getColor(R.color.white))
            grade = 3
            binding.continueNps.isEnabled = true
        }

        binding.digit4Wrap.setOnClickListener {
            resetNPSOptions()
            binding.digit4Wrap.setBackgroundResource(R.drawable.survey_nps_selected_container)
            binding.npsNumber4.setTextColor(requireContext().getColor(R.color.white))
            grade = 4
            binding.continueNps.isEnabled = true
        }

        binding.digit5Wrap.setOnClickListener {
            resetNPSOptions()
            binding.digit5Wrap.setBackgroundResource(R.drawable.survey_nps_selected_container)
            binding.npsNumber5.setTextColor(requireContext().getColor(R.color.white))
            grade = 5
            binding.continueNps.isEnabled = true
        }

        binding.digit6Wrap.setOnClickListener {
            resetNPSOptions()
            binding.digit6Wrap.setBackgroundResource(R.drawable.survey_nps_selected_container)
            binding.npsNumber6.setTextColor(requireContext().getColor(R.color.white))
            grade = 6
            binding.continueNps.isEnabled = true
        }

        binding.digit7Wrap.setOnClickListener {
            resetNPSOptions()
            binding.digit7Wrap.setBackgroundResource(R.drawable.survey_nps_selected_container)
            binding.npsNumber7.setTextColor(requireContext().getColor(R.color.white))
            grade = 7
            binding.continueNps.isEnabled = true
        }

        binding.digit8Wrap.setOnClickListener {
            resetNPSOptions()
            binding.digit8Wrap.setBackgroundResource(R.drawable.survey_nps_selected_container)
            binding.npsNumber8.setTextColor(requireContext().getColor(R.color.white))
            grade = 8
            binding.continueNps.isEnabled = true
        }

        binding.digit9Wrap.setOnClickListener {
            resetNPSOptions()
            binding.digit9Wrap.setBackgroundResource(R.drawable.survey_nps_selected_container)
            binding.npsNumber9.setTextColor(requireContext().getColor(R.color.white))
            grade = 9
            binding.continueNps.isEnabled = true
        }

        binding.digit10Wrap.setOnClickListener {
            resetNPSOptions()
            binding.digit10Wrap.setBackgroundResource(R.drawable.survey_nps_selected_container)
            binding.npsNumber10.setTextColor(requireContext().getColor(R.color.white))
            grade = 10
            binding.continueNps.isEnabled = true
        }
    }

    /**
     * Unlocks the reward only when a current question exists, the first question names a reward
     * type, no question was skipped and the user did not refuse. Otherwise it goes straight to the
     * usual close path.
     */
    private fun proceedAfterNotification() {
        if (currentQuestion != null && surveyQuestions?.get(0)?.surveyRewardType != null && hasToCallReward && !deniedReward) {
            currentQuestion?.let { sendRewardResponseSurveyResult(it) }
        } else {
            if (mode.isNullOrEmpty().not())
                lifecycleScope.launch {
                    viewModel.checkSurveyUpdate(mode!!)
                }
            else {
                if (surveyQuestions?.get(0)?.requestStoreRating == true) {
                    showStoreRating()
                }
                dismiss()
                viewModel.resetSurvey()
                dismissCallback?.invoke()

            }
        }

    }

    /**
     * Selection state for the five Likert images; resetLikertChecks replaces the list with
     * unchecked items.
     */
    private var likertList : List<SurveyLikertItem> = mutableListOf()
    private var likertImageWidth = 0
    private var likertImageHeight = 0

    /**
     * Works like a radio group that can be cleared: tapping another face unchecks the old one and
     * checks the new one, and tapping the checked face again unchecks it. For example, with
     * BadImage checked, tapping GoodImage leaves only GoodImage checked; tapping GoodImage again
     * leaves none.
     */
    private fun checkLikerElement(image: ImageView) {
        for (item in likertList) {
            // Any other face that is still checked is cleared and tinted back to the primary
            // color.
            if (item.image != image && item.checked) {
                item.checked = false
                item.image.setColorFilter(activity.getColor(R.color.colorPrimary))
            }
            if (item.image == image && item.checked) {
                item.checked = false
                item.image.setColorFilter(activity.getColor(R.color.colorPrimary))
                binding.continueBtn.isEnabled = false
            }
            else if (item.image == image && !item.checked) {
                item.checked = true
                item.image.setColorFilter(activity.getColor(R.color.colorSecondary))
                binding.continueBtn.isEnabled = true
            }
        }
        // The final state wins over the per-item toggles above: continue is enabled exactly when
        // some face is checked.
        binding.continueBtn.isEnabled = likertList.any { it.checked }
    }

    /**
     * Both observers act only when getContentIfNotHandledOrReturnNull returns non-null; they are
     * tied to the view lifecycle, so they stop with the view.
     */
    private fun observeViewModel() {
        // The dismiss event runs the same close sequence as the local close paths: optional store
        // rating, dismiss, resetSurvey, then the callback.
        viewModel.dismiss.observe(viewLifecycleOwner) {
            if (it?.getContentIfNotHandledOrReturnNull() != null) {
                if (surveyQuestions?.get(0)?.requestStoreRating == true) {
                    showStoreRating()
                }
                dismiss()
                viewModel.resetSurvey()
                dismissCallback?.invoke()
            }
        }

        // Lets the view model resume the close flow, for example after a notification update that
        // this sheet started.
        viewModel.proceedAfterNotification.observe(viewLifecycleOwner) {
            if (it?.getContentIfNotHandledOrReturnNull() != null){
                proceedAfterNotification()
            }
        }
    }

    /**
     * Runs after the server confirms REWARD_UNLOCKED. The reward type of the first question picks
     * the message, and the reward value is passed both as the plural quantity and as the number in
     * the text. A value of 1 selects the singular form and 3 the plural form. The dialog's close
     * button runs the usual close sequence, and an unknown or missing type closes at once.
     */
    private fun showRewardFullscreen() {
        val rewardType = surveyQuestions?.get(0)?.surveyRewardType
        val surveyRewardValue = surveyQuestions?.get(0)?.surveyRewardValue
        if (rewardType != null && surveyRewardValue != null) {
            if (rewardType == "FREE_VEND_HOT") {
                AlertDialogManager.showFullScreenHappyDialog(
                    activity,
                    R.string.loyalty_success_title,
                    requireContext().resources.getQuantityString(
                        R.plurals.new_promo_details_page_box_reward_hot,
                        surveyRewardValue,
                        surveyRewardValue
                    ),
                    R.string.generic_close,
                    {
                        if (mode.isNullOrEmpty().not())
                            lifecycleScope.launch {
                                viewModel.checkSurveyUpdate(mode!!)
                            }
                        else {
                            if (surveyQuestions?.get(0)?.requestStoreRating == true) {
                                showStoreRating()
                            }
                            dismiss()
                            viewModel.resetSurvey()
                            dismissCallback?.invoke()

                        }
                    }
                )
            } else if (rewardType == "LOYALTY_BONUS_POINTS") {
                AlertDialogManager.showFullScreenHappyDialog(
                    activity,
                    R.string.loyalty_success_title,
                    requireContext().resources.getQuantityString(
                        R.plurals.survey_reward_success_description,
                        surveyRewardValue,
                        surveyRewardValue
                    ),
                    R.string.generic_close,
                    {
                        if (mode.isNullOrEmpty().not())
                            lifecycleScope.launch {
                                viewModel.checkSurveyUpdate(mode!!)
                            }
                        else {
                            if (surveyQuestions?.get(0)?.requestStoreRating == true) {
                                showStoreRating()
                            }
                            dismiss()
                            viewModel.resetSurvey()
                            dismissCallback?.invoke()

                        }
                    }
                )
            } else {
                if (mode.isNullOrEmpty().not())
                    lifecycleScope.launch {
                        viewModel.checkSurveyUpdate(mode!!)
                    }
                else {
                    if (surveyQuestions?.get(0)?.requestStoreRating == true) {
                        showStoreRating()
                    }
                    dismiss()
                    viewModel.resetSurvey()
                    dismissCallback?.invoke()

                }
            }
        } else {
            if (mode.isNullOrEmpty().not())
                lifecycleScope.launch {
                    viewModel.checkSurveyUpdate(mode!!)
                }
            else {
                if (surveyQuestions?.get(0)?.requestStoreRating == true) {
                    showStoreRating()
                }
                dismiss()
                viewModel.resetSurvey()
                dismissCallback?.invoke()

            }
        }
    }

    /**
     * Fills the intro screen: a reward header and image when both reward fields are present and
     * the type is known, otherwise a generic banner title. Only the intro container stays visible.
     */
    private fun setUpMultipleQuestions(surveyRewardType: String?, surveyRewardValue: Int?) {
        if (surveyRewardType != null && surveyRewardValue != null) {
            if (surveyRewardType == "FREE_VEND_HOT") {
                binding.txtHeader.text = requireContext().resources.getQuantityString(
                    R.plurals.survey_reward_title_hot,
                    surveyRewardValue,
                    surveyRewardValue
                )
                binding.mainImg.setImageResource(R.drawable.mp_accept_coffee)
            } else if (surveyRewardType == "LOYALTY_BONUS_POINTS") {
                binding.txtHeader.text = requireContext().resources.getQuantityString(
                    R.plurals.survey_reward_title_stars,
                    surveyRewardValue,
                    surveyRewardValue
                )
                binding.mainImg.setImageResource(R.drawable.mp_accept_stars)
            }
        } else {
            // The generic banner title has the app name inserted through String.format.
            binding.txtHeader.text = String.format(
                requireContext().getString(R.string.survey_banner_title),
                requireContext().getString(R.string.app_name)
            )
        }
        binding.txtDesc.text = requireContext().getString(R.string.survey_banner_description)

        binding.containerMultipleQuestions.visibility = View.VISIBLE
        binding.containerLikert.visibility = View.GONE
        binding.containerTextAnswer.visibility = View.GONE
        binding.containerMultipleChoice.visibility = View.GONE

        binding.containerSurveyCompleted.visibility = View.GONE
        binding.containerNps.visibility = View.GONE
    }

    /**
     * Builds and starts a size animation for one Likert image. Growing goes from the base size to
     * 4/3 of it with integer division, so a base of 90 grows to 120 and a base of 100 to 133.
     * Shrinking runs from the image's current size back to the base. Each animator is started as
     * soon as it is added, and the set is returned.
     */
    private fun getViewScaleAnimator(image : ImageView, grow: Boolean):Animator{

        val scaleAnimSet = AnimatorSet()

        if (grow) {
            ValueAnimator.ofInt(likertImageHeight, likertImageHeight + likertImageHeight / 3).apply {
                addUpdateListener { valueAnimator ->
                    image.layoutParams = (image.layoutParams as ConstraintLayout.LayoutParams).apply {
                        height = valueAnimator.animatedValue as Int
                    }
                }
                scaleAnimSet.play(this)
                scaleAnimSet.start()
            }
        } else {
            ValueAnimator.ofInt(image.layoutParams.height, likertImageHeight).apply {
                addUpdateListener { valueAnimator ->
                    image.layoutParams = (image.layoutParams as ConstraintLayout.LayoutParams).apply {
                        height = valueAnimator.animatedValue as Int
                    }
                }
                scaleAnimSet.play(this)
                scaleAnimSet.start()
            }
        }
        if (grow) {
            ValueAnimator.ofInt(likertImageWidth, likertImageWidth + likertImageWidth / 3).apply {
                addUpdateListener { valueAnimator ->
                    image.layoutParams = (image.layoutParams as ConstraintLayout.LayoutParams).apply {
                        width = valueAnimator.animatedValue as Int
                    }
                }
                scaleAnimSet.play(this)
                scaleAnimSet.start()
            }
        } else {
            ValueAnimator.ofInt(image.layoutParams.width, likertImageWidth).apply {
                addUpdateListener { valueAnimator ->
                    image.layoutParams = (image.layoutParams as ConstraintLayout.LayoutParams).apply {
                        width = valueAnimator.animatedValue as Int
                    }
                }
                scaleAnimSet.play(this)
                scaleAnimSet.start()
            }
        }
        return scaleAnimSet
    }

    /**
     * Reports that a question was shown. Without internet it shows an alert and sends nothing. It
     * does not advance the survey, so a failure here only reaches the log and leaves the question
     * on screen.
     */
    private fun sendSurveyStatusViewed(surveyModel : SurveyInAppModel) {
        if (!OSUtils.hasInternetConnection(activity)) {
            val errorMessage: String = getString(R.string.error_no_internet_connection)
            AlertDialogManager.showNewAlertDialog(
                activity,
                Alert.FullscreenWithMessage(
                    R.string.notice_dialog_title,
                    errorMessage,
                    R.string.generic_close,
                    null,
                    null,
                    null,
                ),
            )
            return
        }

        // The request is sent for the logged-in user's id.
        val userId: String = UserDAO.getLoggedUserId()
        // The !! throws NullPointerException when the question has no survey id, before any
        // request is made.
        val surveyId = surveyModel.surveyId!!
        SmartVendingClient.updateSurveyStatus(
            activity,
            userId,
            surveyId,
            SurveyInAppModel.SurveyStatus.VIEWED
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .doOnSubscribe {
                // Touch is blocked in the activity while the request runs, so no second answer can
                // be sent meanwhile; runOnUiThread keeps the view change on the main thread
                // whatever thread this callback runs on.
                activity.runOnUiThread {
                    ViewUtil.enableDisableTouchInView(
                        activity,
                        false
                    )
                }
            }
            .doOnTerminate {
                // doOnTerminate runs on success and on error, so touch comes back in both cases;
                // on error doOnError restores it too.
                activity.runOnUiThread {
                    ViewUtil.enableDisableTouchInView(
                        activity,
                        true
                    )
                }
            }
            .doOnError {
                activity.runOnUiThread {
                    ViewUtil.enableDisableTouchInView(
                        activity,
                        true
                    )
                }
            }
            .subscribeOn(Schedulers.io())
            .subscribe({ resp
                       -> run {
                    // A wallet account number in the response is persisted; a response without one
                    // leaves the stored number unchanged.
                    if (resp.walletSurveyFromAccountNumber != null){
                        //update walletSurveyFrom
                        UserWalletDAO.setSurveyAccountNumber(resp.walletSurveyFromAccountNumber!!)
                    }
                }
            }, { e: Throwable ->
                run {
                    // Errors are only printed here and the user sees nothing.
                    e.printStackTrace()
                }
            })
    }

    /**
     * Reports a skip. Unlike the viewed report, a successful response moves the survey on through
     * checkNextStep. On error the same question stays on screen, and the user can skip again.
     */
    private fun sendSurveyStatusSkipped(surveyModel: SurveyInAppModel) {
        if (!OSUtils.hasInternetConnection(activity)) {
            val errorMessage: String = getString(R.string.error_no_internet_connection)
            AlertDialogManager.showNewAlertDialog(
                activity,
                Alert.FullscreenWithMessage(
                    R.string.notice_dialog_title,
                    errorMessage,
                    R.string.generic_close,
                    null,
                    null,
                    null,
                ),
            )
            return
        }

        val userId: String = UserDAO.getLoggedUserId()
        val surveyId = surveyModel.surveyId!!
        SmartVendingClient.updateSurveyStatus(
            activity,
            userId,
            surveyId,
            SurveyInAppModel.SurveyStatus.SKIPPED
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .doOnSubscribe {
                activity.runOnUiThread {
                    ViewUtil.enableDisableTouchInView(
                        activity,
                        false
                    )
                }
            }
            .doOnTerminate {
                activity.runOnUiThread {
                    ViewUtil.enableDisableTouchInView(
                        activity,
                        true
                    )
                }
            }
            .doOnError {
                activity.runOnUiThread {
                    ViewUtil.enableDisableTouchInView(
                        activity,
                        true
                    )
                }
            }
            .subscribeOn(Schedulers.io())
            .subscribe({ resp
                       -> run {
                    if (resp.walletSurveyFromAccountNumber != null){
                        //update walletSurveyFrom
                        UserWalletDAO.setSurveyAccountNumber(resp.walletSurveyFromAccountNumber!!)
                    }
                    // Advancing only after the server answers keeps index in step with what the
                    // server has recorded.
                    checkNextStep()
                }
            }, { e: Throwable ->
                run {
                    e.printStackTrace()
                }
            })
    }

    /**
     * Sends the NPS grade as ratingResult with status RATING_SENT. Success moves on through
     * checkNextStep. Failure shows a generic error alert and keeps the question, so the user can
     * retry with the same grade.
     */
    private fun sendNpsSurveyResult(surveyModel: SurveyInAppModel, npsResult : Int) {
        if (!OSUtils.hasInternetConnection(activity)) {
            val errorMessage: String = getString(R.string.error_no_internet_connection)
            AlertDialogManager.showNewAlertDialog(
                activity,
                Alert.FullscreenWithMessage(
                    R.string.notice_dialog_title,
                    errorMessage,
                    R.string.generic_close,
                    null,
                    null,
                    null,
                ),
            )
            return
        }

        val userId: String = UserDAO.getLoggedUserId()
        val surveyId = surveyModel.surveyId!!
        SmartVendingClient.updateSurveyStatus(
            activity,
            userId,
            surveyId,
            SurveyInAppModel.SurveyStatus.RATING_SENT,
            ratingResult = npsResult
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .doOnSubscribe {
                activity.runOnUiThread {
                    ViewUtil.enableDisableTouchInView(
                        activity,
                        false
                    )
                }
            }
            .doOnTerminate {
                activity.runOnUiThread {
                    ViewUtil.enableDisableTouchInView(
                        activity,
                        true
                    )
                }
            }
            .doOnError {
                activity.runOnUiThread {
                    ViewUtil.enableDisableTouchInView(
                        activity,
                        true
                    )
                }
            }
            .subscribe({ resp
                       -> run {
                    if (resp.walletSurveyFromAccountNumber != null){
                        //update walletSurveyFrom
                        UserWalletDAO.setSurveyAccountNumber(resp.walletSurveyFromAccountNumber!!)
                    }
                    checkNextStep()
                }
            }, { e: Throwable ->
                run {
                    e.printStackTrace()
                    AlertDialogManager.showGenericErrorAlert(activity)
                }
            })
    }

    /**
     * Sends the Likert grade 1 to 5 as ratingResult. On success checkNextStep either shows the
     * feedback screen, when isFeedback was set by the continue button, or moves to the next
     * question.
     */
    private fun sendLikertSurveyResult(surveyModel: SurveyInAppModel, ratingResult : Int) {
        if (!OSUtils.hasInternetConnection(activity)) {
            val errorMessage: String = getString(R.string.error_no_internet_connection)
            AlertDialogManager.showNewAlertDialog(
                activity,
                Alert.FullscreenWithMessage(
                    R.string.notice_dialog_title,
                    errorMessage,
                    R.string.generic_close,
                    null,
                    null,
                    null,
                ),
            )
            return
        }
        val userId: String = UserDAO.getLoggedUserId()
        val surveyId = surveyModel.surveyId!!
        SmartVendingClient.updateSurveyStatus(
            activity,
            userId,
            surveyId,
            SurveyInAppModel.SurveyStatus.RATING_SENT,
            ratingResult = ratingResult
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .doOnSubscribe {
                activity.runOnUiThread {
                    ViewUtil.enableDisableTouchInView(
                        activity,
                        false
                    )
                }
            }
            .doOnTerminate {
                activity.runOnUiThread {
                    ViewUtil.enableDisableTouchInView(
                        activity,
                        true
                    )
                }
            }
            .doOnError {
                activity.runOnUiThread {
                    ViewUtil.enableDisableTouchInView(
                        activity,
                        true
                    )
                }
            }
            .subscribe({ resp
                       -> run {
                    if (resp.walletSurveyFromAccountNumber != null){
                        //update walletSurveyFrom
                        UserWalletDAO.setSurveyAccountNumber(resp.walletSurveyFromAccountNumber!!)
                    }
                    checkNextStep()
                }
            }, { e: Throwable ->
                run {
                    e.printStackTrace()
                    AlertDialogManager.showGenericErrorAlert(activity)
                }
            })
    }

    /**
     * Sends the typed text as answer with status RATING_SENT. Only non-empty text reaches here,
     * because checkAndSendAnswer checks it first.
     */
    private fun sendOpenAnswerSurveyResult(surveyModel: SurveyInAppModel, answer : String) {
        if (!OSUtils.hasInternetConnection(activity)) {
            val errorMessage: String = getString(R.string.error_no_internet_connection)
            AlertDialogManager.showNewAlertDialog(
                activity,
                Alert.FullscreenWithMessage(
                    R.string.notice_dialog_title,
                    errorMessage,
                    R.string.generic_close,
                    null,
                    null,
                    null,
                ),
            )
            return
        }
        val userId: String = UserDAO.getLoggedUserId()
        val surveyId = surveyModel.surveyId!!
        SmartVendingClient.updateSurveyStatus(
            activity,
            userId,
            surveyId,
            SurveyInAppModel.SurveyStatus.RATING_SENT,
            answer = answer
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .doOnSubscribe {
                activity.runOnUiThread {
                    ViewUtil.enableDisableTouchInView(
                        activity,
                        false
                    )
                }
            }
            .doOnTerminate {
                activity.runOnUiThread {
                    ViewUtil.enableDisableTouchInView(
                        activity,
                        true
                    )
                }
            }
            .doOnError {
                activity.runOnUiThread {
                    ViewUtil.enableDisableTouchInView(
                        activity,
                        true
                    )
                }
            }
            .subscribe({ resp -> run {
                if (resp.walletSurveyFromAccountNumber != null){
                    //update walletSurveyFrom
                    UserWalletDAO.setSurveyAccountNumber(resp.walletSurveyFromAccountNumber!!)
                }
                checkNextStep()
            }}, { e: Throwable ->
                run {
                e.printStackTrace()
                    AlertDialogManager.showGenericErrorAlert(activity)
                }
            })
    }

    /**
     * Sends the chosen option ids as answerIdsList, whether one id from the single-choice list or
     * several from the multiple-choice list.
     */
    private fun sendMultipleAnswerSurveyResult(surveyModel: SurveyInAppModel, answers : List<Int>) {
        if (!OSUtils.hasInternetConnection(activity)) {
            val errorMessage: String = getString(R.string.error_no_internet_connection)
            AlertDialogManager.showNewAlertDialog(
                activity,
                Alert.FullscreenWithMessage(
                    R.string.notice_dialog_title,
                    errorMessage,
                    R.string.generic_close,
                    null,
                    null,
                    null,
                ),
            )
            return
        }
        val userId: String = UserDAO.getLoggedUserId()
        val surveyId = surveyModel.surveyId!!
        SmartVendingClient.updateSurveyStatus(
            activity,
            userId,
            surveyId,
            SurveyInAppModel.SurveyStatus.RATING_SENT,
            answerIdsList = answers
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .doOnSubscribe {
                activity.runOnUiThread {
                    ViewUtil.enableDisableTouchInView(
                        activity,
                        false
                    )
                }
            }
            .doOnTerminate {
                activity.runOnUiThread {
                    ViewUtil.enableDisableTouchInView(
                        activity,
                        true
                    )
                }
            }
            .doOnError {
                activity.runOnUiThread {
                    ViewUtil.enableDisableTouchInView(
                        activity,
                        true
                    )
                }
            }
            .subscribe({ resp
                       -> run {
                    if (resp.walletSurveyFromAccountNumber != null){
                        //update walletSurveyFrom
                        UserWalletDAO.setSurveyAccountNumber(resp.walletSurveyFromAccountNumber!!)
                    }
                    checkNextStep()
                }
            }, { e: Throwable ->
                run {
                    e.printStackTrace()
                    AlertDialogManager.showGenericErrorAlert(activity)
                }
            })
    }

    /**
     * Reports REWARD_UNLOCKED for the current question. Only a successful response shows the
     * reward dialog. On error a generic alert appears and the completion screen stays, so the user
     * can press its button again.
     */
    private fun sendRewardResponseSurveyResult(surveyModel: SurveyInAppModel) {
        if (!OSUtils.hasInternetConnection(activity)) {
            val errorMessage: String = getString(R.string.error_no_internet_connection)
            AlertDialogManager.showNewAlertDialog(
                activity,
                Alert.FullscreenWithMessage(
                    R.string.notice_dialog_title,
                    errorMessage,
                    R.string.generic_close,
                    null,
                    null,
                    null,
                ),
            )
            return
        }
        val userId: String = UserDAO.getLoggedUserId()
        val surveyId = surveyModel.surveyId!!
        SmartVendingClient.updateSurveyStatus(
            activity,
            userId,
            surveyId,
            SurveyInAppModel.SurveyStatus.REWARD_UNLOCKED,
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .doOnSubscribe {
                activity.runOnUiThread {
                    ViewUtil.enableDisableTouchInView(
                        activity,
                        false
                    )
                }
            }
            .doOnTerminate {
                activity.runOnUiThread {
                    ViewUtil.enableDisableTouchInView(
                        activity,
                        true
                    )
                }
            }
            .doOnError {
                activity.runOnUiThread {
                    ViewUtil.enableDisableTouchInView(
                        activity,
                        true
                    )
                }
            }
            .subscribe({ resp
                       -> run {
                    if (resp.walletSurveyFromAccountNumber != null){
                        //update walletSurveyFrom
                        UserWalletDAO.setSurveyAccountNumber(resp.walletSurveyFromAccountNumber!!)
                    }
                    showRewardFullscreen()
                }
            }, { e: Throwable ->
                run {
                    e.printStackTrace()
                    AlertDialogManager.showGenericErrorAlert(activity)
                }
            })
    }

    /**
     * Sends the feedback text with status FEEDBACK_SENT; null and the text are passed by position
     * after the status.
     */
    private fun sendFeedbackResult(surveyModel: SurveyInAppModel, answer : String) {
        if (!OSUtils.hasInternetConnection(activity)) {
            val errorMessage: String = getString(R.string.error_no_internet_connection)
            AlertDialogManager.showNewAlertDialog(
                activity,
                Alert.FullscreenWithMessage(
                    R.string.notice_dialog_title,
                    errorMessage,
                    R.string.generic_close,
                    null,
                    null,
                    null,
                ),
            )
            return
        }
        val userId: String = UserDAO.getLoggedUserId()
        val surveyId = surveyModel.surveyId!!
        SmartVendingClient.updateSurveyStatus(
            activity,
            userId,
            surveyId,
            SurveyInAppModel.SurveyStatus.FEEDBACK_SENT,
            null,
            answer
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .doOnSubscribe {
                activity.runOnUiThread {
                    ViewUtil.enableDisableTouchInView(
                        activity,
                        false
                    )
                }
            }
            .doOnTerminate {
                activity.runOnUiThread {
                    ViewUtil.enableDisableTouchInView(
                        activity,
                        true
                    )
                }
            }
            .doOnError {
                activity.runOnUiThread {
                    ViewUtil.enableDisableTouchInView(
                        activity,
                        true
                    )
                }
            }
            .subscribe({ resp
                       -> run {
                    if (resp.walletSurveyFromAccountNumber != null){
                        //update walletSurveyFrom
                        UserWalletDAO.setSurveyAccountNumber(resp.walletSurveyFromAccountNumber!!)
                    }
                    // isFeedback must be false before checkNextStep, or checkNextStep would show
                    // the feedback screen again instead of advancing.
                    isFeedback = false
                    checkNextStep()
                }
            }, { e: Throwable ->
                run {
                    e.printStackTrace()
                    AlertDialogManager.showGenericErrorAlert(activity)
                }
            })
    }

    /**
     * Runs after a successful answer, skip or feedback response. A pending feedback screen keeps
     * index where it is. Otherwise it clears every input, moves to the next question and shows it,
     * or shows the completion screen once index passes the last position.
     */
    private fun checkNextStep(){
        if (isFeedback){
            // Marks the survey as ended when the feedback belongs to the last question, so txtExit
            // on that screen takes the ended path. With 3 questions and index 2, 2 > 1 holds; with
            // one question totalQuestions is 0 and 0 > -2 holds.
            if (index > totalQuestions - 2){
                surveyEnded = true
            }
            setUpFeedback()
        } else {
            // Inputs are cleared only when moving on, so a failed request leaves the user's choice
            // in place for a retry.
            index++
            resetNPSOptions()
            resetLikertChecks()
            binding.valueNote.text.clear()
            binding.continueBtn.isEnabled = false
            binding.continueBtnTxt.isEnabled = false
            binding.continueMultipleChoice.isEnabled = false
            binding.continueNps.isEnabled = false
            // All skip buttons are hidden here, and setUpQuestion shows only the one matching a
            // skippable question.
            binding.skipBtnTxt.visibility= View.GONE
            binding.skipNps.visibility = View.GONE
            binding.skipBtn.visibility = View.GONE
            binding.skipMultipleChoice.visibility = View.GONE
            answer = ""
            multipleAnswers.clear()
            options.clear()
            // With 3 questions, index becomes 3 after the last answer, 3 > 2 holds, and the
            // completion screen appears; a single question reaches it at index 1, since 1 > -1.
            if (index > totalQuestions - 1) {
                setUpSurveyCompleted()
            }else {
                currentQuestion = surveyQuestions?.get(index)
                setUpQuestion(currentQuestion!!)
                // The progress bar is only shown for a survey of several questions; after the
                // first of 3, it shows 1 of 3.
                if (totalQuestions != 1){
                    updateProgressBar()
                }
            }
        }
    }

    /**
     * Sends the current answer or a skip. Each question type sends only once its input is present,
     * so a press with no grade, empty text or no chosen option does nothing. An unknown type also
     * sends nothing. The survey advances only later, through the success handler of the request.
     */
    private fun checkAndSendAnswer(skipped : Boolean){
        if (currentQuestion != null && currentQuestion?.surveyType != null){

            if (skipped){
                sendSurveyStatusSkipped(currentQuestion!!)
            } else {
                when(currentQuestion?.surveyType){
                    "LIKERT" -> {
                        if (grade != null) {
                            sendLikertSurveyResult(currentQuestion!!, grade!!)
                        }
                    }
                    "OPEN_ANSWER" -> {
                        // The text is read again at press time so the latest edit is sent.
                        answer = binding.valueNote.text.toString()
                        if (answer!!.isNotEmpty()) {
                            sendOpenAnswerSurveyResult(currentQuestion!!, answer!!)
                        }
                    }
                    "NPS" -> {
                        if (grade != null) {
                            currentQuestion?.let { sendNpsSurveyResult(it, grade!!) }
                        }
                    }
                    "MULTIPLE_ANSWER" -> {
                        if (multipleAnswers.isNotEmpty())
                            currentQuestion?.let { sendMultipleAnswerSurveyResult(it, multipleAnswers.toImmutableList()) }
                    }
                }
            }
        }
    }

    /**
     * Turns the text answer screen into the feedback screen by changing its title and button text.
     * Its button stays disabled until the text watcher sees at least one character.
     */
    fun setUpFeedback(){
        binding.continueBtnTxt.text = requireContext().getString(R.string.rating_send_feedback)
        binding.txtHeaderTextAnswer.text = requireContext().getString(R.string.rating_feedback_title)
        binding.continueBtnTxt.isEnabled = false
        binding.containerMultipleQuestions.visibility = View.GONE
        binding.containerLikert.visibility = View.GONE
        binding.containerMultipleChoice.visibility = View.GONE
        binding.containerSurveyCompleted.visibility = View.GONE
        binding.containerNps.visibility = View.GONE
        binding.containerTextAnswer.visibility = View.VISIBLE
    }

    /**
     * Fills the progress bar by setting max and progress both to 1. The gift images and collect
     * text appear only when the first question names a reward type and no question was skipped.
     * The reward images exist only for the two known types, and for another type the image keeps
     * whatever it showed before.
     */
    private fun setUpSurveyCompleted() {
        surveyEnded = true
        binding.progressBar.max = 1
        binding.progressBar.progress = 1
        binding.progressBar.visibility = View.VISIBLE
        if (surveyQuestions?.get(0)?.surveyRewardType != null && hasToCallReward) {
            if (surveyQuestions?.get(0)?.surveyRewardType == "FREE_VEND_HOT") {
                binding.mainImgCompleted.setImageResource(R.drawable.mp_accept_coffee)
            } else if (surveyQuestions?.get(0)?.surveyRewardType == "LOYALTY_BONUS_POINTS") {
                binding.mainImgCompleted.setImageResource(R.drawable.mp_accept_stars)
            }
            binding.continueSurveyCompleted.text = requireContext().getString(R.string.survey_collect_gift_title)
            binding.mainImgCompleted.visibility = View.VISIBLE
            binding.subImgCompleted.visibility = View.VISIBLE
            binding.gradientImgCompleted.visibility = View.VISIBLE
        } else {
            binding.mainImgCompleted.visibility = View.GONE
            binding.subImgCompleted.visibility = View.GONE
            binding.gradientImgCompleted.visibility = View.GONE
            binding.continueSurveyCompleted.text = requireContext().getString(R.string.edit_profile_title)
        }
        binding.containerMultipleQuestions.visibility = View.GONE
        binding.containerLikert.visibility = View.GONE
        binding.containerTextAnswer.visibility = View.GONE
        binding.containerMultipleChoice.visibility = View.GONE
        binding.containerSurveyCompleted.visibility = View.VISIBLE
        binding.containerNps.visibility = View.GONE
    }

    /**
     * Replaces the list with unchecked items and tints all five faces back to the primary color.
     */
    private fun resetLikertChecks(){
        likertList = mutableListOf(
            SurveyLikertItem(binding.VeryBadImage, false),
            SurveyLikertItem(binding.BadImage, false),
            SurveyLikertItem(binding.OkImage, false),
            SurveyLikertItem(binding.GoodImage, false),
            SurveyLikertItem(binding.VeryGoodImage, false),
        )
        likertList.forEach { it.image.setColorFilter(activity.getColor(R.color.colorPrimary)) }
    }

    /**
     * Returns all ten NPS digits to the grey background and black text; the digit listeners call
     * it before highlighting their own digit.
     */
    private fun resetNPSOptions(){
        binding.digit1Wrap.setBackgroundResource(R.drawable.pin_entry_grey)
        binding.npsNumber1.setTextColor(requireContext().getColor(R.color.black))

        binding.digit2Wrap.setBackgroundResource(R.drawable.pin_entry_grey)
        binding.npsNumber2.setTextColor(requireContext().getColor(R.color.black))

        binding.digit3Wrap.setBackgroundResource(R.drawable.pin_entry_grey)
        binding.npsNumber3.setTextColor(requireContext().getColor(R.color.black))

        binding.digit4Wrap.setBackgroundResource(R.drawable.pin_entry_grey)
        binding.npsNumber4.setTextColor(requireContext().getColor(R.color.black))

        binding.digit5Wrap.setBackgroundResource(R.drawable.pin_entry_grey)
        binding.npsNumber5.setTextColor(requireContext().getColor(R.color.black))

        binding.digit6Wrap.setBackgroundResource(R.drawable.pin_entry_grey)
        binding.npsNumber6.setTextColor(requireContext().getColor(R.color.black))

        binding.digit7Wrap.setBackgroundResource(R.drawable.pin_entry_grey)
        binding.npsNumber7.setTextColor(requireContext().getColor(R.color.black))

        binding.digit8Wrap.setBackgroundResource(R.drawable.pin_entry_grey)
        binding.npsNumber8.setTextColor(requireContext().getColor(R.color.black))

        binding.digit9Wrap.setBackgroundResource(R.drawable.pin_entry_grey)
        binding.npsNumber9.setTextColor(requireContext().getColor(R.color.black))

        binding.digit10Wrap.setBackgroundResource(R.drawable.pin_entry_grey)
        binding.npsNumber10.setTextColor(requireContext().getColor(R.color.black))
    }

    /**
     * Draws one question by its type. Each branch reports it as viewed, shows the skip button only
     * for a skippable question and labels the continue button as send on the last question. The
     * header text changes only when the question text is non-empty, otherwise the previous header
     * stays. The continue button starts disabled and only that type's container is shown. An
     * unknown type changes nothing.
     */
    private fun setUpQuestion(question: SurveyInAppModel){
        when(question.surveyType){
            "LIKERT" -> {
                sendSurveyStatusViewed(question)
                if (question.surveyIsSkippable == true)
                    binding.skipBtn.visibility = View.VISIBLE
                // With 3 questions, index 2 gives 2 >= 2 and the send label; a single question
                // always gets the send label, because 0 >= -1.
                if (index >= totalQuestions - 1){
                    binding.continueBtn.text = requireContext().getString(R.string.send_answer_survey)
                } else {
                    binding.continueBtn.text = requireContext().getString(R.string.continue_btn)
                }
                if (question.surveyText.isNullOrEmpty().not()){
                    binding.txtHeaderLikert.text = question.surveyText
                }
                binding.continueBtn.isEnabled = false
                binding.containerMultipleQuestions.visibility = View.GONE
                binding.containerNps.visibility = View.GONE
                binding.containerTextAnswer.visibility = View.GONE
                binding.containerMultipleChoice.visibility = View.GONE
                binding.containerSurveyCompleted.visibility = View.GONE
                binding.containerLikert.visibility = View.VISIBLE
            }
            "OPEN_ANSWER" -> {
                sendSurveyStatusViewed(question)
                if (question.surveyIsSkippable == true)
                    binding.skipBtnTxt.visibility = View.VISIBLE
                if (index >= totalQuestions - 1){
                    binding.continueBtnTxt.text = requireContext().getString(R.string.send_answer_survey)
                } else {
                    binding.continueBtnTxt.text = requireContext().getString(R.string.continue_btn)
                }
                if (question.surveyText.isNullOrEmpty().not()){
                    binding.txtHeaderTextAnswer.text = question.surveyText
                }
                binding.continueBtnTxt.isEnabled = false
                binding.containerMultipleQuestions.visibility = View.GONE
                binding.containerLikert.visibility = View.GONE
                binding.containerMultipleChoice.visibility = View.GONE
                binding.containerSurveyCompleted.visibility = View.GONE
                binding.containerNps.visibility = View.GONE
                binding.containerTextAnswer.visibility = View.VISIBLE
            }
            "NPS" -> {
                sendSurveyStatusViewed(question)
                if (question.surveyIsSkippable == true)
                    binding.skipNps.visibility = View.VISIBLE
                if (index >= totalQuestions - 1){
                    binding.continueNps.text = requireContext().getString(R.string.send_answer_survey)
                } else {
                    binding.continueNps.text = requireContext().getString(R.string.continue_btn)
                }
                if (question.surveyText.isNullOrEmpty().not()){
                    binding.txtHeaderNps.text = question.surveyText
                }
                binding.continueNps.isEnabled = false
                binding.containerMultipleQuestions.visibility = View.GONE
                binding.containerLikert.visibility = View.GONE
                binding.containerTextAnswer.visibility = View.GONE
                binding.containerMultipleChoice.visibility = View.GONE
                binding.containerSurveyCompleted.visibility = View.GONE
                binding.containerNps.visibility = View.VISIBLE
            }
            "MULTIPLE_ANSWER" -> {
                sendSurveyStatusViewed(question)
                if (question.surveyIsSkippable == true)
                    binding.skipMultipleChoice.visibility = View.VISIBLE
                if (index >= totalQuestions - 1){
                    binding.continueMultipleChoice.text = requireContext().getString(R.string.send_answer_survey)
                } else {
                    binding.continueMultipleChoice.text = requireContext().getString(R.string.continue_btn)
                }
                if (question.surveyText.isNullOrEmpty().not()){
                    binding.txtHeaderMultipleChoice.text = question.surveyText
                }
                binding.continueMultipleChoice.isEnabled = false
                // More than one allowed answer uses the adapter that limits the selection to
                // surveyMaxAnswers; a null or single allowance uses the single-choice adapter.
                if (question.surveyMaxAnswers != null && question.surveyMaxAnswers!! > 1){
                    binding.txtDescMultipleChoice.visibility = View.VISIBLE
                    binding.txtDescMultipleChoice.text = requireContext().getString(R.string.survey_multiple_options_desc)
                    // An empty or missing answer list sets no adapter, so the recycler keeps the
                    // one from the previous question.
                    if (question.surveyAnswers != null && question.surveyAnswers?.isEmpty() == false){
                        multipleOptionAdapter = SurveyMultipleChoiceAdapter(
                            question.surveyAnswers!!.toMutableList(),
                            question.surveyMaxAnswers,
                            ::onMultipleOptionClick
                        )
                        binding.optionsRecycler.layoutManager = LinearLayoutManager(
                            requireContext(),
                            LinearLayoutManager.VERTICAL,
                            false
                        )
                        binding.optionsRecycler.itemAnimator = DefaultItemAnimator()
                        binding.optionsRecycler.adapter = multipleOptionAdapter
                    }
                } else {
                    binding.txtDescMultipleChoice.visibility = View.VISIBLE
                    binding.txtDescMultipleChoice.text = requireContext().getString(R.string.survey_single_option_desc)
                    if (question.surveyAnswers != null && question.surveyAnswers?.isEmpty() == false){
                        singleOptionAdapter = SurveySingleChoiceAdapter(
                            question.surveyAnswers!!.toMutableList(),
                            ::onSingleOptionClick
                        )
                        binding.optionsRecycler.layoutManager = LinearLayoutManager(
                            requireContext(),
                            LinearLayoutManager.VERTICAL,
                            false
                        )
                        binding.optionsRecycler.itemAnimator = DefaultItemAnimator()
                        binding.optionsRecycler.adapter = singleOptionAdapter
                    }
                }
                binding.containerMultipleQuestions.visibility = View.GONE
                binding.containerNps.visibility = View.GONE
                binding.containerLikert.visibility = View.GONE
                binding.containerTextAnswer.visibility = View.GONE
                binding.containerSurveyCompleted.visibility = View.GONE
                binding.containerMultipleChoice.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Shows how many questions are behind the user: progress index out of totalQuestions.
     */
    private fun updateProgressBar() {
        binding.progressBar.max = totalQuestions
        binding.progressBar.progress = index
        binding.progressBar.visibility = View.VISIBLE
    }

    /**
     * Replaces the selection with the tapped option. Continue is enabled even when the option is
     * null, and the whole list is redrawn so the old choice appears deselected.
     */
    fun onSingleOptionClick(option : Int?){
        if (option != null){
            multipleAnswers.clear()
            multipleAnswers.add(option)
        }
        binding.continueMultipleChoice.isEnabled = true
        singleOptionAdapter.notifyDataSetChanged()
    }

    private fun onNpsOptionClick(option : Int?){
        if (option != null){
            grade = option
        }
        binding.continueNps.isEnabled = true
    }

    /**
     * Toggles the tapped id in or out of the selection; continue stays enabled only while at least
     * one id is chosen.
     */
    fun onMultipleOptionClick(option : Int?){
        if (option != null){
            if (multipleAnswers.contains(option)){
                multipleAnswers.remove(option)
            } else{
                multipleAnswers.add(option)
            }
        }
        binding.continueMultipleChoice.isEnabled = multipleAnswers.isNotEmpty()
    }


    /**
     * The review flow needs the main thread, so a call from another thread is posted to the
     * activity's UI thread.
     */
    private fun showStoreRating() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // Show rating
            storeRatingExecutor()
        } else {
            activity.runOnUiThread {
                storeRatingExecutor()
            }
        }
    }

    /**
     * Uses the service family that ServiceIndentificator reports. With GMS it asks the Play review
     * manager for review info and launches the in-app review flow only when that request succeeds;
     * a failed request shows nothing. With HMS it opens the store page instead, and any other
     * result does nothing.
     */
    private fun storeRatingExecutor(){
        val service = ServiceIndentificator.checkInstalledService(activity)
        when (service) {
            CoreService.GMS -> {
                val manager = ReviewManagerFactory.create(activity)
                val request = manager.requestReviewFlow()
                request.addOnCompleteListener { request ->
                    if (request.isSuccessful) {
                        // We got the ReviewInfo object
                        val reviewInfo = request.result
                        // The review flow's result is ignored, and the survey closes whatever the
                        // user does in it.
                        val flow = manager.launchReviewFlow(activity, reviewInfo)
                        flow.addOnCompleteListener { _ ->
                            // The review flow has finished; the result is not used.
                        }
                    }
                }
            }

            CoreService.HMS -> {
                reviewApp()
            }

            else -> {}
        }
    }

    /**
     * Opens the app's store details page through an ACTION_VIEW intent. FLAG_ACTIVITY_NEW_TASK
     * starts it in its own task. If no app can handle the store URI, ActivityNotFoundException is
     * caught and nothing is shown.
     */
    private fun reviewApp() {
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("appmarket://details?id=org.example.surveyapp"))
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            activity.startActivity(intent)
        } catch (ex: ActivityNotFoundException) {
        }
    }


}
