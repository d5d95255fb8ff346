/*
 * XML "partner" element that carries only a partner uuid, exposed as the `id` element through
 * `getId` and `setId`.
 */
package com.ericsson.cms.epgmgmt.data;

import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType
@XmlRootElement(name = "partner")
public class PartnerSubVO {
    private String uuid;

    public PartnerSubVO() {
        
    }
    
    public PartnerSubVO(String uuid) {
        super();
        this.uuid = uuid;
    }

    @XmlElement
    public String getId() {
        return uuid;
    }

    public void setId(String uuid) {
        this.uuid = uuid;
    }

}
