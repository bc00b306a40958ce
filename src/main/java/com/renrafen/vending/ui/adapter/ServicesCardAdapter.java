/*
 * Binds a list of service cards into a RecyclerView. Each row shows a name, a message and an icon,
 * and takes its enabled state and click listener from the card. The holder looks up its three
 * views once at creation, so binding only sets values. The list is kept by reference, so changes
 * to it show only after the owner notifies the adapter.
 */
package com.renrafen.vending.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renrafen.vending.R;
import com.renrafen.vending.model.singlerow.SingleServiceCard;
import com.renrafen.vending.ui.main_page.HomePageUtil;

import java.util.List;

/** Shows service cards; a card's server image, when it has one, replaces its bundled icon. */
public class ServicesCardAdapter extends RecyclerView.Adapter<ServicesCardAdapter.CardHolder> {
    private final Context context;
    private final List<SingleServiceCard> cards;

    public ServicesCardAdapter(Context context, List<SingleServiceCard> cards) {
        this.context = context;
        this.cards = cards;
    }

    @NonNull
    @Override
    public CardHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CardHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_service_card, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CardHolder holder, int position) {
        SingleServiceCard card = cards.get(position);
        holder.name.setText(card.getmServiceName());
        holder.message.setText(card.getmServiceMessage());
        // The bundled icon is set first. A card without a server image then shows its own icon,
        // not the picture left in a recycled row by the previous card.
        holder.icon.setImageResource(card.getmIconInt());
        if (card.getmIconUrl() != null) {
            HomePageUtil.INSTANCE.checkImageExtensionThenLoadImage(card.getmIconUrl(), holder.icon, context);
        }
        // A disabled row view does not fire its click listener on tap, although the listener is
        // still attached below.
        holder.itemView.setEnabled(card.ismServiceEnabled());
        holder.itemView.setOnClickListener(card.getmServiceOnClickListener());
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    static class CardHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final TextView message;

        CardHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.serviceIcon);
            name = view.findViewById(R.id.serviceName);
            message = view.findViewById(R.id.serviceMessage);
        }
    }
}
