/*
 * Packages a receiver as a Function3 whose arity, owner class, name and JVM signature describe
 * LoginStep2Fragment.handleLoginSuccess, so the handler can be passed as a callback.
 */
package loginStep2

import com.renrafen.vending.model.dto.LoginWithOAuth2Response
import kotlin.jvm.functions.Function3
import kotlin.jvm.internal.FunctionReferenceImpl

// Bound reference to LoginStep2Fragment.handleLoginSuccess on the given fragment.
internal class LoginWithCredentialsSuccessRef(receiver: Any?) : FunctionReferenceImpl(
    3,
    receiver,
    LoginStep2Fragment::class.java,
    "handleLoginSuccess",
    "handleLoginSuccess(Lcom/renrafen/vending/model/dto/LoginWithOAuth2Response;Ljava/lang/String;Z)V",
    0
), Function3<LoginWithOAuth2Response, String, Boolean, Any?> {
    /**
     * Passes the arguments straight through; a receiver that is null or another type makes the
     * cast throw.
     */
    override fun invoke(response: LoginWithOAuth2Response, pinCode: String, isBiometric: Boolean) {
        (receiver as LoginStep2Fragment).handleLoginSuccess(response, pinCode, isBiometric)
    }
}
