package com.renrafen.vending.manager.eventbus.event;

/** Event asking the screen to show (true) or hide (false) its loading animation. */
public class LoadingAnimation {
    public boolean show;

    public LoadingAnimation(boolean show) {
        this.show = show;
    }
}
