package com.renrafen.vending.model;

/** The kinds of promotion. */
public enum PromoType {
    DISCOUNT, REWARD_PURCHASE, REWARD_WALLET, COMBO, FRIDGE_DISCOUNT, DISCOUNT_DETAIL, REWARD_PAYPAL
}
