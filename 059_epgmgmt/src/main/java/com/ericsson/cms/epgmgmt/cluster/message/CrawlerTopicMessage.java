/*
 * Serializable message that carries one crawler operation, so it can go through the cluster topic
 * to the listener; the operation is fixed at construction.
 */
package com.ericsson.cms.epgmgmt.cluster.message;

import com.ericsson.cms.epgmgmt.entity.enumeration.CrawlerOperationEnum;

import java.io.Serializable;

public class CrawlerTopicMessage implements Serializable {
    private static final long serialVersionUID = -8655656526561380512L;
    private CrawlerOperationEnum operation;

    public CrawlerTopicMessage(CrawlerOperationEnum operation) {
        this.operation = operation;
    }

    /**
     * Used to get operation
     * 
     * @return the operation
     */
    public CrawlerOperationEnum getOperation() {
        return operation;
    }
}
