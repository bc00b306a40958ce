package com.renrafen.vending.manager.eventbus.event;

/** Event asking the host to activate a promotion; the reward amount may be null. */
public class PromoRequestEvent {
    public int promoId;
    public String promoType;
    public String rewardAmount;

    public PromoRequestEvent(int promoId, String promoType, String rewardAmount) {
        this.promoId = promoId;
        this.promoType = promoType;
        this.rewardAmount = rewardAmount;
    }
}
