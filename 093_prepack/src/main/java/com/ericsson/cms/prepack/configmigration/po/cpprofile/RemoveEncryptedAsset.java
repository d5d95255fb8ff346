package com.ericsson.cms.prepack.configmigration.po.cpprofile;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * The "removeEncryptedAssets" element of a content processing profile's title section. Nothing
 * reads its content; it binds the element only.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class RemoveEncryptedAsset {
}
