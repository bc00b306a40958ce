/*
 * Builds a ticket form screen whose title, code hint and send call come from a subclass. Pressing
 * send reads the fields and passes them to sendTicket, which shows the progress bar while the
 * request runs.
 */
package com.renrafen.vending.ui.automatic_reports

import android.os.Bundle
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import com.renrafen.vending.databinding.ActivityTicketFormBinding
import com.renrafen.vending.util.network.models.ResultWrapper
import com.renrafen.vending.util.network.models.TicketClusteredResponse
import retrofit2.Response

/** A report form (a code, an amount and notes) that a subclass sends as its kind of ticket. */
abstract class TicketFormActivity : AppCompatActivity() {
    @get:StringRes
    protected abstract val titleRes: Int

    @get:StringRes
    protected abstract val codeHintRes: Int

    /**
     * This is an extension on the repository, so subclasses call its methods directly. It is
     * invoked inside sendTicket's coroutine.
     */
    protected abstract suspend fun AutomaticReportsRepository.send(code: String, amount: Double?, notes: String): ResultWrapper<Response<TicketClusteredResponse>>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityTicketFormBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.formToolbar.setTitle(titleRes)
        binding.formToolbar.setNavigationOnClickListener { finish() }
        binding.formCode.setHint(codeHintRes)
        binding.formSend.setOnClickListener {
            // A decimal comma is accepted, so "4,50" becomes 4.5. Empty or non-numeric text gives
            // null.
            val amount = binding.formAmount.text.toString().replace(',', '.').toDoubleOrNull()
            sendTicket({ binding.formProgress.isVisible = it }) { send(binding.formCode.text.toString(), amount, binding.formNotes.text.toString()) }
        }
    }
}
