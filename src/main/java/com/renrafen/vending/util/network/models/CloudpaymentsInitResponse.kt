/*
 * Init reply data; unlike the finalize model it has no SerializedName, so mapping relies on
 * property names.
 */
package com.renrafen.vending.util.network.models

data class CloudpaymentsInitResponse(
    val merchandPublicId: String,
    val invoiceId: String,
    val result: String? = null,
    val message: String? = null,
    val title: String? = null,
    val errorCode: String? = null,
)
