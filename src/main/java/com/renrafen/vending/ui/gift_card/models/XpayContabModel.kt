package com.renrafen.vending.ui.gift_card.models

import com.renrafen.vending.model.VmMode
import com.renrafen.vending.util.network.models.FridgeXPayParameters
import java.math.BigDecimal

/** An order to pay on the XPay hosted page: amount, XPay parameters, the mode chosen and the page's timeout (minutes). */
class XpayContabModel(val totalAmount: BigDecimal?, val xPayParameters: FridgeXPayParameters?, val modeSelected: VmMode, val xPayTimeout: Int?)
