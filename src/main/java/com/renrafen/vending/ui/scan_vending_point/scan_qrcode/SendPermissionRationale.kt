package com.renrafen.vending.ui.scan_vending_point.scan_qrcode

/**
 * Sends [permission] to the view model's permission rationale channel.
 *
 * @param permission the permission that needs a rationale.
 * @receiver the fragment whose view model receives the permission
 */
internal suspend fun ScanQrCodeFragment.sendPermissionRationale(permission: String) {
    // Suspends while the channel cannot take the element.
    viewModel.permissionRationaleChannel.send(permission)
}
