package com.ericsson.cms.me.service.dto;

import com.ericsson.cms.me.service.annotation.AssetTypeEnum;

import java.io.Serializable;

/**
 * One metadata value of an enhanced object: the asset type it belongs to, its metadata path, the
 * value as text and its position among repeated fields of that path.
 */
public class MEField implements Serializable {

  private static final long serialVersionUID = 1L;

  private final AssetTypeEnum assetType;
  private final String xpath;
  private final String value;
  private final int indexPosition;

  public MEField(AssetTypeEnum assetType, String xpath, String value, int indexPosition) {
    this.assetType = assetType;
    this.xpath = xpath;
    this.value = value;
    this.indexPosition = indexPosition;
  }

  public AssetTypeEnum getAssetType() {
    return assetType;
  }

  public String getXpath() {
    return xpath;
  }

  public String getValue() {
    return value;
  }

  public int getIndexPosition() {
    return indexPosition;
  }

  @Override
  public String toString() {
    return assetType + ":" + xpath + "[" + indexPosition + "]=" + value;
  }
}
