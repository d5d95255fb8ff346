package com.ericsson.cms.epgmgmt.entity.rule;

import java.util.Comparator;

/**
 * Comparator to compare {@link NormalizationGroup} object ordering.
 *
 */
public class NormalizationGroupComparator implements Comparator<NormalizationGroup> {

    /**
     * Initializes a instance of NormalizationGroupComparator.
     */
    public NormalizationGroupComparator() {
        super();
    }

    @Override
    public int compare(NormalizationGroup o1, NormalizationGroup o2) {
        return Long.valueOf(o1.getId()).compareTo(Long.valueOf(o2.getId()));
    }


}
