/*
 * Jackson target for one page of categories. Properties the class lacks are skipped, so extra
 * response fields do not fail the read.
 */
package com.ericsson.cms.mediafirst.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * One page of a subscription's (top or sub) categories as MediaFirst returns it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SubscriptionCategoriesPaginatedResponse {

    private List<SubscriptionCategory> categories;
    /**
     * Token read with the page. It is null when the response omits the property.
     */
    private String skipToken;

    public List<SubscriptionCategory> getCategories() {
        return categories;
    }

    public void setCategories(List<SubscriptionCategory> categories) {
        this.categories = categories;
    }

    public String getSkipToken() {
        return skipToken;
    }

    public void setSkipToken(String skipToken) {
        this.skipToken = skipToken;
    }
}
