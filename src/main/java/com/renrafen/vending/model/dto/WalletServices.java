package com.renrafen.vending.model.dto;

import lombok.Getter;

/** A service of a wallet: its name and icon. */
@Getter
public class WalletServices {
    private String walletServiceName;
    private String walletServiceIcon;
}
