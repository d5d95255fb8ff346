package com.ericsson.cms.epgmgmt.entity.rule.custom;

import org.apache.camel.Exchange;

/**
 * The Interface for Custom Normalization Rule.
 *
 */
public interface ICustomNormalizationRule {
    /**
     * Execute.
     *
     * @param exchange the exchange
     * @throws Exception the exception
     */
    void execute(Exchange exchange) throws Exception;

    /**
     * Validate.
     *
     * @throws Exception the exception
     */
    void validate() throws Exception;
}
