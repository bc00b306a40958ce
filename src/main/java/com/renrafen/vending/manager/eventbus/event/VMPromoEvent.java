package com.renrafen.vending.manager.eventbus.event;

/** Event telling the promotions screen that the connected machine's promotions were stored. */
public class VMPromoEvent {
}
