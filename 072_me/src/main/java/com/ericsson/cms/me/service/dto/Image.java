package com.ericsson.cms.me.service.dto;

import com.ericsson.cms.me.service.annotation.AssetType;
import com.ericsson.cms.me.service.annotation.AssetTypeEnum;
import com.ericsson.cms.me.service.annotation.FieldXPath;
import com.ericsson.cms.me.service.annotation.FieldXPathType;

/**
 * FILE fields build the ORIGINAL file asset; FIELD fields describe the poster asset itself.
 * getType resolves to "POSTER".
 */
@AssetType(value = AssetTypeEnum.POSTER, isMultipleAsset = true)
public class Image extends AbstractEnhancedObject {

  /**
   * Provides the location of image asset
   */
  @FieldXPath(value = "/Fields/Locator/Uri" , type = FieldXPathType.FILE)
  private String url;

  /**
   * Indicates the MIME type of the requested poster
   */
  @FieldXPath(value = "/Fields/Content/MIMEType" , type = FieldXPathType.FILE)
  private String mimeType;

  /**
   * Indicates the pixel dimension of the image;height
   */
  @FieldXPath(value = "/Fields/Content/Size/height" , type = FieldXPathType.FILE)
  private Integer height;

  /**
   * Indicates the pixel dimension of the image;width
   */
  @FieldXPath(value = "/Fields/Content/Size/width" , type = FieldXPathType.FILE)
  private Integer width;

  /**
   * Aspect ratio of the video image asset
   */
  @FieldXPath(value = "/Fields/Video/AspectRatio" , type = FieldXPathType.FILE)
  private String aspectRatio;

  /**
   * This is the image resolution
   */
  @FieldXPath(value = "/Fields/Content/Resolution" , type = FieldXPathType.FILE)
  private Integer resolution;

  /**
   * Is a LookupKey of ORIGINAL indicates that this field represents the poster object
   */
  @FieldXPath(value = "/Fields/CustomFields/CustomField[@name=LookupKey]/@value" , type = FieldXPathType.FILE)
  private final String lookupKey = "ORIGINAL";

  /**
   * uri indicates the url of the poster file
   */
  @FieldXPath(value = "/Fields/Content/Locator/Uri" , type = FieldXPathType.FIELD)
  private String uri;

  /**
   * is a class code for the poster which equals poster
   */
  @FieldXPath(value = "/Fields/AssetClass" , type = FieldXPathType.FIELD)
  private final String assetClass = "poster";

  /**
   * Indicates the aspect ratio of the poster
   */
  @FieldXPath(value = "/Fields/Image/AspectRatio" , type = FieldXPathType.FIELD, checkExist = true)
  private String fieldAspectRatio;

  /**
   * Indicates the type of the poster (KEYART, POSTER)
   */
  @FieldXPath(value = "/Fields/PosterImageType" , type = FieldXPathType.FIELD, checkExist = true)
  private PosterImageTypeEnum posterImageType;

  /**
   * Indicates the source of this poster
   */
  @FieldXPath(value = "/Fields/ProviderInfo/Name" , type = FieldXPathType.FIELD, checkExist = true)
  private String source;

  /**
   * Still runs the superclass constructor implicitly, so annotation parsing happens here too.
   */
  public Image( )
  {
    // default imp
  }

  /**
   * lookupKey and assetClass are fixed constants and are not taken as arguments.
   */
  public Image( final String url, final String mimeType, final Integer height, final Integer width, final String aspectRatio, final Integer resolution,
      final String fieldAspectRatio, final PosterImageTypeEnum posterImageType, final String source )
  {
    super( );
    this.url = url;
    // uri mirrors url, so the file locator and the poster field carry the same address.
    this.uri = url;
    this.mimeType = mimeType;
    this.height = height;
    this.width = width;
    this.aspectRatio = aspectRatio;
    this.resolution = resolution;
    this.fieldAspectRatio = fieldAspectRatio;
    this.posterImageType = posterImageType;
    this.source = source;
  }

  public String getSource( )
  {
    return this.source;
  }

  public void setSource( final String source )
  {
    this.source = source;
  }

  public String getUrl( )
  {
    return this.url;
  }

  /**
   * Sets url and uri together. There is no separate setter for uri, so the two stay equal.
   */
  public void setUrl( String posterUrl )
  {
    this.url = posterUrl;
    this.uri = posterUrl;
  }

  /**
   * @return the height
   */
  public Integer getHeight( )
  {
    return this.height;
  }

  /**
   * @param height
   *          the height to set
   */
  public void setHeight( Integer height )
  {
    this.height = height;
  }

  /**
   * @return the width
   */
  public Integer getWidth( )
  {
    return this.width;
  }

  /**
   * @param width
   *          the width to set
   */
  public void setWidth( Integer width )
  {
    this.width = width;
  }

  /**
   * @return the mimeType
   */
  public String getMimeType( )
  {
    return this.mimeType;
  }

  /**
   * @param mimeType
   *          the mimeType to set
   */
  public void setMimeType( String mimeType )
  {
    this.mimeType = mimeType;
  }

  public String getAspectRatio( )
  {
    return this.aspectRatio;
  }

  public void setAspectRatio( String aspectRatio )
  {
    this.aspectRatio = aspectRatio;
  }

  public Integer getResolution( )
  {
    return this.resolution;
  }

  public void setResolution( Integer resolution )
  {
    this.resolution = resolution;
  }

  public String getFieldAspectRatio( )
  {
    return this.fieldAspectRatio;
  }

  public void setFieldAspectRatio( String fieldAspectRatio )
  {
    this.fieldAspectRatio = fieldAspectRatio;
  }

  public PosterImageTypeEnum getPosterImageType( )
  {
    return this.posterImageType;
  }

  public void setPosterImageType( PosterImageTypeEnum posterImageType )
  {
    this.posterImageType = posterImageType;
  }

  public String getUri( )
  {
    return this.uri;
  }
}
