/*
 * Stand-in for CameraX's camera provider with ML Kit's barcode scanner behind it: this host has no
 * camera. The provider binds a barcode handler to a lifecycle; a code put in front of the camera
 * (show, by a test) reaches the handler as an ML Kit barcode while that lifecycle is started.
 */
package androidx.camera.lifecycle

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.google.android.gms.internal.mlkit_vision_barcode.zzq
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import com.google.mlkit.vision.barcode.Barcode
import com.google.mlkit.vision.barcode.internal.zzm

class ProcessCameraProvider private constructor() {
    private var owner: LifecycleOwner? = null
    private var handler: ((Barcode) -> Unit)? = null

    /** Opens the camera for the owner: the codes it sees go to the handler. */
    fun bindToLifecycle(owner: LifecycleOwner, handler: (Barcode) -> Unit) {
        this.owner = owner
        this.handler = handler
    }

    fun unbindAll() {
        owner = null
        handler = null
    }

    /** Whether the camera is open for a started lifecycle. */
    val isOpen: Boolean get() = owner?.lifecycle?.currentState?.isAtLeast(Lifecycle.State.STARTED) == true

    companion object {
        private val instance = ProcessCameraProvider()

        @JvmStatic
        fun getInstance(context: Context): ListenableFuture<ProcessCameraProvider> = Futures.immediateFuture(instance)

        /** Puts a QR code with the given content in front of the camera. */
        fun show(rawValue: String) {
            if (instance.isOpen) instance.handler?.invoke(Barcode(zzm(zzq().apply { zza = Barcode.FORMAT_QR_CODE; zzb = rawValue; zzc = rawValue })))
        }

        val isOpen: Boolean get() = instance.isOpen
    }
}
