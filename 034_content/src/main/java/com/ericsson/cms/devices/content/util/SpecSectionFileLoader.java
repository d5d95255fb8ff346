/*
 * Loads DefaultIdentifiersMapping.dat from the product resources folder as a
 * SpecIdentifierSectionFile, so callers get the spec and TTV xpath getters without casting.
 */
package com.ericsson.cms.devices.content.util;

import com.ericsson.cms.prepack.common.util.ObjectLoadingException;
import com.ericsson.cms.prepack.common.util.SectionFile;
import com.ericsson.cms.prepack.common.util.SectionFileLoader;

public class SpecSectionFileLoader extends SectionFileLoader {
	private static String productDir =  System.getProperty("com.sysavio.cms.product.dir");
	private static String resourcePath = "/workflow/plugins/subsystems/content-management-additional/resources";
    
	protected static final String SPEC_MAPPING_FILE = 
    		productDir + resourcePath + "/properties/DefaultIdentifiersMapping.dat";
    
    public SpecSectionFileLoader() {
        super(SPEC_MAPPING_FILE);
    }

	@Override
	public SectionFile createSectionFile() {
		return new SpecIdentifierSectionFile();
	}

    @Override
	public SpecIdentifierSectionFile getSectionFile() throws ObjectLoadingException {
		// The cast holds as long as the base loader builds its file through createSectionFile,
		// which here returns the spec-aware type.
		return (SpecIdentifierSectionFile) super.getSectionFile();
	}
}
