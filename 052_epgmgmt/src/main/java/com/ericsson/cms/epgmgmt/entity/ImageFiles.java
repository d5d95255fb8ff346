/*
 * Maps one IMAGE_FILES row, describing a single rendered file of an image. The row holds the
 * file's URL, format, size and dimensions, quality and scaling data, a readiness flag, and a lock
 * owner and time. Rows are keyed by an embedded ImageFilesPK whose providerId both named queries
 * filter on. Both queries return only rows whose ready flag is set. Equality, hash and text form
 * are all computed by reflection over the fields.
 */
package com.ericsson.cms.epgmgmt.entity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.hibernate.annotations.Type;

/**
 * The persistent class for the IMAGE_FILES database table.
 * 
 */
@Entity
@Table(name = "IMAGE_FILES")
@NamedQueries({ 
    // Returns the ready files of one image for one provider. Rows with isFileReady false are left
    // out of both lookups. The station query selects the files of every image that StationImage
    // links to the given provider and station.
    @NamedQuery(name = "ImageFiles.byProviderAndImageId", query = "SELECT if FROM ImageFiles if WHERE if.id.providerId = :providerId and if.imageId = :imageId and if.isFileReady = true"),
    @NamedQuery(name = "ImageFiles.byProviderAndStationId", query = "select if from ImageFiles if where if.id.providerId = :providerId and if.isFileReady = true and if.imageId in (select si.id.imageId from StationImage si where si.id.providerId = :providerId and si.id.stationId = :stationId)")
})
public class ImageFiles extends BaseEntity{
    private static final long serialVersionUID = 8451595074834976682L;
    
    @EmbeddedId
    private ImageFilesPK id;
    
    @Column(name = "IMAGE_ID")
    private String imageId;

    @Column(name = "FILE_URL")
    private String fileUrl;

    @Column(name = "FILE_FORMAT_ID")
    private Long fileFormatId;

    @Column(name = "FILE_FORMAT")
    private String fileFormat;

    @Column(name = "FILE_WIDTH")
    private Integer fileWidth;

    @Column(name = "FILE_HEIGHT")
    private Integer fileHeight;

    @Column(name = "FILE_QUALITY_FACTOR")
    private Long fileQualityFactor;

    @Column(name = "FILE_BIT_DEPTH")
    private String fileBitDepth;

    @Column(name = "FILE_MARGIN")
    private Integer fileMargin;

    // The column allows NULL, but setFileBgColor takes a primitive int, so the setter can never
    // store null here.
    @Column(name = "FILE_BG_COLOR", nullable = true)
    private Integer fileBgColor;

    @Column(name = "FILE_SIZE")
    private Long fileSize;
    
    // Written only through setLastUpdateDate; nothing in this class stamps it automatically.
    @Column(name="LAST_UPDATE_DATE")
    private Date lastUpdateDate;

    @Column(name = "SCALING_FACTOR")
    private Long scalingFactor;

    // NumericBooleanType stores the flag as 1 or 0, and the named queries test it with "= true".
    @Type(type = "org.hibernate.type.NumericBooleanType")
    @Column(name = "IS_FILE_READY")
    private boolean isFileReady;
    
    @Column(name = "GROUP_ID")
    private Integer groupId;
    
    // lockedBy and lockedAt are stored as given; this class neither sets nor checks them itself.
    @Column(name = "LOCKED_BY")
    private String lockedBy;
    
    @Column(name = "LOCKED_AT")
    private Date lockedAt;
    
    @Column(name = "INTERNAL_FILE_ID")
    private String internalFileId;
    
    @Column(name = "ENTITY_IDS")
    private String entityIDs;
    
    @Column(name = "IMAGE_TYPE_ID")
    private String imageTypeId;

    public String getImageId( ) {
        return imageId;
    }

    public void setImageId( String imageId ) {
        this.imageId = imageId;
    }

    public String getFileUrl( ) {
        return fileUrl;
    }

    public void setFileUrl( String fileUrl ) {
        this.fileUrl = fileUrl;
    }

