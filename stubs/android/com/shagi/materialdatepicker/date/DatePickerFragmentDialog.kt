/*
 * Stand-in for com.shagi:material-datepicker's date picker dialog (not served by the registry):
 * the platform DatePicker in a dialog, with the settings the app makes.
 */
package com.shagi.materialdatepicker.date

import android.app.Dialog
import android.os.Bundle
import android.widget.DatePicker
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

class DatePickerFragmentDialog : DialogFragment() {

    fun interface OnDateSetListener {
        fun onDateSet(view: DatePickerFragmentDialog, year: Int, monthOfYear: Int, dayOfMonth: Int)
    }

    private var listener: OnDateSetListener? = null
    private var date = intArrayOf(0, 0, 1)
    private var maxDate: Long? = null
    private var title: String? = null
    private var okText = android.R.string.ok
    private var cancelText = android.R.string.cancel
    private var okColor: Int? = null
    private var cancelColor: Int? = null
    private var accentColor: Int? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val picker = DatePicker(requireContext())
        picker.init(date[0], date[1], date[2], null)
        maxDate?.let { picker.maxDate = it }
        val titleView = TextView(requireContext()).apply {
            text = title
            textSize = 20f
            setPadding(48, 32, 48, 0)
            accentColor?.let { setTextColor(it) }
        }
        val dialog = AlertDialog.Builder(requireContext())
            .setCustomTitle(titleView)
            .setView(picker)
            .setPositiveButton(okText) { _, _ -> listener?.onDateSet(this, picker.year, picker.month, picker.dayOfMonth) }
            .setNegativeButton(cancelText, null)
            .create()
        dialog.setOnShowListener {
            okColor?.let { dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(it) }
            cancelColor?.let { dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(it) }
        }
        return dialog
    }

    fun setMaxDate(millis: Long) { maxDate = millis }
    fun setTitle(title: String) { this.title = title }
    fun setOkText(@StringRes text: Int) { okText = text }
    fun setCancelText(@StringRes text: Int) { cancelText = text }
    fun setOkColor(color: Int) { okColor = color }
    fun setCancelColor(color: Int) { cancelColor = color }
    fun setAccentColor(color: Int) { accentColor = color }

    companion object {
        @JvmStatic
        fun newInstance(listener: OnDateSetListener, year: Int, monthOfYear: Int, dayOfMonth: Int) =
            DatePickerFragmentDialog().apply {
                this.listener = listener
                date = intArrayOf(year, monthOfYear, dayOfMonth)
            }
    }
}
