/*
 * Describes the licence terms for one site, platform and device, which are carried as XML
 * attributes. The term sections are child elements: at most one each of asset enhancement, pricing
 * management and storage metadata, plus any number of distribution management blocks. The single
 * sections use plain getters and setters, so they stay null until they are set. The repeated
 * section is only reachable through its lazily created list. JAXB binds by field, so these
 * accessors are not used when the object is marshalled or unmarshalled.
 */
package com.ericsson.contractManagerRest;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The terms of a licence for one site, platform and device.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "licenseDetail", namespace = "http://contracts.example/contractmanager")
public class LicenseDetail {

    /**
     * Site, platform and device together name where the terms apply; none of them is checked or
     * required here.
     */
    @XmlAttribute(name = "site")
    protected String site;
    @XmlAttribute(name = "platform")
    protected String platform;
    @XmlAttribute(name = "device")
    protected String device;
    @XmlElement(name = "AssetEnhancement", namespace = "http://contracts.example/contractmanager")
    protected AssetEnhancement assetEnhancement;
    @XmlElement(name = "PricingManagement", namespace = "http://contracts.example/contractmanager")
    protected PricingManagement pricingManagement;
    @XmlElement(name = "StorageMetadata", namespace = "http://contracts.example/contractmanager")
    protected StorageMetadata storageMetadata;
    /**
     * Written as repeated DistributionManagement elements in list order; with no setter, it
     * changes only by editing the list in place or through JAXB.
     */
    @XmlElement(name = "DistributionManagement", namespace = "http://contracts.example/contractmanager")
    protected List<DistributionManagement> distributionManagement;

    public String getSite() {
        return site;
    }

    public void setSite(String value) {
        this.site = value;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String value) {
        this.platform = value;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String value) {
        this.device = value;
    }

    public AssetEnhancement getAssetEnhancement() {
        return assetEnhancement;
    }

    public void setAssetEnhancement(AssetEnhancement value) {
        this.assetEnhancement = value;
    }

    public PricingManagement getPricingManagement() {
        return pricingManagement;
    }

    public void setPricingManagement(PricingManagement value) {
        this.pricingManagement = value;
    }

    public StorageMetadata getStorageMetadata() {
        return storageMetadata;
    }

    public void setStorageMetadata(StorageMetadata value) {
        this.storageMetadata = value;
    }

    /** The live list (made on first use); add to it to change the resource. */
    public List<DistributionManagement> getDistributionManagement() {
        // A null field, as after construction, becomes an empty list that stays attached, so every
        // later call returns the same list object.
        if (distributionManagement == null) {
            distributionManagement = new ArrayList<DistributionManagement>();
        }
        return distributionManagement;
    }
}
