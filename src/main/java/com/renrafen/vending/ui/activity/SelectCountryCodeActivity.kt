/*
 * Builds the country list once from libphonenumber's supported regions, sorted by localized name,
 * and filters a copy of it in the list adapter as the user types. A tap saves the choice in shared
 * preferences and returns it to the caller in one step.
 */
package com.renrafen.vending.ui.activity

import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.SearchView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import com.renrafen.vending.R
import com.renrafen.vending.databinding.ActivitySearchBinding
import com.renrafen.vending.manager.preferences.SharedPreferenceManager
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil
import java.util.Locale

/**
 * Country picker: the countries with their flag and calling code, searched by name or code. The
 * picked one goes back as TMP_COUNTRY_CODE_SELECTED ("+39") and TMP_COUNTRY_NAME_SELECTED (its
 * name in the default locale), and is saved under the same preference keys.
 */
class SelectCountryCodeActivity : AppCompatActivity() {

    /**
     * region is a two-letter region code such as "IT", and code is the calling code with a leading
     * plus.
     */
    private class Country(val region: String, val name: String, val code: String) {
        override fun toString(): String {
            // Each letter maps to its Unicode regional indicator symbol, and a pair of these
            // renders as a flag. For example, 'I' is 0x49, so 0x49 - 0x41 + 0x1F1E6 gives 0x1F1EE.
            val flag = region.map { String(Character.toChars(it.code - 0x41 + 0x1F1E6)) }.joinToString("")
            return "$flag  $name ($code)"
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivitySearchBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.toolbar.setNavigationOnClickListener { finish() }
        val phoneUtil = PhoneNumberUtil.createInstance(this)
        val countries = phoneUtil.supportedRegions
            .map { Country(it, Locale("", it).displayCountry, "+" + phoneUtil.getCountryCodeForRegion(it)) }
            .sortedBy { it.name }
        // The adapter gets a copy because ArrayAdapter clears and refills the list it was given,
        // and countries must stay whole for later searches.
        val adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, countries.toMutableList())
        val list = ActivityCompat.requireViewById<ListView>(this, R.id.country_list)
        list.adapter = adapter
        list.setOnItemClickListener { _, _, position, _ -> pick(adapter.getItem(position)!!) }
        binding.searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Returning false leaves submit to SearchView's default handling, since filtering
            // already happens on every change.
            override fun onQueryTextSubmit(query: String) = false
            override fun onQueryTextChange(query: String): Boolean {
                adapter.clear()
                // Name matching ignores case and code matching does not. An empty query matches
                // every country and so brings back the full list.
                adapter.addAll(countries.filter { it.name.contains(query.trim(), true) || it.code.contains(query.trim()) })
                return true
            }
        })
    }

    private fun pick(country: Country) {
        SharedPreferenceManager.get().save("TMP_COUNTRY_CODE_SELECTED", country.code)
        SharedPreferenceManager.get().save("TMP_COUNTRY_NAME_SELECTED", country.name)
        setResult(RESULT_OK, Intent().putExtra("TMP_COUNTRY_CODE_SELECTED", country.code).putExtra("TMP_COUNTRY_NAME_SELECTED", country.name))
        finish()
    }
}
