package com.ericsson.cms.epgmgmt.entity.rule;

import java.util.Comparator;

/**
 * Comparator to compare {@link ValidationGroup} object ordering.
 *
 */
public class ValidationGroupComparator implements Comparator<ValidationGroup> {

    /**
     * Initializes a instance of ValidationGroupComparator.
     */
    public ValidationGroupComparator() {
        super();
    }

    @Override
    public int compare(ValidationGroup o1, ValidationGroup o2) {
        return Long.valueOf(o1.getId()).compareTo(Long.valueOf(o2.getId()));
    }


}
