package com.renrafen.vending.model

import java.io.Serializable

/** The machine reached through a QR-code connection. */
class VendingMachineModelQrCodeConnection : Serializable
