/*
 * A recovery transaction with Lombok accessors, whose fields are boxed so that values missing from
 * the data stay null. Sorting orders transactions by date, treating a null date as 0.
 */
package com.renrafen.vending.model.dto;

import lombok.Getter;
import lombok.Setter;

/** A stored transaction as sent to the server for recovery; batches are ordered by date. */
@Getter
@Setter
public class TransactionEntity implements Comparable<TransactionEntity> {
    private Long date;
    private String transactionAmount;
    private Long transactionVmTimestamp;
    private String smartphoneCredit;
    private String walletBrand;
    private Boolean retry;
    private String transactionType;
    private String transferId;
    private String status;
    private String paymentId;
    private String notificationId;
    private String transactionId;
    private String bleAddress;
    private String selection;
    private Boolean freeVend;
    private Integer discount;
    private Boolean ackReceived;
    private String note;
    private Integer welfareServiceId;
    private Double welfareAmount;
    private String sessionToken;

    @Override
    public int compareTo(TransactionEntity other) {
        // For example, a null date against 1700 compares 0 with 1700 and gives -1, so undated
        // entries sort first.
        return Long.compare(date == null ? 0 : date, other.date == null ? 0 : other.date);
    }
}
