/*
 * Navigation from the connection screen to the receipt, carrying the receipt model as its only
 * argument.
 */
package com.renrafen.vending.ui.connection.vm_connection

import android.os.Bundle
import androidx.navigation.NavDirections
import com.renrafen.vending.R
import com.renrafen.vending.model.ReceiptModel

class VmConnectionFragmentDirections private constructor() {
  private data class ActionTransactionCompleted(val model: ReceiptModel) : NavDirections {
    override val actionId: Int = R.id.action_transaction_completed

    /**
     * The model is stored under "model", the key that TransactionCompletedFragment reads.
     */
    override val arguments: Bundle
      get() = Bundle().apply { putSerializable("model", model) }
  }

  companion object {
    fun actionTransactionCompleted(model: ReceiptModel): NavDirections = ActionTransactionCompleted(model)
  }
}
