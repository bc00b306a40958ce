/*
 * Feeds a RecyclerView with one row per entry of the given list. Each holder is inflated from
 * item_free_vend and keeps its icon, name and count views. Binding fills those views from the row
 * at that position, and the icon is loaded through HomePageUtil from the row's icon value.
 */
package com.renrafen.vending.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renrafen.vending.R;
import com.renrafen.vending.model.singlerow.SingleFreeVendWalletListRow;
import com.renrafen.vending.ui.main_page.HomePageUtil;

import java.util.List;

/** Shows the free vends per machine category. */
public class FreeVendWalletListAdapter extends RecyclerView.Adapter<FreeVendWalletListAdapter.RowHolder> {
    private final Activity activity;
    /**
     * Kept as given and read at each bind, so later changes to the caller's list show only once
     * the adapter is notified.
     */
    private final List<SingleFreeVendWalletListRow> rows;

    public FreeVendWalletListAdapter(Activity activity, List<SingleFreeVendWalletListRow> rows) {
        this.activity = activity;
        this.rows = rows;
    }

    @NonNull
    @Override
    public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RowHolder(LayoutInflater.from(activity).inflate(R.layout.item_free_vend, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RowHolder holder, int position) {
        SingleFreeVendWalletListRow row = rows.get(position);
        HomePageUtil.INSTANCE.checkImageExtensionThenLoadImage(row.getIcon(), holder.icon, activity);
        holder.name.setText(row.getName());
        // The count goes through String.valueOf so it is shown as text; an int passed straight to
        // setText would be read as a string resource id.
        holder.number.setText(String.valueOf(row.getNumber()));
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final TextView number;

        /**
         * The views are looked up once per holder, so binding a recycled holder needs no further
         * findViewById calls.
         */
        RowHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.freeVendIcon);
            name = view.findViewById(R.id.freeVendName);
            number = view.findViewById(R.id.freeVendNumber);
        }
    }
}
