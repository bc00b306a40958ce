/*
 * Holds a payment-methods reply extending BasicResponse: a list of one-click methods plus a
 * nullable Boolean flag.
 */
package com.renrafen.vending.model.dto;

import java.util.List;

public class XpayPaymentsMethodResponse extends BasicResponse{

    private List<PaymentMethodXpay> oneClickPayments;
    private Boolean hasGpayEnabled;

    public List<PaymentMethodXpay> getOneClickPayments() {
        return oneClickPayments;
    }
    /**
     * Despite its name, fills the list that getOneClickPayments returns.
     */
    public void setPaymentMethodsList(List<PaymentMethodXpay> paymentMethodsList) {
        this.oneClickPayments = paymentMethodsList;
    }
    public Boolean getHasGpayEnabled() {
        return hasGpayEnabled;
    }
}
