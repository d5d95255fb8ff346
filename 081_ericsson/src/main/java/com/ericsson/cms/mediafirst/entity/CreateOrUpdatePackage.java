package com.ericsson.cms.mediafirst.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * Payload for creating or updating a package: the same fields as a subscription (names and
 * descriptions per culture, adult flag, network id, navigation target, layout, id).
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class CreateOrUpdatePackage extends CreateOrUpdateSubscription {

    public CreateOrUpdatePackage() {
    }

    public CreateOrUpdatePackage(String culture, String name, String description) {
        super(culture, name, description);
    }
}
