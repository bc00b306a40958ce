package com.renrafen.vending.manager.bluetooth

import androidx.lifecycle.MutableLiveData

/** The pattern of the BLE names of the logged user's wallets' machines, from the last login. */
object BleConnectionRegex : MutableLiveData<String>()
