/*
 * Consents with Lombok accessors; the primitive flags read false when absent, and dateOfBirth
 * stays an unparsed String.
 */
package com.renrafen.vending.model.dto;

import lombok.Getter;
import lombok.Setter;

/** The consents the user gave for the app. */
@Getter
@Setter
public class UserPrivacyAndTermsModel {
    private String dateOfBirth;
    private boolean legalContentAccepted;
    private boolean personalDataElaboration;
    private boolean personalDataTransfer;
    private boolean promotionalCommunication;
    private boolean promotionalNoProfilingCommunication;
}
