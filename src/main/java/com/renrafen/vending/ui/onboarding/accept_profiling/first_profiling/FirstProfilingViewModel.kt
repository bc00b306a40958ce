/*
 * accept is the single entry point. It builds the privacy model, then makes two server calls in
 * order inside viewModelScope behind a loading indicator. Only when both succeed does it store the
 * result locally and fire mainPageNavigation as a one-off event.
 */
package com.renrafen.vending.ui.onboarding.accept_profiling.first_profiling

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.renrafen.vending.model.dto.WalletPrivacyAndTermsModel
import com.renrafen.vending.persistence.dao.PrivacyAndTermsDAO
import com.renrafen.vending.persistence.dao.UserDAO
import com.renrafen.vending.persistence.dao.UserWalletDAO
import com.renrafen.vending.persistence.realm.RealmManager
import com.renrafen.vending.repository.ConnectionRepository
import com.renrafen.vending.ui.base.BaseViewModel
import com.renrafen.vending.ui.utils.Event
import com.renrafen.vending.util.network.SmartVendingClient
import com.renrafen.vending.util.network.models.ResultWrapper
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The last onboarding step: the current wallet's legal content and profiling consent go to the server, and the registration ends. */
class FirstProfilingViewModel @Inject constructor(private val connectionRepository: ConnectionRepository) : BaseViewModel() {

    val mainPageNavigation = MutableLiveData<Event<Unit>>()

    fun accept(context: Context, profiling: Boolean) {
        // The brand is read before launching, on the caller's thread, and keys both the server
        // call and the local update.
        val brand = UserWalletDAO.getCurrentWalletBrand()
        val privacy = WalletPrivacyAndTermsModel().apply { isLegalContentAccepted = true; isPersonalDataElaboration = profiling }
        viewModelScope.launch {
            showLoading.postValue(Event(true))
            // The Rx call is blocked on inside Dispatchers.IO; runCatching turns any exception
            // into a failed Result instead of letting it escape the coroutine.
            val sent = withContext(Dispatchers.IO) { runCatching { SmartVendingClient.updateWalletPrivacy(context, privacy, null, brand).blockingFirst() } }
            // Because of the &&, the registration step is sent only after the privacy update
            // succeeded.
            val completed = sent.isSuccess && connectionRepository.skipRegistrationStep("REGISTRATION_COMPLETED") is ResultWrapper.Success
            showLoading.postValue(Event(false))
            // On failure nothing is stored locally, so a later tap starts again from the same
            // local state.
            if (!completed) return@launch showGenericErrorAlert()
            PrivacyAndTermsDAO.updateWalletPrivacyByBrand(privacy, brand)
            RealmManager.setUserRegistration(UserDAO.getUserId(), "REGISTRATION_COMPLETED")
            mainPageNavigation.postValue(Event(Unit))
        }
    }
}
