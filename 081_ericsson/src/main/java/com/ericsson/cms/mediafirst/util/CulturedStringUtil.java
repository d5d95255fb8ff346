package com.ericsson.cms.mediafirst.util;

import com.ericsson.cms.mediafirst.entity.CulturedString;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Parses "value;culture"-style strings into CulturedString pairs.
 */
public class CulturedStringUtil {

	protected static final String SEPARATOR = ";";
	/**
	 * convert the value to {@link com.ericsson.cms.mediafirst.entity.CulturedString} format.
	 * abandon the element if the value is not in the format of :element1;element2
	 * @param objs list of values
	 * @return list of {@link CulturedString}
	 */
	public static List<CulturedString> convertToCulturedString(List<String> objs) {
		
		final List<CulturedString> culturedStrings = new ArrayList<>();
		
		// Null or empty input gives an empty list, never null.
		if (CollectionUtils.isEmpty(objs)) {
			return culturedStrings;
		}
		
		// Blank entries are dropped before splitting.
		objs = objs.stream().filter(item -> !StringUtils.isBlank(item)).collect(Collectors.toList());
		
		for (final String obj : objs) {
			final String[] values = obj.split(SEPARATOR);
			// An entry without a separator is skipped; parts after the second are ignored, e.g.
			// "a;b;c" gives ("a","b").
			if (values.length < 2) {
				continue;
			}
			final CulturedString culturedString = new CulturedString(values[0], values[1]);
			culturedStrings.add(culturedString);
		}
		
		return culturedStrings;
	}
}
