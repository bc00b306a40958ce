package com.renrafen.vending.manager.eventbus.event;

/** The answer to a promotional consent change confirmation. */
public class PromoAuthWalletEvent {
    public boolean confirm;

    public PromoAuthWalletEvent(boolean confirm) {
        this.confirm = confirm;
    }
}
