package com.ericsson.cms.epgmgmt.entity.rule;

import java.util.Comparator;

/**
 * This class compares two rule base on ordering values
 */
public class RuleComparator implements Comparator<Rule> {

    @Override
    public int compare(final Rule o1, final Rule o2) {
        // Ascending by ordering; boxed compareTo avoids the overflow that subtracting two ints
        // could cause.
        return Long.valueOf(o1.getOrdering()).compareTo(Long.valueOf(o2.getOrdering()));
    }
}
