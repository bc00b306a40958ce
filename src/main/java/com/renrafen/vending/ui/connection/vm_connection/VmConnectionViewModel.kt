package com.renrafen.vending.ui.connection.vm_connection

import ble.VendingMachinesInRange
import com.renrafen.vending.model.VendingMachine
import com.renrafen.vending.model.VmMode
import com.renrafen.vending.repository.ConnectionRepository
import com.renrafen.vending.repository.QrCodeRepository
import com.renrafen.vending.ui.base.ConnectionUtils
import com.renrafen.vending.ui.vm_qr_connection.connection.ConnectionViewModel
import com.renrafen.vending.util.network.models.ResultWrapper
import javax.inject.Inject

/**
 * The Bluetooth connection to a machine chosen from the list, in the chosen mode, for the session
 * already opened on the server. When the machine can't be reached over Bluetooth, the server
 * reaches it; a mode the server asks to be told is told.
 */
class VmConnectionViewModel @Inject constructor(
    repository: ConnectionRepository,
    qrCodeRepository: QrCodeRepository
) : ConnectionViewModel(repository, qrCodeRepository) {

    private var address: String? = null

    /** Runs once per view model: a view re-created after a configuration change finds it done. */
    suspend fun initialize(vm: VendingMachine, mode: VmMode) {
        if (address != null) return
        address = vm.bleAddress
        showConnecting(vm)
        val response = ConnectionUtils.getStartConnectionResponse()!!
        ConnectionUtils.setVendModeSelected(mode)
        val bleConnected = VendingMachinesInRange.machines.any { it.address == vm.bleAddress }
        if (bleConnected) VendingMachinesInRange.connected.add(vm.bleAddress)
        ConnectionUtils.setBleConnectionKo(!bleConnected)
        if (!bleConnected || ConnectionUtils.shouldCallMakeConnection(response.vendModeToCommunicate, mode, response)) {
            val made = repository.makeConnection(response.sessionToken, ConnectionUtils.parseVendMode(mode, response), response.toUseCustomPrices, !bleConnected)
            if (made !is ResultWrapper.Success || made.response.result != "ok") return fail(made)
        }
        repository.updateLastConnectedBleAddress(vm.bleAddress)
        showConnected(vm, mode, response)
    }

    override fun disconnectClicked() {
        address?.let { VendingMachinesInRange.disconnect(it) }
        super.disconnectClicked()
    }
}
