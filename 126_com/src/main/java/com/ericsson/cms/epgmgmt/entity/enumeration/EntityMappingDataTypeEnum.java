package com.ericsson.cms.epgmgmt.entity.enumeration;

/**
*enum to represent the data type of the value of a given db column. 
* e.g. char, date or number
*/
public enum EntityMappingDataTypeEnum
{
    String("String"),
    
    Int("Int"),
    
    /**
     * Clause picks its quoting from these constants: String and Int literals are quoted as text,
     * DateTime literals go through to_timestamp_tz.
     */
    DateTime("DateTime");
    
    private String text;
    
    private EntityMappingDataTypeEnum(String text)
    {
        this.text = text;
    }
    
    @Override
    public String toString()
    {
        return this.text;
    }
}
