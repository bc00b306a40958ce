package com.renrafen.vending.ui.notificationDetail.pago_pa_incomplete_payment_notification_detail

import androidx.lifecycle.ViewModel
import com.renrafen.vending.repository.NotificationDetailRepository
import com.renrafen.vending.ui.notificationDetail.nfc_bind_notification_detail.NotificationDetailUtils
import com.renrafen.vending.ui.pagopa_payment.models.PagoPaPaymentModel
import javax.inject.Inject

/** The detail of a notification about an unfinished PagoPA payment, with the shared PagoPA flow state. */
class PagoPaPaymentIncompleteNotificationDetailViewModel @Inject constructor(
    val repository: NotificationDetailRepository,
    val notificationUtils: NotificationDetailUtils,
    val pagoPaModel: PagoPaPaymentModel
) : ViewModel()
