package com.renrafen.vending.model.dto;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;

/** A service of a wallet: its name and icon; closeAccount marks the row that stands for closing the account. */
@Getter
@NoArgsConstructor
@AllArgsConstructor
public class WalletServices {
    private String walletServiceName;
    private String walletServiceIcon;
    private boolean closeAccount;
}
