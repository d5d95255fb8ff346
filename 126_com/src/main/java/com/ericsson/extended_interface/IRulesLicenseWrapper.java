package com.ericsson.extended_interface;

import java.util.List;

/**
 * One license as the rules engine reads it: the values of a field by its identifier.
 */
public interface IRulesLicenseWrapper {

	List<Object> getFieldValue(String identifier);
}
