/*
 * Converts a list of BigDecimal values into a list of Long values.
 */
package com.ericsson.cms.epgmgmt.util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.springframework.util.CollectionUtils;

public final class MathUtil {

    public static List<Long> convertBigDecimalListToLong(final List<BigDecimal> bl) {
        // A null or empty input gives a new empty list rather than null.
        if (CollectionUtils.isEmpty(bl)) {
            return new ArrayList<Long>(0);
        }
        List<Long> ll = new ArrayList<Long>();
        for (BigDecimal b : bl) {
            // longValue drops any fraction, e.g. 3.9 gives 3, and keeps only the low-order 64 bits
            // of values too large for a long.
            ll.add(b.longValue());
        }
        return ll;
    }

    private MathUtil() {
    }
}
