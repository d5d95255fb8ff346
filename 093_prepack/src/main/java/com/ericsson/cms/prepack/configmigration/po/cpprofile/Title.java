/*
 * JAXB binding for a "title" XML element; field access maps its one child element,
 * "removeEncryptedAssets", straight into the single RemoveEncryptedAsset field.
 */
package com.ericsson.cms.prepack.configmigration.po.cpprofile;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "title")
@XmlAccessorType(XmlAccessType.FIELD)
public class Title {
	/**
	 * The field stays null when the parsed XML has no such child element.
	 */
	@XmlElement(name = "removeEncryptedAssets")
	private RemoveEncryptedAsset removeEncryptedAsset;

	public RemoveEncryptedAsset getRemoveEncryptedAsset() {
		return removeEncryptedAsset;
	}

	public void setRemoveEncryptedAsset(RemoveEncryptedAsset removeEncryptedAsset) {
		this.removeEncryptedAsset = removeEncryptedAsset;
	}
}
