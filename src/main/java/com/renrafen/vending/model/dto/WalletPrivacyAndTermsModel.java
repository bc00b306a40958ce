/*
 * Adds the five consent flags to PrivacyAndTermsModel with Lombok accessors; a flag missing from
 * the data stays false.
 */
package com.renrafen.vending.model.dto;

import lombok.Getter;
import lombok.Setter;

/** The consents the user gave for one wallet. */
@Getter
@Setter
public class WalletPrivacyAndTermsModel extends PrivacyAndTermsModel {
    private boolean legalContentAccepted;
    private boolean personalDataElaboration;
    private boolean personalDataTransfer;
    private boolean promotionalCommunication;
    private boolean promotionalNoProfilingCommunication;
}
