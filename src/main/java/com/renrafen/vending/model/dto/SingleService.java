package com.renrafen.vending.model.dto;

import com.renrafen.vending.model.type.ServiceListType;

import lombok.Getter;

/** A service of a wallet as the server lists it, with its image and whether it shows as a banner. */
@Getter
public class SingleService {
    private ServiceListType type;
    private String imageUrl;
    private Boolean banner;
}
