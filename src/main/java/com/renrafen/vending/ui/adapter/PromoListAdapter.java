/*
 * Feeds a RecyclerView with promotion rows from the given list. Each holder is inflated from
 * item_promo and caches its five views. Binding fills the title, description, expiry and reward
 * text, loads or clears the icon, sets the row's opacity and sets its click listener from the row.
 * Every bind writes all of these values, so a recycled holder keeps nothing from the row it showed
 * before.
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
import com.renrafen.vending.model.singlerow.SingleRowPromo;
import com.renrafen.vending.ui.main_page.HomePageUtil;

import java.util.ArrayList;

/** Shows promotion rows; inactive ones are dimmed. */
public class PromoListAdapter extends RecyclerView.Adapter<PromoListAdapter.PromoHolder> {
    private final Activity activity;
    private final ArrayList<SingleRowPromo> rows;

    public PromoListAdapter(Activity activity, ArrayList<SingleRowPromo> rows) {
        this.activity = activity;
        this.rows = rows;
    }

    @NonNull
    @Override
    public PromoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PromoHolder(LayoutInflater.from(activity).inflate(R.layout.item_promo, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PromoHolder holder, int position) {
        SingleRowPromo row = rows.get(position);
        holder.title.setText(row.getPromoTitle());
        holder.description.setText(row.getPromoDescription());
        holder.expire.setText(row.getPromoExpireTime());
        holder.reward.setText(row.getPromoRewardAmount());
        // Clearing the drawable when a row has no icon keeps a reused view from still showing the
        // previous row's image.
        if (row.getPromoIcon() != null) {
            HomePageUtil.INSTANCE.checkImageExtensionThenLoadImage(row.getPromoIcon(), holder.icon, activity);
        } else {
            holder.icon.setImageDrawable(null);
        }
        // Inactive promotions are drawn at half opacity; alpha is set in both cases because
        // holders are reused across rows.
        holder.itemView.setAlpha(row.getPromoActive() ? 1f : 0.5f);
        // Whatever listener the row holds replaces the one a reused view had, so a tap never acts
        // for an earlier row.
        holder.itemView.setOnClickListener(row.getClickListener());
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    static class PromoHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;
        final TextView description;
        final TextView expire;
        final TextView reward;

        PromoHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.promoIcon);
            title = view.findViewById(R.id.promoTitle);
            description = view.findViewById(R.id.promoDescription);
            expire = view.findViewById(R.id.promoExpire);
            reward = view.findViewById(R.id.promoReward);
        }
    }
}
