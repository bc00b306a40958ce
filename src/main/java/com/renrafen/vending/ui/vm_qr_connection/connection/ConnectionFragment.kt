package com.renrafen.vending.ui.vm_qr_connection.connection

import androidx.lifecycle.ViewModelProvider
import com.renrafen.vending.SmartVendingApplication
import com.renrafen.vending.ui.base.BaseConnectionFragment

/** Base of the screens showing a connection to a machine; their view models come from the application's factory. */
open class ConnectionFragment : BaseConnectionFragment() {
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = (requireActivity().application as SmartVendingApplication).viewModelFactory
}
