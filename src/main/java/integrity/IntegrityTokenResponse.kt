package integrity

/** The outcome of a Play Integrity token request, as the login acts on it. */
sealed class IntegrityTokenResponse {
    class Success(val token: String) : IntegrityTokenResponse()
    class Loading(val isLoading: Boolean) : IntegrityTokenResponse()
    /** The Play Store is missing or disabled. */
    class StoreError(val errorCode: String?) : IntegrityTokenResponse()
    /** The app or the request is not what Play knows: not installed from it, or tampered with. */
    object Attack : IntegrityTokenResponse()
    /** The Play Store or Play services must be updated. */
    class TryGetUpdateError(val errorCode: String?) : IntegrityTokenResponse()
    class NoPlayAccount(val errorCode: String?) : IntegrityTokenResponse()
    /** Play can't answer now (network, busy service): the login goes on without the check. */
    object ProceedWithoutValidation : IntegrityTokenResponse()
}
