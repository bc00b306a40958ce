package com.renrafen.vending.manager.network.http.errors;

/** The body of a server error: its description, e.g. one of ErrorCodes. */
public class ErrorResponse {
    private String error_description;

    public String getError_description() {
        return error_description;
    }
}
