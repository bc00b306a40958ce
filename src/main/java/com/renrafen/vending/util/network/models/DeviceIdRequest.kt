package com.renrafen.vending.util.network.models

import android.content.Context

/** Confirms that this phone (its device id) is now used for a new account. */
class DeviceIdRequest(context: Context) : BaseRequestContext(context)
