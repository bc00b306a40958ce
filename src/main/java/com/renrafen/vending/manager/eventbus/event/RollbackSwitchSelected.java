package com.renrafen.vending.manager.eventbus.event;

/** Event asking the consents screen to revert the switch changed last. */
public class RollbackSwitchSelected {
}
