package com.renrafen.vending.manager.eventbus.event;

/** Event asking the consents screen to hide its spinner. */
public class RemoveLoadingSpinnerEvent {
}
