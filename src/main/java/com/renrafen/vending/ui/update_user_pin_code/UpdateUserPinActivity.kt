/*
 * Checks the typed PIN when save is tapped, then sends it through SmartVendingClient on an io
 * thread. Back on the main thread, a success stores the PIN with UserDAO, sets RESULT_OK and
 * finishes. A failure goes to ErrorManager, with save(pin) as the retry action. The pending
 * request lives in disposables until onDestroy clears it, and the launching intent can turn off
 * back navigation.
 */
package com.renrafen.vending.ui.update_user_pin_code

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.renrafen.vending.R
import com.renrafen.vending.databinding.ActivityUpdateUserPinBinding
import com.renrafen.vending.manager.error.ErrorManager
import com.renrafen.vending.persistence.dao.UserDAO
import com.renrafen.vending.util.network.SmartVendingClient
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/** The logged user replaces the PIN the server sent with one of their own; RESULT_OK once the server has it. */
class UpdateUserPinActivity : AppCompatActivity() {

    private val disposables = CompositeDisposable()
    private lateinit var binding: ActivityUpdateUserPinBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityUpdateUserPinBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.saveBtn.setOnClickListener {
            val pin = binding.pinEdt.text.toString()
            // The PIN must be exactly five digits: "12345" passes, while "1234" and "12a45" fail.
            // A failing PIN shows the error text and nothing is sent.
            if (pin.matches(Regex("\\d{5}"))) save(pin) else {
                binding.errorTxt.setText(R.string.update_pin_error)
                binding.errorTxt.visibility = View.VISIBLE
            }
        }
    }

    private fun save(pin: String) {
        disposables.add(SmartVendingClient.updateUserPin(this, pin)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({
                // The PIN is stored locally only after the server has accepted it, so a failed
                // call leaves the stored PIN as it was.
                UserDAO.saveLoggedUserPinCode(pin)
                setResult(RESULT_OK)
                finish()
            }, { ErrorManager.checkErrorMessage(it, this, "UPDATE_USER_PIN") { save(pin) } }))
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // When the intent has "disableBackNavigation" set to true, back does nothing and the
        // screen stays until a save succeeds. A missing extra counts as false.
        if (!intent.getBooleanExtra("disableBackNavigation", false)) super.onBackPressed()
    }

    override fun onDestroy() {
        // Clearing disposes a request that is still running, so its callbacks do not reach the
        // finished activity.
        disposables.clear()
        super.onDestroy()
    }
}
