package com.renrafen.vending.ui.activity

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.renrafen.vending.R
import com.renrafen.vending.databinding.ActivityDocumentBinding

/** Shows the privacy policy; with HAVE_TO_ACCEPT an accept button returns RESULT_OK. */
open class PrivacyPolicyActivity : AppCompatActivity() {

    protected open val titleRes = R.string.privacy_policy_title
    protected open val documentRes = R.string.privacy_policy_document

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityDocumentBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.toolbar.setTitle(titleRes)
        binding.toolbar.setNavigationOnClickListener { finish() }
        binding.documentTxt.setText(documentRes)
        if (intent.getBooleanExtra("HAVE_TO_ACCEPT", false)) {
            binding.acceptBtn.visibility = View.VISIBLE
            binding.acceptBtn.setOnClickListener {
                setResult(RESULT_OK)
                finish()
            }
        }
    }
}
