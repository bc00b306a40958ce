package com.renrafen.vending.manager.payments;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;

/** The last XPay finalize request, kept so that it can be sent again once. */
@Getter
@NoArgsConstructor
@AllArgsConstructor
public class FinalizeDataModel {
    private long amount;
    public String orderNum;
    private String methodType;
    private String paymentMethodContractNum;
    private String paymentMethodName;
    private String paymentMethodIdentifier;
}
