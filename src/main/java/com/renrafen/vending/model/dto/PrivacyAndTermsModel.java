package com.renrafen.vending.model.dto;

/** The consents a privacy confirmation carries. */
public class PrivacyAndTermsModel {
}
