package com.renrafen.vending.manager.eventbus.event;

/** Event asking the promotions screen to show (true) or hide (false) its spinner. */
public class ShowSpinnerEvent {
    public boolean show;

    public ShowSpinnerEvent(boolean show) {
        this.show = show;
    }
}
