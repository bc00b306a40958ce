/*
 * Drives the sale-point privacy step of onboarding: it fills the title, subtitle and policy text
 * for a wallet, sends the wallet privacy and terms choice to the server through an Rx request,
 * mirrors it into Realm and signals navigation through LiveData events. initialize must run first,
 * since it stores the Context and the value later read from mWalletBrand. updateWalletThirdPart
 * then builds the consent model and user id that callWalletPrivacyAndTermsUpdate and the success
 * handler of updateWalletPrivacy read. A separate coroutine path verifies a QR code after
 * acceptance, and goToMainPage resends the consent and leaves for the main page. With no network,
 * a fullscreen alert offers a retry that reruns the same call, and request failures lead to a
 * generic alert.
 */
package com.renrafen.vending.ui.onboarding.sale_point_privacy_policy

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.renrafen.vending.R
import com.renrafen.vending.manager.analytics.AnalyticsManager
import com.renrafen.vending.manager.eventbus.BusManager
import com.renrafen.vending.manager.network.http.HttpManager
import com.renrafen.vending.manager.preferences.SharedPreferenceManager
import com.renrafen.vending.model.dto.WalletPrivacyAndTermsModel
import com.renrafen.vending.model.dto.WalletServices
import com.renrafen.vending.persistence.dao.PrivacyAndTermsDAO
import com.renrafen.vending.persistence.dao.UserDAO
import com.renrafen.vending.persistence.dao.UserWalletDAO
import com.renrafen.vending.persistence.entity.WalletRealmEntity
import com.renrafen.vending.persistence.realm.RealmManager
import com.renrafen.vending.repository.QrCodeRepository
import com.renrafen.vending.ui.activity.MainPageActivity
import com.renrafen.vending.ui.base.BaseViewModel
import com.renrafen.vending.ui.onboarding.sale_point_privacy_policy.model.PrivacyPolicyFlowInformation
import com.renrafen.vending.ui.onboarding.search_sale_point.SearchSalePointFragment
import com.renrafen.vending.ui.utils.Alert
import com.renrafen.vending.ui.utils.Event
import com.renrafen.vending.util.OSUtils
import com.renrafen.vending.util.exceptions.UserNotFoundException
import com.renrafen.vending.util.logger.logdatamodel.SwitchWalletType
import com.renrafen.vending.util.network.SmartVendingClient
import com.renrafen.vending.util.network.models.ResultWrapper
import com.renrafen.vending.util.network.models.VerifyQrCodeResponse
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.realm.Realm
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * The shared flow object privacyPolicyFlowInformation is written here only through its
 * hasWalletBeenCreated flag, which is set after a successful server update.
 */
