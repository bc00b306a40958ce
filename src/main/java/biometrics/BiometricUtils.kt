package biometrics

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/** Login with the device's biometrics (the sensor: BiometricSensor). */
object BiometricUtils {

    /** 0 when the device can authenticate the user with a biometric, else why not. */
    fun hasBiometricCapabilities(context: Context): Int = BiometricSensor.capability

    /** Shows the system's biometric prompt; the listener gets its outcome. */
    fun showBiometricPrompt(
        title: String, subtitle: String, description: String, activity: FragmentActivity, fragment: Fragment,
        listener: BiometricAuthenticationListener, context: Context, confirmationRequired: Boolean
    ) {
        BiometricSensor.authenticate(title, listener::onSuccess, listener::onError)
    }
}