    public Long getFileFormatId( ) {
        return fileFormatId;
    }

    public void setFileFormatId( Long fileFormatId ) {
        this.fileFormatId = fileFormatId;
    }

    public String getFileFormat( ) {
        return fileFormat;
    }

    public void setFileFormat( String fileFormat ) {
        this.fileFormat = fileFormat;
    }

    public Integer getFileWidth( ) {
        return fileWidth;
    }

    public void setFileWidth( Integer fileWidth ) {
        this.fileWidth = fileWidth;
    }

    public Integer getFileHeight( ) {
        return fileHeight;
    }

    public void setFileHeight( Integer fileHeight ) {
        this.fileHeight = fileHeight;
    }

    public Long getFileQualityFactor( ) {
        return fileQualityFactor;
    }

    public void setFileQualityFactor( Long fileQualityFactor ) {
        this.fileQualityFactor = fileQualityFactor;
    }

    public String getFileBitDepth( ) {
        return fileBitDepth;
    }

    public void setFileBitDepth( String fileBitDepth ) {
        this.fileBitDepth = fileBitDepth;
    }

    public Integer getFileMargin( ) {
        return fileMargin;
    }

    public void setFileMargin( Integer fileMargin ) {
        this.fileMargin = fileMargin;
    }

    public Integer getFileBgColor( ) {
        return fileBgColor;
    }

    public void setFileBgColor( int fileBgColor ) {
        this.fileBgColor = fileBgColor;
    }

    public Long getFileSize( ) {
        return fileSize;
    }

    public void setFileSize( Long fileSize ) {
        this.fileSize = fileSize;
    }

    public Date getLastUpdateDate( ) {
        return lastUpdateDate;
    }

    public void setLastUpdateDate( Date dateAdded ) {
        this.lastUpdateDate = dateAdded;
    }

    public Long getScalingFactor( ) {
        return scalingFactor;
    }

    public void setScalingFactor( Long scalingFactor ) {
        this.scalingFactor = scalingFactor;
    }    

    // JPQL refers to this flag by the field name isFileReady, as both named queries do.
    public boolean isFileReady( ) {
        return isFileReady;
    }

    public void setFileReady( boolean isFileReady ) {
        this.isFileReady = isFileReady;
    }

    public Integer getGroupId( ) {
        return groupId;
    }

    public void setGroupId( Integer groupId ) {
        this.groupId = groupId;
    }

    public String getLockedBy( ) {
        return lockedBy;
    }

    public void setLockedBy( String lockedBy ) {
        this.lockedBy = lockedBy;
    }

    public Date getLockedAt( ) {
        return lockedAt;
    }

    public void setLockedAt( Date lockedAt ) {
        this.lockedAt = lockedAt;
    }

    @Override
    public String toString( ) {
        // Lists every field by reflection, including the key object and the lock details.
        return ToStringBuilder.reflectionToString( this );
    }

    public ImageFilesPK getId( ) {
        return id;
    }

    public void setId( ImageFilesPK id ) {
        this.id = id;
    }

    public String getInternalFileId( ) {
        return internalFileId;
    }

    public void setInternalFileId( String internalFileId ) {
        this.internalFileId = internalFileId;
    }

    public String getEntityIDs( ) {
        return entityIDs;
    }

    public void setEntityIDs( String entityIDs ) {
        this.entityIDs = entityIDs;
    }

    public String getImageTypeId( ) {
        return imageTypeId;
    }

    public void setImageTypeId( String imageTypeId ) {
        this.imageTypeId = imageTypeId;
    }

    // Hashes every field by reflection, mutable ones included. Changing any field after adding an
    // instance to a hash-based set or map means it can no longer be found there.
    @Override
    public int hashCode() {
        return HashCodeBuilder.reflectionHashCode(this);
    }

    // Compares every field by reflection, so two objects with the same key but any other field
    // different are not equal.
    @Override
    public boolean equals(Object obj) {

        return  EqualsBuilder.reflectionEquals(this, obj);

    }
}
