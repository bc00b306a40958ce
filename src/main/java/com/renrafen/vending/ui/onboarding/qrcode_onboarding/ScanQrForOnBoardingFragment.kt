/*
 * Reads QR codes with the camera during onboarding, looks up the wallet behind the first code
 * read, then opens the next step with that wallet and the code. The camera starts at once if the
 * permission is already held; otherwise the permission is requested, and a refusal pops back. The
 * code field works as a lock: the first raw value read is stored and sent to findWalletByCode.
 * Later reads are dropped until the lambda passed with it clears the field. The walletReady
 * observer copies the stored code into the navigation as wsBarcode.
 */
package com.renrafen.vending.ui.onboarding.qrcode_onboarding

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.renrafen.vending.databinding.FragmentScanQrForOnboardingBinding
import com.renrafen.vending.ui.onboarding.connection_method_selection.ConnectionMethodSelectionViewModel
import dagger.hilt.android.AndroidEntryPoint

/** Onboarding step that finds the sale point's wallet from the QR code the camera reads. */
@AndroidEntryPoint
class ScanQrForOnBoardingFragment : Hilt_ScanQrForOnBoardingFragment() {

    private val viewModel: ConnectionMethodSelectionViewModel by viewModels()
    /** The code being looked up: the camera's codes are ignored meanwhile. */
    private var code: String? = null
    /**
     * Registered as a field, so it exists before the fragment starts, as registerForActivityResult
     * requires.
     */
    private val cameraPermission = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) openCamera() else findNavController().popBackStack()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FragmentScanQrForOnboardingBinding.inflate(inflater, container, false).root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Cleared for each new view, so a code held by an earlier view cannot block the new
        // camera.
        code = null
        observeViewModel(viewModel)
        viewModel.walletReady.observe(viewLifecycleOwner) { event ->
            event.getContentIfNotHandledOrReturnNull()?.let {
                // wsBarcode is read from the field when the event arrives, so it is the code under
                // lookup, or null if the field was already cleared.
                findNavController().navigate(
                    ScanQrForOnBoardingFragmentDirections.navigateToSalePointFromQr(walletBrand = it.walletBrand, walletId = it.walletId, wsBarcode = code, bleName = it.bleName)
                )
            }
        }
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) openCamera()
        else cameraPermission.launch(Manifest.permission.CAMERA)
    }

    private fun openCamera() {
        val provider = ProcessCameraProvider.getInstance(requireContext())
        // getInstance returns a future. This listener runs on the main executor once the future
        // completes, so get() here does not block.
        provider.addListener({
            provider.get().bindToLifecycle(viewLifecycleOwner) { barcode ->
                val raw = barcode.rawValue
                // Null raw values are skipped. Example: codes A and B read back to back; A fills
                // the field and is looked up, and B is dropped because the field is no longer
                // null.
                if (code == null && raw != null) {
                    code = raw
                    viewModel.findWalletByCode(raw) { code = null }
                }
            }
        }, ContextCompat.getMainExecutor(requireContext()))
    }
}
