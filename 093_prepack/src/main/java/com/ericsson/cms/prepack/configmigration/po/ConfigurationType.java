/*
 * Identifies a configuration type by name with an optional parent type, forming a chain that
 * getTargetConfigType walks up to the root. Equality and hashing look only at this type's name and
 * its direct parent's name. Two types are equal when their names match and their parents' names
 * match, or both have no parent, whatever lies further up either chain. Both fields are mutable,
 * so changing them after a type is put in a hash-based collection changes its hash.
 */
package com.ericsson.cms.prepack.configmigration.po;

public final class ConfigurationType {
    /**
     * Starts non-null, so hashCode and equals can call methods on it before a name is set.
     */
    private String configTypeName = "";
    private ConfigurationType parentConfigType;
    
    public int hashCode(){
        // Example: name "a" (hash 97) with parent "b" (hash 98) gives 97 + 31*98 = 3135. Without a
        // parent the result is the name's hash alone.
        return configTypeName.hashCode()+
                (parentConfigType==null?0:31*parentConfigType.getConfigTypeName().hashCode());
    }
    
    public boolean equals(Object o){
        if (o == this) {
            return true;
        }
        if(o ==null || !(o instanceof ConfigurationType))
        {
            return false;
        }
        ConfigurationType ct = ConfigurationType.class.cast(o);      
        // Names are compared first; parents are checked only when the names match.
        return (this.configTypeName.equals(ct.configTypeName))?sameParentConfigType(this,ct):false;        
    }
    private boolean sameParentConfigType(ConfigurationType ct1,ConfigurationType ct2)
    {      
        if(ct1.getParentConfigType()==null && ct2.getParentConfigType()==null)     {
            return true;
        }
        else if(ct1.getParentConfigType()==null|| ct2.getParentConfigType()==null)     {
            return false;
        }
        else
        {
            // Only the parents' names are compared, not their own parents.
            return ct1.getParentConfigType().getConfigTypeName().equals(ct2.getParentConfigType().getConfigTypeName());
        }
    }
    
    /**
     * Follows parent links recursively and returns the type that has no parent; a type with no
     * parent returns itself.
     */
    public ConfigurationType getTargetConfigType() {
        if (getParentConfigType() != null) {
            return getParentConfigType().getTargetConfigType();
        }
        return this;
      }
    
    public String toString()
    {
        StringBuilder builder =  new StringBuilder();        
        builder.append(this.configTypeName);
        if(this.getParentConfigType() !=null) {
            // Only the direct parent's name is shown, as "name : parentName".
            builder.append(" : "+this.getParentConfigType().getConfigTypeName());
        }
        return builder.toString();
    }
    public String getConfigTypeName() {
        return configTypeName;
    }
    public void setConfigTypeName(String configTypeName) {
        this.configTypeName = configTypeName;
    }
    public ConfigurationType getParentConfigType() {
        return parentConfigType;
    }

    public void setParentConfigType(ConfigurationType parentConfigType) {
        this.parentConfigType = parentConfigType;
    }
}
