/*
 * Lists the data types an entity mapping field can take. For each constant, toString returns text
 * identical to its name.
 */
package com.ericsson.cms.epgmgmt.client.model.enumeration;

import com.google.gwt.user.client.rpc.IsSerializable;

public enum UiEntityMappingDataTypeEnum implements IsSerializable {
    
    String("String"),
    Int("Int"),
    DateTime("DateTime"),
    Boolean("Boolean"),
    Float("Float");
    
    UiEntityMappingDataTypeEnum(String text){
        this.text=text;
    }
    
    public String toString(){
        return this.text;
    }

    private String text;
}
