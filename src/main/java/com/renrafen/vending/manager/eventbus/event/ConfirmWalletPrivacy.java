/*
 * Holds three values set together in the constructor, in public non-final fields that any holder
 * can read or reassign.
 */
package com.renrafen.vending.manager.eventbus.event;

import com.renrafen.vending.model.dto.PrivacyAndTermsModel;

public class ConfirmWalletPrivacy {
    public PrivacyAndTermsModel privacyAndTermsModel;
    public String walletBrand;
    public String bleName;


    public ConfirmWalletPrivacy(PrivacyAndTermsModel privacyAndTermsModel, String walletBrand, String bleName) {
        this.privacyAndTermsModel = privacyAndTermsModel;
        this.walletBrand = walletBrand;
        this.bleName = bleName;
    }
}
