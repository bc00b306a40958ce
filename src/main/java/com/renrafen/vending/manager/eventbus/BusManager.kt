package com.renrafen.vending.manager.eventbus

import com.squareup.otto.Bus

/** The app's event bus (Otto), one for the whole app; events are posted and handled on the main thread. */
class BusManager private constructor() : Bus() {
    companion object {
        private val instance = BusManager()

        @JvmStatic
        fun getInstance(): BusManager = instance
    }
}
