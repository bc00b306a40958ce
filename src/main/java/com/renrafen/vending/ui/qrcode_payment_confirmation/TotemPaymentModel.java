package com.renrafen.vending.ui.qrcode_payment_confirmation;

import com.renrafen.vending.ui.micro_market.new_mk_models.ServiceDataModel;

/** The payment a scanned totem or API code asks for, shared with the payment confirmation screen. */
public class TotemPaymentModel {
    private ServiceDataModel data;
    private Double paymentAmount;
    private String qrCode;

    public ServiceDataModel getData() { return data; }

    public void setData(ServiceDataModel data) { this.data = data; }

    public Double getPaymentAmount() { return paymentAmount; }

    public void setPaymentAmount(Double paymentAmount) { this.paymentAmount = paymentAmount; }

    public void setQrCode(String qrCode) { this.qrCode = qrCode; }
}
