/*
 * Holds the mutable state for one PagoPa payment screen flow: the init, finalize and history
 * response objects, the selected history entry, codes and identifiers, and flags for the flow's
 * entry point and access.
 */
package com.renrafen.vending.ui.pagopa_payment.models

import com.renrafen.vending.model.dto.PagoPaFinalizeResponse
import com.renrafen.vending.model.dto.PagoPaHistoryResponse
import com.renrafen.vending.model.dto.PagoPaInitResponse
import com.renrafen.vending.model.dto.PagoPaPayment
import com.renrafen.vending.model.dto.PagoPaPrivacyModel

/**
 * Every property is a var with a default, so `PagoPaPaymentModel()` builds an empty model to fill
 * in step by step. The nullable Booleans start as false, not null. Changing any property changes
 * `equals` and `hashCode`.
 */
data class PagoPaPaymentModel(
    var initResponse: PagoPaInitResponse? = null,
    var completePaymentResponse: PagoPaFinalizeResponse? = null,
    var historyListResponse: PagoPaHistoryResponse? = null,
    var historyClick: PagoPaPayment? = null,
    var fiscalCode: String? = null,
    var warningCode: String? = null,
    var vmNumber: Long? = null,
    var isFromHistory: Boolean? = false,
    var termsUrl : List<PagoPaPrivacyModel?>? = null,
    var fromPagoPaActivity: Boolean? = false,
    var canAccessPagoPa: Boolean? = false,
    var navigationAfterPrivacy: NavigationCodes? = null,
    var fromNotifications: Boolean = false,
)
