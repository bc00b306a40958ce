/*
 * Packs the machine and mode into a Bundle as Serializable values and reads them back.
 */
package com.renrafen.vending.ui.connection.vm_connection

import android.os.Bundle
import androidx.navigation.NavArgs
import com.renrafen.vending.model.VendingMachine
import com.renrafen.vending.model.VmMode

/** Arguments of the machine connection screen: the machine and the mode chosen for it. */
data class VmConnectionFragmentArgs(val vm: VendingMachine, val mode: VmMode) : NavArgs {
  /**
   * The keys "vm" and "mode" must stay in step with fromBundle.
   */
  fun toBundle(): Bundle = Bundle().apply {
    putSerializable("vm", vm)
    putSerializable("mode", mode)
  }

  companion object {
    @JvmStatic
    @Suppress("DEPRECATION")
    fun fromBundle(bundle: Bundle): VmConnectionFragmentArgs {
      // Setting the class loader lets the Bundle resolve the app's Serializable classes.
      bundle.classLoader = VmConnectionFragmentArgs::class.java.classLoader
      // A missing value fails the cast with an exception instead of giving null.
      return VmConnectionFragmentArgs(bundle.getSerializable("vm") as VendingMachine, bundle.getSerializable("mode") as VmMode)
    }
  }
}
