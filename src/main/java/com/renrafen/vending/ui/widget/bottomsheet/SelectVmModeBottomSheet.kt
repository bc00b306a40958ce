/*
 * A BottomSheetDialog that its host fills in step by step. setVm writes the title from the machine
 * type and the name line, setVmModes fills the list with the modes, and setCreditCardMode shows or
 * hides the add-card block. Taps are passed back through the three callbacks given at
 * construction. The back button only dismisses the sheet, which triggers the dismiss listener.
 */
package com.renrafen.vending.ui.widget.bottomsheet

import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.renrafen.vending.R
import com.renrafen.vending.databinding.SheetSelectVmModeBinding
import com.renrafen.vending.model.CreditCardMode
import com.renrafen.vending.model.VendingMachine
import com.renrafen.vending.model.VmMode
import com.renrafen.vending.ui.adapter.VmModeAdapter
import com.renrafen.vending.ui.vm_qr_connection.connection.ConnectionViewModel

/** The sheet where the user picks how to use the chosen machine, or adds a payment card. */
class SelectVmModeBottomSheet(
    context: Context,
    private val onModeItemClick: (VmMode) -> Unit,
    private val onAddCardClick: (CreditCardMode) -> Unit,
    private val onNotNowClick: () -> Unit,
    onDismiss: DialogInterface.OnDismissListener
) : BottomSheetDialog(context) {
    /**
     * Inflated with the dialog's context before init sets it as the content view.
     */
    private val binding = SheetSelectVmModeBinding.inflate(LayoutInflater.from(context))
    private var creditCardMode: CreditCardMode? = null

    init {
        setContentView(binding.root)
        setOnDismissListener(onDismiss)
        binding.modeRecycler.layoutManager = LinearLayoutManager(context)
        binding.back.setOnClickListener { dismiss() }
        binding.notNowBtn.setOnClickListener { onNotNowClick() }
        // Does nothing while no card mode is set, which is also when the add-card block is hidden.
        binding.addCardBtn.setOnClickListener { creditCardMode?.let(onAddCardClick) }
        // The block stays hidden until setCreditCardMode receives a non-null mode.
        binding.creditCardLayout.isVisible = false
    }

    fun setVm(vm: VendingMachine) {
        // Uses the same type-to-title mapping as the connection card, so type 8 is titled as a
        // fridge.
        binding.titleTxt.text = context.getString(ConnectionViewModel.vmTitle(vm.vmType))
        updateSerial(vm)
    }

    /** Shows the machine's name under the title. */
    fun updateSerial(vm: VendingMachine) {
        binding.descriptionTxt.text = context.getString(R.string.select_vm_mode_description, vm.bleName)
    }

    /** A card mode with no card yet: the user may add one. */
    fun setCreditCardMode(mode: CreditCardMode?) {
        creditCardMode = mode
        binding.creditCardLayout.isVisible = mode != null
    }

    fun setVmModes(modes: List<VmMode>) {
        // Each call installs a new adapter, so the list of modes is replaced rather than extended.
        binding.modeRecycler.adapter = VmModeAdapter(modes, onModeItemClick)
    }
}
