/*
 * Holds one asset's status record: asset id, provider id, status text, a modification timestamp
 * kept as a long, and an external site id. The record is either built empty and filled through the
 * setters, or built with the four- or five-argument constructor. equals and hashCode compare all
 * five fields, so two records match only when the timestamp matches too. getIdentifier joins only
 * the asset, provider and site ids, which gives a key that stays the same when the status or
 * timestamp changes.
 */
package com.ericsson.cms.sites.monitoring.common;

public class AssetStatusBean
    implements
        IAssetStatusBean
{

    private String assetID;
    private String providerID;
    private String status;
    /**
     * getTimestamp and setTimestamp read and write this field, and equals, hashCode and toString
     * include it.
     */
    private long assetModifiedDateTime; // timestamp as long
    private String extSiteid;

    /**
     * Create a new bean.
     * 
     * @param assetID
     * @param providerID
     * @param status
     * @param timestamp
     * @param extSiteId
     */
    /** An empty bean that a reader fills field by field. */
    public AssetStatusBean()
    {
    }

    /**
     * Sets the first four fields through the four-argument constructor and then adds the site id;
     * with the four-argument constructor alone the site id stays null.
     */
    public AssetStatusBean( String assetID, String providerID, String status, long timestamp, String extSiteId )
    {
        this( assetID, providerID, status, timestamp );
        this.extSiteid = extSiteId;
    }

    public AssetStatusBean( String assetID, String providerID, String status, long timestamp )
    {
        this.assetID = assetID;
        this.providerID = providerID;
        this.status = status;
        this.assetModifiedDateTime = timestamp;
    }

    @Override
    protected Object clone()
        throws CloneNotSupportedException
    {
        return super.clone();
    }

    @Override
    public String getAssetID()
    {
        return assetID;
    }

    @Override
    public void setAssetID( String assetID )
    {
        this.assetID = assetID;
    }

    @Override
    public String getProviderID()
    {
        return providerID;
    }

    @Override
    public void setProviderID( String providerID )
    {
        this.providerID = providerID;
    }

    @Override
    public String getStatus()
    {
        return status;
    }

    @Override
    public void setStatus( String status )
    {
        this.status = status;
    }

    @Override
    public long getTimestamp()
    {
        return assetModifiedDateTime;
    }

    @Override
    public void setTimestamp( long timestamp )
    {
        this.assetModifiedDateTime = timestamp;
    }

    @Override
    public String getExtSiteid()
    {
        return extSiteid;
    }

    @Override
    public void setExtSiteid( String extSiteid )
    {
        this.extSiteid = extSiteid;
    }

    @Override
    public boolean equals( Object obj )
    {
        if ( this == obj )
        {
            return true;
        }
        if ( obj == null )
        {
            return false;
        }
        // Comparing exact classes rather than using instanceof means an instance of a subclass
        // never equals a plain AssetStatusBean, and the reverse holds as well.
        if ( getClass() != obj.getClass() )
        {
            return false;
        }
        AssetStatusBean other = (AssetStatusBean) obj;
        // For each string field, null equals only null, and a non-null value is compared with
        // String.equals.
        if ( assetID == null )
        {
            if ( other.assetID != null )
            {
                return false;
            }
        }
        else if ( !assetID.equals( other.assetID ) )
        {
            return false;
        }
        if ( providerID == null )
        {
            if ( other.providerID != null )
            {
                return false;
            }
        }
        else if ( !providerID.equals( other.providerID ) )
        {
            return false;
        }
        if ( status == null )
        {
            if ( other.status != null )
            {
                return false;
            }
        }
        else if ( !status.equals( other.status ) )
        {
            return false;
        }
        // Two records for the same asset with different modification times are unequal, even when
        // the status text is the same.
        if ( assetModifiedDateTime != other.assetModifiedDateTime )
        {
            return false;
        }
        if ( extSiteid == null )
        {
            if ( other.extSiteid != null )
            {
                return false;
            }
        }
        else if ( !extSiteid.equals( other.extSiteid ) )
        {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode()
    {
        // Folds the same five fields that equals compares, in a fixed order, so equal beans always
        // produce equal hash codes.
        final int prime = 31;
        int result = 1;
        result = prime * result + ( ( assetID == null ) ? 0 : assetID.hashCode() );
        result = prime * result + ( ( providerID == null ) ? 0 : providerID.hashCode() );
        result = prime * result + ( ( status == null ) ? 0 : status.hashCode() );
        // Folds the 64-bit timestamp into an int by XOR of its high and low halves, as
        // Long.hashCode does; for example, 1L<<32 contributes 1.
        result = prime * result + (int) ( assetModifiedDateTime ^ ( assetModifiedDateTime >>> 32 ) );
        result = prime * result + ( ( extSiteid == null ) ? 0 : extSiteid.hashCode() );
        return result;
    }

    @Override
    public String toString()
    {
        // The timestamp is printed as the raw long number, not as a formatted date.
        return String.format( "assetID=%s, providerID=%s, status=%s, timestamp=%s, extSiteid=%s",
                assetID,
                providerID,
                status,
                assetModifiedDateTime,
                extSiteid );
    }

    /**
     * For asset "A1", provider "P2" and site "S3" the key is "A1-P2-S3"; a null site id gives
     * "A1-P2-null". Status and timestamp are left out so that two records of the same asset at
     * different times share one key.
     */
    @Override
    public String getIdentifier()
    {
        // use this as a key to identify when a change occurs
        return getAssetID() + "-" + getProviderID() + "-" + getExtSiteid();
    }

}
