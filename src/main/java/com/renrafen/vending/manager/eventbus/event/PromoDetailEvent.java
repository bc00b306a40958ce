package com.renrafen.vending.manager.eventbus.event;

/** Event asking the host to show a promotion's detail. */
public class PromoDetailEvent {
    public int promoId;
    public String promoType;

    public PromoDetailEvent(int promoId, String promoType) {
        this.promoId = promoId;
        this.promoType = promoType;
    }
}
