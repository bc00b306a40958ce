package com.renrafen.vending.ui.base

import androidx.lifecycle.MutableLiveData
import com.renrafen.vending.model.ReceiptModel
import com.renrafen.vending.persistence.dao.PrivacyAndTermsDAO
import com.renrafen.vending.persistence.dao.UserDAO
import com.renrafen.vending.persistence.dao.UserWalletDAO
import com.renrafen.vending.repository.ConnectionRepository
import com.renrafen.vending.repository.QrCodeRepository
import com.renrafen.vending.ui.utils.Event
import com.renrafen.vending.util.network.models.ResultWrapper
import com.renrafen.vending.util.network.models.StartConnectionResponse

/** Base of the view models of the screens that connect to a machine: the session's shared state and navigation. */
abstract class BaseConnectionViewModel(
    val repository: ConnectionRepository,
    private val qrCodeRepository: QrCodeRepository
) : BaseViewModel() {
    /** The machine's products without a tag, and what to do once one is chosen. */
    val paneProductList = MutableLiveData<Event<Pair<StartConnectionResponse?, () -> Unit>>>()
    val animationRaw = MutableLiveData<Int>()
    val animationRepeat = MutableLiveData<Int>()
    val animationSpeed = MutableLiveData<Float>()
    val receiptNavigation = MutableLiveData<Event<ReceiptModel>>()
    val closeNavigation = MutableLiveData<Event<Unit>>()

    /** Gets from the server the wallet of a brand or of a machine's name, and stores it with its privacy; tells whether it did. */
    suspend fun getWallet(walletBrand: String?, bleName: String?, onSuccess: (Boolean) -> Unit) {
        showLoading.postValue(Event(true))
        val result = qrCodeRepository.getWallet(walletBrand, bleName)
        showLoading.postValue(Event(false))
        if (result is ResultWrapper.Success) {
            val wallet = qrCodeRepository.parseWallet(result.response)
            PrivacyAndTermsDAO.saveWalletPrivacy(listOf(wallet), UserDAO.getUserId())
            UserWalletDAO.saveUserWalletAfterGetWallet(wallet, UserDAO.getUserId())
        }
        onSuccess(result is ResultWrapper.Success)
    }
}
