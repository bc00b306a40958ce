package com.renrafen.vending.manager.eventbus.event;

/** The answer to the promotional consent confirmation of a first acceptance. */
public class PromoAuthAccessWalletEvent {
    public boolean confirm;

    public PromoAuthAccessWalletEvent(boolean confirm) {
        this.confirm = confirm;
    }
}
