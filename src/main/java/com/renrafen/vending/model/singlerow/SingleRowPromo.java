package com.renrafen.vending.model.singlerow;

import android.view.View;

import lombok.Getter;
import lombok.Setter;

/** A row of the promotions list; a promotion is active unless the machine session turns it off. */
@Getter
@Setter
public class SingleRowPromo {
    private String promoType;
    private String promoExpireTime;
    private String promoIcon;
    private String promoTitle;
    private String promoDescription;
    private String promoRewardAmount;
    private View.OnClickListener clickListener;
    private boolean promoActive = true;

    public boolean getPromoActive() {
        return promoActive;
    }
}
