package com.ericsson.cms.customrules.utils;

import com.ericsson.cms.customrules.po.CpProfileFieldMapping;
import com.ericsson.cms.prepack.common.util.XmlFileJaxbLoader;

import java.io.File;

/**
 * Loads the XML document that maps fields from a CMS Title to fields in a Content Process Profile.
 */
public class CpProfileFieldMappingLoader extends XmlFileJaxbLoader<CpProfileFieldMapping> {

    /**
     * JAXB unmarshals the document into this class, so its root element must match this binding.
     */
    @Override
    protected Class<CpProfileFieldMapping> getBoundClass() {
        return CpProfileFieldMapping.class;
    }

    @Override
    protected File getFile() {
        // A fixed absolute path, so the mapping is always read from this one location whatever the
        // environment.
        return new File("/opt/sysavio/cms/plugins/rules/cp-profile-field-mapping.xml");
    }
}
