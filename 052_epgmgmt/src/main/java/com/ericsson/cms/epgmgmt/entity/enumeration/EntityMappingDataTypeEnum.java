/*
 * Names the data types a mapped entity field can have; toString returns display text equal to each
 * constant's name.
 */
package com.ericsson.cms.epgmgmt.entity.enumeration;

public enum EntityMappingDataTypeEnum {
    String("String"), Int("Int"), DateTime("DateTime"), Boolean("Boolean"), Float("Float");
    private String text;

    private EntityMappingDataTypeEnum(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return this.text;
    }
}
