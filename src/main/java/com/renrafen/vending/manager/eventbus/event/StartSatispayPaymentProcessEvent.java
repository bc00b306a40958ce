/*
 * Wraps a single SatispayInitResponse, set by the constructor and kept in a public mutable field.
 */
package com.renrafen.vending.manager.eventbus.event;

import com.renrafen.vending.model.dto.SatispayInitResponse;

public class StartSatispayPaymentProcessEvent {
    public SatispayInitResponse satispayInitResponse;

    public StartSatispayPaymentProcessEvent(SatispayInitResponse satispayInitResponse) {
        this.satispayInitResponse = satispayInitResponse;
    }
}
