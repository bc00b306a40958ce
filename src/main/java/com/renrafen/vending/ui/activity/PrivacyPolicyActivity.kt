/*
 * Shows a fixed text document or, given a wallet brand, loads that brand's policy and hands it to
 * PrivacyPolicyFragment over the app bus. In brand mode the activity stays registered on the bus
 * from onCreate to onDestroy. The loaded policy is both posted and kept for the producer, so the
 * fragment gets it whether it subscribes before or after the answer arrives.
 */
package com.renrafen.vending.ui.activity

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.renrafen.vending.R
import com.renrafen.vending.databinding.ActivityDocumentBinding
import com.renrafen.vending.manager.HttpErrorManager
import com.renrafen.vending.manager.eventbus.BusManager
import com.renrafen.vending.ui.fragment.PrivacyPolicyFragment
import com.renrafen.vending.ui.widget.dialogs.AlertDialogManager
import com.renrafen.vending.util.network.SmartVendingClient
import com.squareup.otto.Produce
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * Shows the privacy policy; with HAVE_TO_ACCEPT an accept button returns RESULT_OK. With
 * WALLET_BRAND it is that brand's policy from the server, shown by PrivacyPolicyFragment.
 */
open class PrivacyPolicyActivity : AppCompatActivity() {

    /**
     * Open so a subclass can show another static document with the same layout and toolbar.
     */
    protected open val titleRes = R.string.privacy_policy_title
    protected open val documentRes = R.string.privacy_policy_document

    private val disposables = CompositeDisposable()
    /**
     * Stays null until the server answers, and producePolicy returns it as is.
     */
    private var policy: PrivacyPolicyReceivedEvent? = null
    /**
     * Remembers whether the brand branch registered on the bus, which onDestroy needs so it
     * unregisters only in that case.
     */
    private var brand: String? = null

    /** A wallet brand's policy (HTML), for the policy screen. */
    class PrivacyPolicyReceivedEvent(@JvmField val content: String)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityDocumentBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.toolbar.setTitle(titleRes)
        binding.toolbar.setNavigationOnClickListener { finish() }
        val walletBrand = intent.getStringExtra("WALLET_BRAND")
        brand = walletBrand
        if (walletBrand == null) {
            binding.documentTxt.setText(documentRes)
        } else {
            // Brand mode hides the static text and shows the fragment container instead.
            binding.documentScroll.visibility = View.GONE
            binding.policyContainer.visibility = View.VISIBLE
            supportFragmentManager.beginTransaction().replace(R.id.policy_container, PrivacyPolicyFragment.newInstance(0)).commit()
            BusManager.getInstance().register(this)
            loadPolicy(walletBrand)
        }
        /**
         * The accept button does not depend on the mode, so either document can be accepted.
         */
        if (intent.getBooleanExtra("HAVE_TO_ACCEPT", false)) {
            binding.acceptBtn.visibility = View.VISIBLE
            binding.acceptBtn.setOnClickListener {
                setResult(RESULT_OK)
                finish()
            }
        }
    }

    private fun loadPolicy(brand: String) {
        disposables.add(
            SmartVendingClient.getWalletPrivacyPolicy(this, brand)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    policy = PrivacyPolicyReceivedEvent(it.content)
                    BusManager.getInstance().post(policy!!)
                }, {
                    if (!HttpErrorManager.handleHttpError(it, this)) AlertDialogManager.showGenericErrorAlert(this)
                })
        )
    }

    /** Gives the loaded policy to the policy screen when it starts listening. */
    @Produce
    fun producePolicy(): PrivacyPolicyReceivedEvent? = policy

    override fun onDestroy() {
        disposables.dispose()
        // Otto throws when unregistering an object that was never registered, hence the brand
        // check.
        if (brand != null) BusManager.getInstance().unregister(this)
        super.onDestroy()
    }
}
