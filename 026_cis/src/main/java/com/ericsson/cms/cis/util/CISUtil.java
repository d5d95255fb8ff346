package com.ericsson.cms.cis.util;

import com.ericsson.cms.cis.CISConstants;
import com.ericsson.cms.sites.core.entities.CISMode;

/**
 * The purpose of this class is to provide CIS specific utility operations
 */
public class CISUtil {

	/**
	 * This function returns specification name corresponding to protocol mode
	 */
	public static String getSpecificationNameByCisMode(CISMode cisMode) {
		String specificationName;
		if (cisMode == CISMode.STDADI30) {
			specificationName = CISConstants.SUPPORTED_METADATA_SPECS.CL3_0.toString();
		} else if (cisMode == CISMode.BLACKARROWADI30) {
			specificationName = CISConstants.SUPPORTED_METADATA_SPECS.CL3_0_I02.toString();
		} else {
			specificationName = CISConstants.SUPPORTED_METADATA_SPECS.CL1_1.toString();
		}
		return specificationName;
	}
}
