package com.renrafen.vending.manager.eventbus.event;

/** Event asking the consents screen to re-render its statistic consent text. */
public class HandlePrivacyAndTermsMsgEvent {
}
