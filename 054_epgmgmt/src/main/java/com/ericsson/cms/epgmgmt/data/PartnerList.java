/*
 * JAXB root element "resourceList" holding `PartnerVO` entries and a total count attribute. Each
 * entry's href is the base URL plus the partner uuid.
 */
package com.ericsson.cms.epgmgmt.data;

import com.ericsson.cms.epgmgmt.entity.Partner;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "resourceList")
public class PartnerList {
    
    
    private int total;

    private List<PartnerVO> partner = new ArrayList<PartnerVO>();

    /**
     * Adds a trailing slash when missing, so a base of "/partners" and uuid "p1" give
     * "/partners/p1". `total` is set to this batch's size, so after two calls it counts only the
     * second batch. A null url throws NullPointerException.
     */
    public void addPartners(List<Partner> partners, String url) {
        
        if (!url.endsWith("/")) {
            url += "/";
        }

        for (Partner p : partners) {
            PartnerVO vo = new PartnerVO(p, url + p.getUuid());
            partner.add(vo);
        }
        
        total = partners.size();
    }

    @XmlAttribute
    public int getTotal() {
        return total;
    }
    
    public void setTotal(int total) {
        this.total = total;
    }

    @XmlElement(name = "partner")
    public List<PartnerVO> getPartner() {
        return partner;
    }

    public void setPartner(List<PartnerVO> partner) {
        this.partner = partner;
    }
}
