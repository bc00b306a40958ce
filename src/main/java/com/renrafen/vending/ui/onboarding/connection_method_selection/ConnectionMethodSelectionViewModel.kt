package com.renrafen.vending.ui.onboarding.connection_method_selection

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.tech.NfcA
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renrafen.vending.model.CardNfcInfo
import com.renrafen.vending.persistence.dao.UserDAO
import com.renrafen.vending.persistence.dao.UserWalletDAO
import com.renrafen.vending.ui.onboarding.OnboardingActivity
import com.renrafen.vending.util.HttpClientSelector
import com.renrafen.vending.util.network.models.BindNfcCardRequest
import kotlinx.coroutines.launch

/** Reads the NFC card tapped during onboarding and binds it to the user's current wallet. */
class ConnectionMethodSelectionViewModel : ViewModel() {

    /** The card on the intent's tag, mapped to whether it is an NFC-A card; null without a tag. */
    @Suppress("DEPRECATION", "UNUSED_PARAMETER")
    fun manageNfcIntent(intent: Intent, context: Context): Map<CardNfcInfo, Boolean>? {
        val tag = intent.getParcelableExtra<Tag>(NfcAdapter.EXTRA_TAG) ?: return null
        val nfcA = NfcA.get(tag)
        return mapOf(CardNfcInfo(tag.id.hex(), nfcA?.sak?.toString(), nfcA?.atqa?.hex()) to (nfcA != null))
    }

    /** Sends the card to the server; when that fails the activity forgets the card read. */
    fun bindNfcCard(card: CardNfcInfo, activity: Activity) {
        viewModelScope.launch {
            try {
                HttpClientSelector.smartVendingApi.bindNfcCard(
                    BindNfcCardRequest(activity, UserDAO.getLoggedUserId(), UserWalletDAO.getCurrentWalletBrand(), card.cardUid, card.cardSak, card.cardAtqa)
                )
            } catch (e: Exception) {
                (activity as OnboardingActivity).clearCardInfo()
            }
        }
    }

    private fun ByteArray.hex() = joinToString("") { "%02X".format(it) }
}
