package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.search;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * The operator used to connect terms in a list of either UITitleFilterNodes or in a list of 
 * UITitleFilterRHSFieldNodes
 */
public enum TitleFilterOperator implements IsSerializable {

    /**
     * Connects the 2 terms with an AND.
     */
    AND,
    /**
     * Connects the 2 terms with an OR.
     */
    OR;

    /**
     * Inverts the operator, AND => OR and OR => AND.
     * 
     * @return inverted  TitleFilterOperator
     */
    public TitleFilterOperator invert() {
        // Swaps the operator, e.g. for a negated group under De Morgan's rule. Applying it twice
        // gives back the original.
        if (this == AND) {
            return OR;
        }
        return AND;
    }

}
