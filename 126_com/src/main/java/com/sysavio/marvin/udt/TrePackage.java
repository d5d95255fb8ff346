/*
 * Describes a named rule package holding rule sets, bound to XML as a package element. Only
 * packageId and name become XML attributes; dates, version and rule sets are marked transient and
 * left out of the XML. The string constants are package names that can be checked with
 * RuleResults.ranRuleType.
 */
package com.sysavio.marvin.udt;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@XmlRootElement(name="package")
public class TrePackage implements Serializable {

    /** Serial ID */
    private static final long serialVersionUID = -4311603874355720231L;

    /**
     * Case-sensitive names, compared with equals against getName() in RuleResults.ranRuleType.
     */
    public static final String VALIDATION = "VALIDATION";
    public static final String NORMALIZATION = "NORMALIZATION";
    public static final String TARGETING = "TARGETING";
    public static final String PROCESSING = "PROCESSING";
    public static final String PRIORITIZATION = "PRIORITIZATION";
    public static final String LICENSING = "LICENSING";

    private Integer packageId;

    private String name;
    
    private List<TreRuleSet> ruleSets;
    
    private Date createDate;
    
    private Date updateDate;
    
    private Integer version;

    // Default constructor needed by JAXB.
    public TrePackage() {}

    /**
     * Sets only the name; packageId, dates, version and ruleSets stay null until set.
     */
    public TrePackage(String name) { this.name = name; }
    
    public void setPackageId(Integer packageId) {
        this.packageId = packageId;
    }
    
    /**
     * JAXB annotations sit on getters, so the property, not the private field, is what gets bound.
     */
    @XmlAttribute
    public Integer getPackageId() {
        return packageId;
    }

    public void setName(String name) {
        this.name = name;
    }
    
    @XmlAttribute
    public String getName() {
        return name;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    @XmlTransient
    public Date getCreateDate() {
        return createDate;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }

    @XmlTransient
    public Date getUpdateDate() {
        return updateDate;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    @XmlTransient
    public Integer getVersion() {
        return version;
    }

    public void setRuleSets(List<TreRuleSet> ruleSets) {
        this.ruleSets = ruleSets;
    }
    
    /**
     * Excluded from XML, so a package read back from XML has null ruleSets.
     */
    @XmlTransient
    public List<TreRuleSet> getRuleSets() {
        return ruleSets;
    }
    
}
