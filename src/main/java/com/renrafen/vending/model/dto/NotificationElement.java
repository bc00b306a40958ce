package com.renrafen.vending.model.dto;

/** A notification of the user: its id and status (READ once opened). */
public class NotificationElement {
    private Integer id;
    private String status;

    public NotificationElement(Integer id, String status) {
        this.id = id;
        this.status = status;
    }

    public Integer getId() { return id; }

    public String getStatus() { return status; }
}
