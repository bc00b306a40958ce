package com.renrafen.vending.model

/** An NFC card read from a tag: its UID, SAK and ATQA (hex). */
data class CardNfcInfo(val cardUid: String, val cardSak: String?, val cardAtqa: String?)
