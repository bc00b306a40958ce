package com.renrafen.vending.manager.eventbus.event;

/** Event asking the host to confirm the promotional consents: true on first acceptance, false on a change. */
public class OpenPromoAuthWalletDialog {
    public boolean access;

    public OpenPromoAuthWalletDialog(boolean access) {
        this.access = access;
    }
}
