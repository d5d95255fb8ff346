/*
 * Declares a field by an identifier, a display name and a data type taken from DataTypes.
 */
package com.ericsson.rules.fieldprovider.metadataenhancement;

import com.sysavio.marvin.udt.DataTypes;

public interface IMetadataEnhancementField {

    String getFieldIdentifier();

    String getDisplayName();
    
    DataTypes getDataType();
    
}
