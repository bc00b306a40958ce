package com.renrafen.vending.service

/** The mobile services a device has: Google's, Huawei's, or neither. */
enum class CoreService { GMS, HMS, NONE }
