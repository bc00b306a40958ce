package com.renrafen.vending.ui.fridge_reservation;

/** How a wallet reserves fridge products: from one fridge, from the fridges of the user's offices, or not at all. */
public enum FridgeReservationMode {
    SINGLE_FRIDGE, MULTI_FRIDGE, DISABLED
}
