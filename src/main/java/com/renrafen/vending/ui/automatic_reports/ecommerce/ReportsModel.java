package com.renrafen.vending.ui.automatic_reports.ecommerce;

import com.renrafen.vending.model.dto.ServicesListResponse;

/** Holds the ticket services last loaded by the report menu, for the report screens. */
public class ReportsModel {
    public static final ReportsModel INSTANCE = new ReportsModel();

    private ServicesListResponse response;

    public ServicesListResponse getResponse() {
        return response;
    }

    public void setResponse(ServicesListResponse response) {
        this.response = response;
    }
}
