/*
 * Navigation directions leaving the manual-insert service picker: each companion function wraps
 * one action id in an ActionOnlyNavDirections that carries no arguments.
 */
package com.renrafen.vending.ui.insert_manually.pick_service_fragment

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.renrafen.vending.R

class PickManuallyInsertServiceFragmentDirections private constructor() {
  companion object {
    fun goToInsertWelfare(): NavDirections = ActionOnlyNavDirections(R.id.goToInsertWelfare)

    fun goToConnection(): NavDirections = ActionOnlyNavDirections(R.id.goToConnection)
  }
}
