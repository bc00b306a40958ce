package com.renrafen.vending.ui.automatic_reports.fault_reports.models

/** A machine of the user's to report a fault of; macAddress holds its serial number. */
data class VmFaultModel(val macAddress: String?, val title: String?, val urlIcon: String?, val officeCode: String?, val officeDescription: String?)
