/*
 * Registry JAXB scans for factory methods; supplies new GlfChannel instances.
 */
package com.ericsson.cms.epgmgmt.glf.entity;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

    public GlfChannel createGlfChannel(){
        return new GlfChannel();
    }
}
