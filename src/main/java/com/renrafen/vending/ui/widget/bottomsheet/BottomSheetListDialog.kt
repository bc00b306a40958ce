/*
 * Wraps a single BottomSheetDialog created at construction. show() fills it with a vertical layout
 * holding the title text and a RecyclerView that uses the given adapter. It then connects the
 * dismiss listener and opens the dialog, and dismiss() closes it.
 */
package com.renrafen.vending.ui.widget.bottomsheet

import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.renrafen.vending.ui.adapter.SheetItemsListAdapter

/** A bottom sheet with a title over a list of rows; the listener is told when it closes. */
class BottomSheetListDialog(
    private val context: Context,
    @StringRes private val title: Int,
    private val listener: OnBottomSheetListDialogListener
) {
    interface OnBottomSheetListDialogListener {
        fun onDismiss()
    }

    /**
     * The dialog is created only once, so a second show() replaces the content of the same dialog.
     */
    private val dialog = BottomSheetDialog(context)

    fun show(adapter: SheetItemsListAdapter) {
        dialog.setContentView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            // The padding is given in pixels, not dp: 40 on the left, top and right, and 20 at the
            // bottom.
            addView(TextView(context).apply { setText(title); setPadding(40, 40, 40, 20) })
            addView(RecyclerView(context).apply { layoutManager = LinearLayoutManager(context); this.adapter = adapter })
        })
        // Set again on each show. Every close, whether through dismiss() or by the user, reaches
        // the listener.
        dialog.setOnDismissListener { listener.onDismiss() }
        dialog.show()
    }

    fun dismiss() = dialog.dismiss()
}
