/*
 * Immutable value holder for one wallet service row's display fields.
 */
package com.renrafen.vending.model.singlerow

data class WalletServicesRow(
        val title: Int,
        val subtitle: Int,
        val icon: Int?,
        val serviceDefinition: String?,
        val imageUrl: String? = null

)
