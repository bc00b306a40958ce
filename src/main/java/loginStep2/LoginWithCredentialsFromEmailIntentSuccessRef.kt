/*
 * Wraps a receiver as a three-argument callable whose metadata names
 * LoginStep2Fragment.handleLoginSuccess and its JVM signature, so the fragment's success handler
 * can be passed as a Function3.
 */
package loginStep2

import com.renrafen.vending.model.dto.LoginWithOAuth2Response
import kotlin.jvm.functions.Function3
import kotlin.jvm.internal.FunctionReferenceImpl

// Bound reference to LoginStep2Fragment.handleLoginSuccess on the given fragment.
internal class LoginWithCredentialsFromEmailIntentSuccessRef(receiver: Any?) : FunctionReferenceImpl(
    3,
    receiver,
    LoginStep2Fragment::class.java,
    "handleLoginSuccess",
    "handleLoginSuccess(Lcom/renrafen/vending/model/dto/LoginWithOAuth2Response;Ljava/lang/String;Z)V",
    0
), Function3<LoginWithOAuth2Response, String, Boolean, Any?> {
    /**
     * Forwards all three arguments unchanged; the cast throws if the receiver is null or not a
     * LoginStep2Fragment.
     */
    override fun invoke(response: LoginWithOAuth2Response, pinCode: String, isBiometric: Boolean) {
        (receiver as LoginStep2Fragment).handleLoginSuccess(response, pinCode, isBiometric)
    }
}
