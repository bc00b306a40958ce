package com.renrafen.vending.repository

import javax.inject.Inject

/** The notification detail screens' data source. */
class NotificationDetailRepository @Inject constructor()
