/*
 * Shows a single confirm button. A tap asks the server to confirm the device id, and on success
 * the activity returns result code 35 to its caller and closes.
 */
package com.renrafen.vending.ui.device_id_check

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.renrafen.vending.databinding.ActivityDeviceIdBinding
import com.renrafen.vending.manager.error.ErrorManager
import com.renrafen.vending.util.network.SmartVendingClient
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/** This phone has another account: the user confirms it moves to the new one; then result CREATE_ACCOUNT (35). */
class DeviceIDActivity : AppCompatActivity() {

    /**
     * Holds the confirm call so onDestroy can dispose it before its callbacks reach a destroyed
     * activity.
     */
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityDeviceIdBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.confirmBtn.setOnClickListener { confirm() }
    }

    private fun confirm() {
        // Each tap starts a new call on the io scheduler, with its result on the main thread. On
        // failure ErrorManager gets confirm as its retry action, so a retry repeats the whole
        // request.
        disposables.add(SmartVendingClient.confirmDeviceId(this)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({
                setResult(CREATE_ACCOUNT)
                finish()
            }, { ErrorManager.checkErrorMessage(it, this, "DEVICE_ID_CHECK") { confirm() } }))
    }

    override fun onDestroy() {
        // clear disposes the pending call but leaves the container usable, before the activity is
        // torn down.
        disposables.clear()
        super.onDestroy()
    }

    companion object {
        const val CREATE_ACCOUNT = 35
    }
}