class SalePointPrivacyPolicyViewModel @Inject constructor(
    private val qrCodeRepository: QrCodeRepository,
    private var privacyPolicyFlowInformation: PrivacyPolicyFlowInformation
) : BaseViewModel() {

    /**
     * Screen texts, each formatted with the wallet brand by initialize; the LiveData objects are
     * created lazily on first access and set with postValue, so any thread may update them.
     */
    val title: MutableLiveData<String> by lazy { MutableLiveData() }
    val subtitle: MutableLiveData<String> by lazy { MutableLiveData() }
    val privacyPolicy: MutableLiveData<String> by lazy { MutableLiveData() }

    /**
     * Set from initialize's walletId argument, not its walletBrand argument; it keys the Realm
     * wallet updates and the analytics calls after a successful request, which dereference it with
     * !!.
     */
    private var mWalletBrand: String? = ""
    /**
     * Consent model built by updateWalletThirdPart and rebuilt after goToMainPage succeeds: legal
     * content accepted, every other consent false. It stays null until one of those runs.
     */
    private var mWalletPrivacyAndTermsModelTmp: WalletPrivacyAndTermsModel? = null
    private var mWalletBrandTmp: String? = ""
    /**
     * User id captured in updateWalletThirdPart; the success handler of updateWalletPrivacy reads
     * it with !!, so that path must run before the request completes.
     */
    private var mUserIdTmp: String? = null
    private var mSwitchWalletType: String? = null

    lateinit var context: Context

    /**
     * Posted when updateWalletPrivacy succeeds, after the local Realm update and analytics.
     */
    val acceptProfilingNavigation: MutableLiveData<Event<Unit>> by lazy {
        MutableLiveData()
    }

    /**
     * Posted when QR verification after the privacy step answers "ok" or "ko".
     */
    val acceptProfilingNavigationWs: MutableLiveData<Event<Unit>> by lazy {
        MutableLiveData()
    }

    private var checkServiceErrorNum: Int = 0

    /**
     * Holds every Rx request started here; onCleared clears it, which disposes pending requests so
     * their callbacks no longer run once the ViewModel is gone.
     */
    protected val disposables = CompositeDisposable()

    override fun onCleared() {
        disposables.clear()
        super.onCleared()
    }

    /**
     * Must be called before goToMainPage, which reads the lateinit context; a null context throws
     * at the !! below. Each format string receives walletBrand as its single argument.
     */
    fun initialize(
        walletBrand: String?,
        walletId: String?,
        context: Context?
    ) {
        mWalletBrand = walletId

        this.context = context!!
        title.postValue(
            String.format(
                context.getString(R.string.sale_point_onboarding_title),
                walletBrand
            )
        )
        subtitle.postValue(
            String.format(
                context.getString(R.string.sale_point_onboarding_subtitle),
                walletBrand
            )
        )
        privacyPolicy.postValue(
            String.format(
                context.getString(R.string.sale_point_onboarding_privacy_policy),
                walletBrand
            )
        )
    }

    /**
     * Pairs with unregisterHttp: this one registers the ViewModel on the event bus and binds the
     * HTTP manager to the given activity, and the other undoes both, so calls should follow the
     * screen lifecycle.
     */
    fun registerHttp(myActivity: Activity?) {
        BusManager.getInstance().register(this)
        HttpManager.getInstance().registerHttpManager(myActivity)
    }

    fun unregisterHttp(myActivity: Activity?) {
        BusManager.getInstance().unregister(this)
        HttpManager.getInstance().unregisterHttpManager(myActivity)
    }

    /**
     * Entry point for accepting the policy. Offline, it posts an alert whose retry launches this
     * same method again with the same arguments. Online, it picks the BLE name, fills the consent
     * model and user id, and then hands over to callWalletPrivacyAndTermsUpdate. A
     * UserNotFoundException thrown in the block is only printed.
     */
    fun updateWalletThirdPart(
        context: Context?,
        activity: Activity?,
        walletId: String? = null,
        bleNameFromEvent: String?
    ) {
        if (!OSUtils.hasInternetConnection(activity)) {
            alertDialog.postValue(
                Event(
                    Alert.Fullscreen(
                        titleRes = R.string.notice_dialog_title,
                        messageRes = R.string.error_no_internet_connection,
                        primaryButtonRes = R.string.retry,
                        primaryButtonClick = { viewModelScope.launch { updateWalletThirdPart(context, activity, walletId, bleNameFromEvent) } },
                        secondaryButtonRes = R.string.generic_close
                    )
                )
            )
        } else
            try {
                Realm.getDefaultInstance().use { realm ->
                    val bleName: String? = if (bleNameFromEvent.isNullOrEmpty()) {
                        SharedPreferenceManager.get().getString(SearchSalePointFragment.BLE_NAME_FOR_PP, null)
                    } else {
                        bleNameFromEvent
                    }
                    val user = UserDAO.getUser(realm)
                    // Only legal content is accepted; the data processing, promotional and data
                    // transfer consents are all sent as false.
                    mWalletPrivacyAndTermsModelTmp = WalletPrivacyAndTermsModel()
                    mWalletPrivacyAndTermsModelTmp!!.isLegalContentAccepted = true
                    mWalletPrivacyAndTermsModelTmp!!.isPersonalDataElaboration = false
                    mWalletPrivacyAndTermsModelTmp!!.isPromotionalCommunication = false
                    mWalletPrivacyAndTermsModelTmp!!.isPromotionalNoProfilingCommunication = false
                    mWalletPrivacyAndTermsModelTmp!!.isPersonalDataTransfer = false
                    mUserIdTmp = user.userId
                    callWalletPrivacyAndTermsUpdate(context, activity, walletId, bleName)
                }
            } catch (e: UserNotFoundException) {
                e.printStackTrace()
            }
    }

    /**
     * Mirrors the accepted consent into Realm for the wallet held in mWalletBrand: first the
     * privacy flags by brand, then the two UserWalletDAO updates in this order, the second using a
     * one-element wallet list for the given user.
     */
    private fun updateLocalWalletPrivacy(
        context: Context?,
        privacyModel: WalletPrivacyAndTermsModel?,
        userId: String
    ) {
        Realm.getDefaultInstance().use { realm ->
            val user = UserDAO.getUserById(userId, realm)
            val userWalletList = listOf(WalletRealmEntity(mWalletBrand!!))
            PrivacyAndTermsDAO.updateWalletPrivacyByBrand(privacyModel, mWalletBrand)
            UserWalletDAO.saveLastUpdateWalletOnCorrectWallet(mWalletBrand)
            UserWalletDAO.initCurrentWalletAfterSave(userWalletList, userId, realm)
        }
    }

    /**
     * Connectivity is checked on context here, while updateWalletThirdPart checks the activity.
     * With no connection and a null context, no alert is posted and the call ends without effect.
     */
    fun callWalletPrivacyAndTermsUpdate(
        context: Context?,
        activity: Activity?,
        walletId: String? = null,
        bleNameFromEvent: String?
    ) {
        if (OSUtils.hasInternetConnection(context)) {
            val bleName: String? = if (bleNameFromEvent.isNullOrEmpty()) {
                SharedPreferenceManager.get().getString(SearchSalePointFragment.BLE_NAME_FOR_PP, null)
            } else {
                bleNameFromEvent
            }
            // Snapshots the wallet value at the moment the request is sent.
            mWalletBrandTmp = mWalletBrand
            showLoading.postValue(Event(true))
            // A null context reaching this branch throws at the !!.
            updateWalletPrivacy(context!!, mWalletPrivacyAndTermsModelTmp, bleName, walletId)
        } else if (context != null) {
            alertDialog.postValue(
                Event(
                    Alert.Fullscreen(
                        titleRes = R.string.notice_dialog_title,
                        messageRes = R.string.error_no_internet_connection,
                        primaryButtonRes = R.string.retry,
                        primaryButtonClick = { viewModelScope.launch { callWalletPrivacyAndTermsUpdate(context, activity, walletId, bleNameFromEvent) } },
                        secondaryButtonRes = R.string.generic_close
                    )
                )
            )
        }
    }

    /**
     * Update wallet privacy and terms
     */
    private fun updateWalletPrivacy(
        context: Context,
        privacyModel: WalletPrivacyAndTermsModel?,
        bleName: String?,
        walletId: String? = null
    ) {
        // The request runs on the IO scheduler and its results arrive on the main thread. Loading
        // is hidden both in doOnTerminate and in each callback, so false is posted twice per
        // outcome.
        disposables.add(
            SmartVendingClient.updateWalletPrivacy(context, privacyModel, bleName, walletId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnSubscribe {
                    showLoading.postValue(Event(true))
                }
                .doOnTerminate {
                    showLoading.postValue(Event(false))
                }
                .subscribe({
                    showLoading.postValue(Event(false))
                    // Order after success: Realm update, analytics, navigation event, flow flag,
                    // and last the saved BLE name is overwritten so the next fallback read returns
                    // an empty string instead of this name.
                    updateLocalWalletPrivacy(context, privacyModel, mUserIdTmp!!)
                    AnalyticsManager.getInstance(context).logFirebaseOnBoardingWalletEnabled(mWalletBrand!!)
                    AnalyticsManager.getInstance(context).logFirebaseOnBoardingWalletSelect(mWalletBrand!!)
                    acceptProfilingNavigation.postValue(Event(Unit))
                    privacyPolicyFlowInformation.hasWalletBeenCreated = true
                    SharedPreferenceManager.get().save(SearchSalePointFragment.BLE_NAME_FOR_PP,"")
                }, {
                    showLoading.postValue(Event(false))
                    handleGenericError()
                })
        )
    }

    /**
     * True only for USER_CHANGE_WALLET, TAP or VM_SELECT, compared through their toString form;
     * null and any other string give false.
     */
    private fun checkSwitchType(switchWalletType: String?): Boolean {
        return SwitchWalletType.USER_CHANGE_WALLET.toString() == switchWalletType ||
                SwitchWalletType.TAP.toString() == switchWalletType ||
                SwitchWalletType.VM_SELECT.toString() == switchWalletType
    }

    /**
     * Copies each stored service's name and icon into a new WalletServices with the flag false,
     * keeping their order. A null service list or a null entry throws through !!, and an empty
     * list gives an empty result.
     */
    fun getWalletServiceList(userWallet: WalletRealmEntity): MutableList<WalletServices> {
        val returnWalletServiceList: MutableList<WalletServices> = ArrayList()
        for (i in userWallet.walletServices!!.indices) {
            val walletServiceName = userWallet.walletServices!![i]!!.walletServiceName
            val walletServiceIcon = userWallet.walletServices!![i]!!.walletServiceIcon
            val walletService =
                WalletServices(walletServiceName, walletServiceIcon, false)
            returnWalletServiceList.add(walletService)
        }
        return returnWalletServiceList
    }

    /**
     * Returns null without any request when the prefix is exactly "TP"; a null prefix still goes
     * through. Otherwise it reads the current wallet brand from Realm and calls the repository,
     * through wrapApiCall, with a null second argument.
     */
    private suspend fun callVerifyQrCode(
        barcode: String,
        prefixQrCode: String?
    ): ResultWrapper<VerifyQrCodeResponse>? {
        var resultWrapper: ResultWrapper<VerifyQrCodeResponse>? = null
        if (prefixQrCode != "TP") {

            val brand = Realm.getDefaultInstance().use { realm ->
                UserWalletDAO.getCurrentWallet(realm).walletBrand
            }
            resultWrapper = wrapApiCall {
                qrCodeRepository.verifyQrCode(
                    barcode,
                    null,
                    brand
                )
            }
        }
        return resultWrapper
    }

    /**
     * Shows loading around the verification. Both "ok" and "ko" post the same navigation event,
     * and any other result string posts nothing. An error or a null result shows the generic
     * alert; for example, prefix "TP" yields null, falls to the else branch, and the alert appears
     * even though no request was made.
     */
    suspend fun callVerifyQrCodeAfterPrivacy(barcode: String, prefixQrCode: String?) {
        showLoading.postValue(Event(true))
        val resultWrapper = callVerifyQrCode(barcode, prefixQrCode)
        showLoading.postValue(Event(false))
        when(resultWrapper) {
            is ResultWrapper.Success -> {
                val result = resultWrapper.response.result
                if (result.equals("ok")) {
                    acceptProfilingNavigationWs.postValue(Event(Unit))
                } else if (result.equals("ko")) {
                    acceptProfilingNavigationWs.postValue(Event(Unit))
                }
            }
            is ResultWrapper.Error -> {
                handleGenericError()
            }
            else -> handleGenericError()
        }
    }

    /**
     * Both button handlers are empty, so pressing retry here does not resend any request.
     */
    private fun handleGenericError() {
        alertDialog.postValue(
            Event(
                Alert.Fullscreen(
                    titleRes = R.string.generic_something_went_wrong_error,
                    messageRes = R.string.generic_error_retry_no_connection,
                    primaryButtonRes = R.string.retry,
                    primaryButtonClick = {},
                    secondaryButtonRes = R.string.generic_close,
                    secondaryButtonClick = {}
                )
            )
        )
    }

    /**
     * Resends the consent model with the BLE name from the event. On success it records the
     * ONBOARDING_LEGAL_CONTENT status in analytics and in Realm for the stored user, resets the
     * model, and then leaves the screen. It needs initialize first for the context, and a non-null
     * activity, which is dereferenced with !!.
     */
    fun goToMainPage(newUser: Boolean, launchContext: Context, activity: Activity?, bleNameFromEvent: String?) {

        // Uses the context stored by initialize, not the launchContext parameter. The request is sent
        // without a walletId.
        disposables.add(
            SmartVendingClient.updateWalletPrivacy(context, mWalletPrivacyAndTermsModelTmp, bleNameFromEvent)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnSubscribe {
                    showLoading.postValue(Event(true))
                }
                .doOnTerminate {
                    showLoading.postValue(Event(false))
                }
                .subscribe ({
                    showLoading.postValue(Event(false))
                    Realm.getDefaultInstance().use { realm ->
                        val user = UserDAO.getUser(realm)
                        AnalyticsManager.getInstance(context)
                            .logFirebaseOnBoardingStatus("ONBOARDING_LEGAL_CONTENT")
                        RealmManager.setUserRegistration(
                            user.userId,
                            "ONBOARDING_LEGAL_CONTENT"
                        )
                    }
                    // Reset to the same legal-only consent state for any later request.
                    mWalletPrivacyAndTermsModelTmp = WalletPrivacyAndTermsModel()
                    mWalletPrivacyAndTermsModelTmp!!.isLegalContentAccepted = true
                    mWalletPrivacyAndTermsModelTmp!!.isPersonalDataElaboration = false
                    mWalletPrivacyAndTermsModelTmp!!.isPromotionalCommunication = false
                    mWalletPrivacyAndTermsModelTmp!!.isPromotionalNoProfilingCommunication = false
                    mWalletPrivacyAndTermsModelTmp!!.isPersonalDataTransfer = false
                    // newUser is passed through unchanged; the other extras are fixed values.
                    val intent = Intent(activity, MainPageActivity::class.java)
                    intent.putExtra("doAutomaticLogin", false)
                    intent.putExtra("LEGAL_CONTENT_ACCEPTED", true)
                    intent.putExtra("EXTRA_DO_NOT_CONNECT", true)
                    intent.putExtra("FIRST_ACCESS", false)
                    intent.putExtra("NEW_USER", newUser)
                    // When the current activity was opened with NOT_FROM_ONBOARDING set to true,
                    // it only returns RESULT_OK to its caller and finishes, so the prepared intent
                    // is never started.
                    if (activity!!.intent.hasExtra("NOT_FROM_ONBOARDING") &&
                        activity.intent.extras!!.getBoolean("NOT_FROM_ONBOARDING")
                    ) {
                        activity.setResult(Activity.RESULT_OK)
                        activity.finish()
                    } else {
                        // The current activity is finished before the main page is started from
                        // launchContext.
                        activity.finish()
                        ContextCompat.startActivity(launchContext, intent, null)
                    }
                }, {
                    showLoading.postValue(Event(false))
                    handleGenericError()
                })
        )

    }

    companion object {
        private const val TAG = "SalePointPP"
    }
}
