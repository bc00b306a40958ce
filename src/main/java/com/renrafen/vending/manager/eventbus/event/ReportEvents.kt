package com.renrafen.vending.manager.eventbus.event

/** Opens the credit-problem report. */
class OnShowCreditProblemActivity

/** Opens the fault report. */
class OpenReportFaultActivityEvent

/** Opens the machine choice of a report; extra names the report it leads to. */
class OnShowSelectVMForReportActivity(val fromEnableBluetooth: Boolean, val extra: String, val isBluetoothEnabled: Boolean)

/** The fault code the user picked. */
class SendFaultTypeEvent(val faultType: String)

class HideSoftKeyboard

/** A machine seen by the BLE scan. */
class NewDeviceFound(@JvmField val deviceName: String?, @JvmField val deviceAddress: String, @JvmField val rssi: Int)

/** The BLE scan is over. */
class ItemLoadCompleteEvent

class RetryScanInDiagnosticSessionEvent

/** The user picked a machine of the diagnostic list. */
class OnReportDeviceItemClick(val deviceAddress: String, val deviceName: String)

class DiagnosticConnectionErrorEvent

class DiagnosticResultSuccessEvent
