package com.renrafen.vending.model.singlerow

/**
 * Title and message are required; banner, service definition and image URL may be null.
 */
data class WalletServicesRow(
        val titleRes: Int,
        val messageRes: Int,
        val bannerRes: Int?,
        val serviceDefinition: String?,
        val imageUrl: String? = null

)
