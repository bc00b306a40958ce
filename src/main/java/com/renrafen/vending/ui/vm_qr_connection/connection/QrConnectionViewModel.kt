/*
 * Turns a scanned code into a machine, then runs the connection as a fixed sequence of steps. The
 * code is parsed at construction. initialize() then starts a session with the server, gathers the
 * online modes, takes the first one and makes the connection. Along the way it stores the
 * response, token, custom-price flag, chosen mode and mode count in the shared ScanQrCodeUtils,
 * and also hands the token to ConnectionUtils. Whichever step fails ends in fail() with that
 * step's result.
 */
package com.renrafen.vending.ui.vm_qr_connection.connection

import com.renrafen.vending.repository.ConnectionRepository
import com.renrafen.vending.repository.QrCodeRepository
import com.renrafen.vending.ui.base.ConnectionUtils
import com.renrafen.vending.ui.scan_vending_point.scan_qrcode.ScanQrCodeUtils
import com.renrafen.vending.util.FormatUtil
import com.renrafen.vending.util.VmUtil
import com.renrafen.vending.util.network.models.ResultWrapper
import javax.inject.Inject

/**
 * A connection started by scanning a machine's connection code: the server opens the session and
 * reaches the machine for the phone (no Bluetooth), in the first mode the machine offers.
 */
class QrConnectionViewModel @Inject constructor(
    repository: ConnectionRepository,
    qrCodeRepository: QrCodeRepository,
    val utils: ScanQrCodeUtils
) : ConnectionViewModel(repository, qrCodeRepository) {

    /**
     * Runs when the view model is built, so parsedVm is already set by the time initialize() reads
     * it with !!.
     */
    init {
        val bleName = FormatUtil.getBleAddressFromQr(utils.scannedQrCode)
        utils.bleName = bleName
        utils.parsedVm = VmUtil.parseVendingMachine(FormatUtil.ble2MACAddress(bleName), bleName)
    }

    suspend fun initialize() {
        val vm = utils.parsedVm!!
        showConnecting(vm)
        val started = repository.startConnection(vm, true)
        // A result that is not a Success is shown as an error, and the run stops there.
        val response = (started as? ResultWrapper.Success)?.response ?: return fail(started)
        utils.startConnectionResponse = response
        utils.sessionToken = response.sessionToken
        utils.toUseCustomPrice = response.toUseCustomPrices
        ConnectionUtils.setSessionToken(response.sessionToken)
        val modes = repository.vmModeManager.getOnlineModes(response)
        // This call runs on the list before firstOrNull, so the mode chosen is taken from the list
        // as this call leaves it.
        repository.vmModeManager.checkDuplicateAndAddWallet(modes, vm, response.toUseCustomPrices, response.freeVendPriority == true)
        // If no mode is left, fail gets the start result. That result is a Success, so the dialog
        // shows its message and code, if any.
        val mode = modes.firstOrNull() ?: return fail(started)
        // Stored before makeConnection, whose arguments include utils.parseVendMode().
        utils.vmMode = mode
        utils.modeSize = modes.size
        val made = repository.makeConnection(response.sessionToken, utils.parseVendMode(), response.toUseCustomPrices, false)
        // A Success alone is not enough: the result must also be "ok". Otherwise fail shows the
        // response's message and code.
        if (made is ResultWrapper.Success && made.response.result == "ok") showConnected(vm, mode, response) else fail(made)
    }
}
