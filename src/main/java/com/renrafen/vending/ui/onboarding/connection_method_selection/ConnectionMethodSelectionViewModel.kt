package com.renrafen.vending.ui.onboarding.connection_method_selection

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.tech.NfcA
import androidx.annotation.StringRes
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.renrafen.vending.R
import com.renrafen.vending.model.CardNfcInfo
import com.renrafen.vending.persistence.dao.PrivacyAndTermsDAO
import com.renrafen.vending.persistence.dao.UserDAO
import com.renrafen.vending.persistence.dao.UserWalletDAO
import com.renrafen.vending.repository.QrCodeRepository
import com.renrafen.vending.ui.base.BaseViewModel
import com.renrafen.vending.ui.onboarding.OnboardingActivity
import com.renrafen.vending.ui.onboarding.multiwalletDestination.model.WalletData
import com.renrafen.vending.ui.utils.Alert
import com.renrafen.vending.ui.utils.Event
import com.renrafen.vending.util.HttpClientSelector
import com.renrafen.vending.util.network.RequestHelper
import com.renrafen.vending.util.network.api.SmartVendingApi
import com.renrafen.vending.util.network.models.BindNfcCardRequest
import com.renrafen.vending.util.network.models.ResultWrapper
import com.renrafen.vending.util.network.models.SalePointsResponse
import com.renrafen.vending.util.network.models.SalePointsResponse.SalePoint
import javax.inject.Inject
import kotlinx.coroutines.launch
import retrofit2.HttpException

/**
 * Finds the sale point whose wallet the new user creates, for the steps that look for it: the
 * method choice (the office NFC card), the search, the QR code and the choice among its wallets.
 * The wallet picked becomes the user's and is stored here before its privacy step.
 */
class ConnectionMethodSelectionViewModel @Inject constructor(
    private val qrCodeRepository: QrCodeRepository,
    private val requestHelper: RequestHelper
) : BaseViewModel() {

    /** The sale points the last search found. */
    val salePoints = MutableLiveData<List<SalePoint>>()
    /** A sale point with several wallets: the user picks one. */
    val walletChoice = MutableLiveData<Event<Array<WalletData>>>()
    /** The wallet picked, now the user's: its privacy step comes next. */
    val walletReady = MutableLiveData<Event<WalletData>>()

    /** The card on the intent's tag, mapped to whether it is an NFC-A card; null without a tag. */
    @Suppress("DEPRECATION", "UNUSED_PARAMETER")
    fun manageNfcIntent(intent: Intent, context: Context): Map<CardNfcInfo, Boolean>? {
        val tag = intent.getParcelableExtra<Tag>(NfcAdapter.EXTRA_TAG) ?: return null
        val nfcA = NfcA.get(tag)
        return mapOf(CardNfcInfo(tag.id.hex(), nfcA?.sak?.toString(), nfcA?.atqa?.hex()) to (nfcA != null))
    }

    /** Binds the office card to the user and goes on with its sale point; when that fails the activity forgets the card read. */
    fun bindNfcCard(card: CardNfcInfo, activity: Activity) {
        viewModelScope.launch {
            findSalePoints(R.string.notice_dialog_title, R.string.nfc_card_not_recognised) {
                bindNfcCard(BindNfcCardRequest(activity, UserDAO.getLoggedUserId(), card.cardUid, card.cardSak, card.cardAtqa))
            }?.firstOrNull()?.let { pickSalePoint(it) } ?: (activity as OnboardingActivity).clearCardInfo()
        }
    }

    fun searchSalePoints(name: String) {
        viewModelScope.launch {
            findSalePoints(R.string.notice_dialog_title, R.string.sale_point_not_found) {
                getSalePoints(requestHelper.composeBaseQueryParam(), UserDAO.getUserId(), name, null)
            }?.let { salePoints.postValue(it) }
        }
    }

    /** The wallet whose QR code was scanned; [onClose] closes the error of an unknown code. */
    fun findWalletByCode(code: String, onClose: () -> Unit) {
        viewModelScope.launch {
            findSalePoints(R.string.qr_code_not_recognized, R.string.qr_code_invalid, onClose) {
                getSalePoints(requestHelper.composeBaseQueryParam(), UserDAO.getUserId(), null, code)
            }?.firstOrNull()?.let { pickSalePoint(it) }
        }
    }

    /** A sale point with one wallet opens it; with several the user picks one. */
    fun pickSalePoint(salePoint: SalePoint) {
        if (salePoint.wallets.size == 1) openWallet(salePoint.wallets[0])
        else walletChoice.postValue(Event(salePoint.wallets.toTypedArray()))
    }

    /** The server gives the user the wallet, which is stored here with its consents (legal content not yet accepted). */
    fun openWallet(wallet: WalletData) {
        viewModelScope.launch {
            showLoading.postValue(Event(true))
            val result = qrCodeRepository.getWallet(wallet.walletId, wallet.bleName)
            showLoading.postValue(Event(false))
            if (result !is ResultWrapper.Success) return@launch showGenericErrorAlert()
            val userWallet = qrCodeRepository.parseWallet(result.response)
            PrivacyAndTermsDAO.saveWalletPrivacy(listOf(userWallet), UserDAO.getUserId())
            UserWalletDAO.saveUserWalletAfterGetWallet(userWallet, UserDAO.getUserId())
            walletReady.postValue(Event(wallet.copy(walletBrand = userWallet.walletName ?: wallet.walletBrand)))
        }
    }

    /** The sale points a call answers; null after an error, shown with [notFound] when the server knows no such sale point. */
    private suspend fun findSalePoints(
        @StringRes title: Int, @StringRes notFound: Int, onClose: () -> Unit = {}, call: suspend SmartVendingApi.() -> SalePointsResponse
    ): List<SalePoint>? {
        showLoading.postValue(Event(true))
        val result = runCatching { HttpClientSelector.smartVendingApi.call().salePoints.orEmpty() }
        showLoading.postValue(Event(false))
        result.exceptionOrNull()?.let {
            if ((it as? HttpException)?.code() == 404) alertDialog.postValue(Event(Alert.Simple(title, notFound, R.string.ok, onClose)))
            else showGenericErrorAlert(onClose)
        }
        return result.getOrNull()
    }

    private fun ByteArray.hex() = joinToString("") { "%02X".format(it) }
}
