package com.renrafen.vending.manager.eventbus.event;

/** Event asking the host to open the wallet chooser, optionally for a brand. */
public class OpenChooseWalletBottomSheetEvent {
    public String walletBrand;

    public OpenChooseWalletBottomSheetEvent(String walletBrand) {
        this.walletBrand = walletBrand;
    }
}
