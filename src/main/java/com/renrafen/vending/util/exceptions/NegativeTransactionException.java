package com.renrafen.vending.util.exceptions;

/** A payment from the wallet that would take its credit below zero. */
public class NegativeTransactionException extends Exception {
}
