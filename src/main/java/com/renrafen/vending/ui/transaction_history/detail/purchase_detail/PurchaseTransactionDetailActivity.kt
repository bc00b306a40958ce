/*
 * Shows one purchase's products. The id comes from the intent, and the rows come from a single
 * RxJava request on an IO thread, with results handled on the main thread. Navigation is left to
 * the view model: toolbar and buy-again clicks go to it, and the activity acts on its LiveData by
 * finishing, asking for permissions or starting an activity. The request is held in a
 * CompositeDisposable, which onDestroy disposes.
 */
package com.renrafen.vending.ui.transaction_history.detail.purchase_detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import com.renrafen.vending.R
import com.renrafen.vending.SmartVendingApplication
import com.renrafen.vending.databinding.ActivityPurchaseDetailBinding
import com.renrafen.vending.manager.HttpErrorManager
import com.renrafen.vending.ui.widget.dialogs.AlertDialogManager
import com.renrafen.vending.util.network.SmartVendingClient
import com.renrafen.vending.util.toFormattedAmount
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/** A purchase's products (TRANSACTION_ID); "buy again" starts a connection to a machine. */
class PurchaseTransactionDetailActivity : AppCompatActivity() {

    /**
     * Created lazily from the application's factory on first use and kept across recreation. The
     * fetch in onCreate still runs again, and the rows are rebuilt.
     */
    private val viewModel: PurchaseTransactionDetailViewModel by viewModels { (application as SmartVendingApplication).viewModelFactory }
    private lateinit var binding: ActivityPurchaseDetailBinding
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPurchaseDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Back goes through the view model; finish happens only when backNavigation emits.
        binding.toolbar.setNavigationOnClickListener { viewModel.backPressed() }
        binding.buyAgain.setOnClickListener { viewModel.connectionNavigation(this, this) }
        viewModel.backNavigation.observe(this) { finish() }
        // The permissions to ask for come from the view model, with request code 0.
        viewModel.launchLocationPermissionRequest.observe(this) { requestPermissions(it, 0) }
        viewModel.launchBleLauncherRequest.observe(this) { startActivity(it) }
        // A missing extra is sent as an empty id instead of null.
        disposables.add(SmartVendingClient.getPurchaseDetail(this, intent.getStringExtra(TRANSACTION_ID).orEmpty())
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                viewModel.convertList(response.purchasesList.orEmpty()).forEach {
                    // One TextView per converted row, added in list order to the purchases
                    // container.
                    binding.purchases.addView(TextView(this).apply {
                        text = getString(R.string.purchase_detail_row, it.quantity, it.name, it.price.toFormattedAmount())
                        // setPadding takes raw pixels, so this spacing does not scale with screen
                        // density.
                        setPadding(0, 16, 0, 16)
                    })
                }
            }, { if (!HttpErrorManager.handleHttpError(it, this)) AlertDialogManager.showGenericErrorAlert(this) }))
    }

    override fun onDestroy() {
        // Disposing cancels a pending request, so its callbacks never touch a destroyed activity.
        disposables.dispose()
        super.onDestroy()
    }

    companion object {
        const val TRANSACTION_ID = "TRANSACTION_ID"

        /**
         * Builds the intent under the same TRANSACTION_ID key that onCreate reads.
         */
        fun getIntent(context: Context, transactionId: String) = Intent(context, PurchaseTransactionDetailActivity::class.java).putExtra(TRANSACTION_ID, transactionId)
    }
}
