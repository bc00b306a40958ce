/*
 * Holds one stored transaction as a Realm object. Lombok generates accessors for the plain fields.
 * The type and both credits are stored as text, and hand-written methods convert them: the type
 * goes in and out by enum constant name, and each credit is parsed from decimal text on every
 * read.
 */
package com.renrafen.vending.persistence.entity;

import com.renrafen.vending.model.type.TypeTransaction;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import lombok.Getter;
import lombok.Setter;

import java.math.BigDecimal;

/**
 * A transaction made on a machine or online and kept until the server has it (creditSent 1).
 * Credits are stored as text and the type by name, as Realm stores neither BigDecimal nor enums.
 */
@Getter
@Setter
public class LastTransactionRealm extends RealmObject {
    /**
     * As the primary key, the id is what RealmManager.getLastTransactionById matches.
     * getLastTransactionForCheckOffline compares it with the in-progress transaction number
     * written as a decimal string.
     */
    @PrimaryKey
    private String id;
    private String userId;
    private String walletBrand;
    private String type;
    private String previousCreditField;
    private String currentCreditField;
    /**
     * RealmManager.getLastTransactionForCheckOffline treats 0 as not yet sent.
     */
    private Integer creditSent;
    private Integer badRequest;
    private boolean rollbacked;
    /**
     * RealmManager sorts transactions by this value, oldest first.
     */
    private Long timestamp;
    private Long transactionVmTimestamp;
    private Boolean retry;
    private String paymentId;
    private String notificationId;
    private String transactionId;
    private String transferId;
    private String transactionBleAddress;
    private String note;
    private Boolean ackWritten;
    private Integer rackPosition;
    private Integer discountSurcharge;
    private Boolean freeVend;
    private Integer welfareServiceId;
    private Double welfareAmount;
    /**
     * RealmManager.getTransactionOfLastSession groups transactions by equal tokens.
     */
    private String sessionToken;

    /**
     * valueOf needs the stored text to match a constant name exactly: an unset field throws
     * NullPointerException, and unknown text throws IllegalArgumentException.
     */
    public TypeTransaction getType() {
        return TypeTransaction.valueOf(type);
    }

    public void setType(TypeTransaction type) {
        this.type = type.name();
    }

    /**
     * Each call builds a new BigDecimal, keeping the stored scale, so "1.50" gives 1.50 with scale
     * 2; an unset field throws NullPointerException.
     */
    public BigDecimal getCurrentCredit() {
        return new BigDecimal(currentCreditField);
    }

    public BigDecimal getPreviousCredit() {
        return new BigDecimal(previousCreditField);
    }

    public boolean getRollbacked() {
        return rollbacked;
    }

    public Boolean isFreeVend() {
        return freeVend;
    }
}
