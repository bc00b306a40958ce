package com.renrafen.vending.manager.eventbus.event;

/** Event asking the host to show the Take5 rules, with the request code of the screen it opens. */
public class GoToTake5RulesEvent {
    public int requestCode;

    public GoToTake5RulesEvent(int requestCode) {
        this.requestCode = requestCode;
    }
}
