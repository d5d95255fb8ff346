/*
 * Two-field request body. With no Jackson annotations, how null fields are written follows the
 * mapper's default configuration.
 */
package com.ericsson.cms.mediafirst.entity;

/**
 * Body of "update title" (PUT /v1/titles/{id}) that sets the title's network id.
 */
public class UpdateTitleNetworkIdRequest {

    private String id;
    private String networkId;

    public UpdateTitleNetworkIdRequest() {
    }

    /**
     * Fills both fields at once, the title id and its new network id.
     */
    public UpdateTitleNetworkIdRequest(String id, String networkId) {
        this.id = id;
        this.networkId = networkId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNetworkId() {
        return networkId;
    }

    public void setNetworkId(String networkId) {
        this.networkId = networkId;
    }
}
