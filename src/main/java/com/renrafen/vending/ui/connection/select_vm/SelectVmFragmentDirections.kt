/*
 * Navigation directions from the machine list: one plain action to the permissions screen, and one
 * to the connection screen that carries the machine and its mode.
 */
package com.renrafen.vending.ui.connection.select_vm

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.renrafen.vending.R
import com.renrafen.vending.model.VendingMachine
import com.renrafen.vending.model.VmMode
import com.renrafen.vending.ui.connection.vm_connection.VmConnectionFragmentArgs

/**
 * The private constructor keeps instances from being created outside the class; callers use only
 * the companion functions.
 */
class SelectVmFragmentDirections private constructor() {
  private data class ActionVmConnection(val vm: VendingMachine, val mode: VmMode) : NavDirections {
    override val actionId: Int = R.id.action_vm_connection

    /**
     * The bundle is built through VmConnectionFragmentArgs.toBundle, so its keys match what
     * fromBundle reads.
     */
    override val arguments get() = VmConnectionFragmentArgs(vm, mode).toBundle()
  }

  companion object {
    fun actionSelectVmDestinationToPermissionsFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_selectVmDestination_to_permissionsFragment)

    fun actionVmConnection(vm: VendingMachine, mode: VmMode): NavDirections = ActionVmConnection(vm, mode)
  }
}
