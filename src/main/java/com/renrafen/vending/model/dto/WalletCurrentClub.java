package com.renrafen.vending.model.dto;

/** The club the user belongs to in a wallet, as the server sends it. */
public class WalletCurrentClub {
}
