package com.renrafen.vending.model.dto

/** A service whose tickets the server shows. */
class ServiceTicketData
