/*
 * Mutable holder that ties a title id to an event timestamp and a delivery tag. All three fields
 * are boxed Long values, so any of them may be null.
 */
package com.ericsson.cms.sites.distribution;

public class AggregateDistributionEvent {

    private Long titleId;
    private Long eventTimeStamp;
    private Long deliveryTag;
    
    /**
     * No argument is checked, so null values are stored as given, and super() only runs Object's
     * constructor.
     */
    public AggregateDistributionEvent(Long titleId, Long eventTimeStamp, Long deliveryTag) {
        super();
        this.titleId = titleId;
        this.eventTimeStamp = eventTimeStamp;
        this.deliveryTag = deliveryTag;
    }

    public Long getTitleId() {
        return titleId;
    }
    
    public void setTitleId(Long titleId) {
        this.titleId = titleId;
    }
    
    public Long getEventTimeStamp() {
        return eventTimeStamp;
    }
    
    public void setEventTimeStamp(Long eventTimeStamp) {
        this.eventTimeStamp = eventTimeStamp;
    }

    public Long getDeliveryTag() {
        return deliveryTag;
    }
    
    public void setDeliveryTag(Long deliveryTag) {
        this.deliveryTag = deliveryTag;
    }
    
    @Override
    public String toString() {
        // String concatenation prints a null field as the text null instead of throwing.
        return "AggregateDistributionEvent [titleId=" + titleId + ", eventTimeStamp=" + eventTimeStamp + ", deliveryTag=" + deliveryTag + "]";
    }
}
