package com.renrafen.vending.util.exceptions;

/** No logged-in user is stored. */
public class UserNotFoundException extends Exception {
    public UserNotFoundException() {
        super("User not found");
    }
}
