/*
 * Starts a repository connection for the machine with the tapNfc flag inverted, so passing tapNfc
 * as true sends false to startConnection.
 */
package com.renrafen.vending.ui.base

import com.renrafen.vending.model.VendingMachine
import com.renrafen.vending.util.network.models.ResultWrapper
import com.renrafen.vending.util.network.models.StartConnectionResponse

suspend fun BaseConnectionViewModel.startConnectionResult(vm: VendingMachine, tapNfc: Boolean): ResultWrapper<StartConnectionResponse> =
    repository.startConnection(vm, !tapNfc)
