package com.renrafen.vending

import android.app.Application

/**
 * Written by hand in place of Hilt's generated base class: the application class that
 * SmartVendingApplication extends.
 */
abstract class Hilt_SmartVendingApplication : Application()
