/*
 * Pairs a list of profiles with a separately set count, so totalCount need not equal the list's
 * size. Both values are fixed at construction, as the class has no setters.
 */
package com.ericsson.cms.me.client.model;

import java.io.Serializable;
import java.util.List;

/**
 * The subscription profiles of the profile list screen and their number.
 */
public class SubscriptionProfileSearchResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<UiSubscriptionProfile> uiSubscriptionProfileList;
    private int totalCount;

    /**
     * Leaves the list null and the count zero.
     */
    public SubscriptionProfileSearchResult() {
    }

    public SubscriptionProfileSearchResult(List<UiSubscriptionProfile> uiSubscriptionProfileList, int totalCount) {
        this.uiSubscriptionProfileList = uiSubscriptionProfileList;
        this.totalCount = totalCount;
    }

    public List<UiSubscriptionProfile> getUiSubscriptionProfileList() {
        return uiSubscriptionProfileList;
    }

    public int getTotalCount() {
        return totalCount;
    }
}
