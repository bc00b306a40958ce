package com.renrafen.vending.ui.notificationDetail.nfc_bind_notification_detail

import javax.inject.Inject

/** Helpers shared by the notification detail screens. */
class NotificationDetailUtils @Inject constructor()
