/*
 * Client-side transfer object for one user-defined field, sent over GWT RPC as IsSerializable. It
 * only stores values and checks none of them. Every field but keyNames starts null, and the
 * Boolean and Integer accessors return wrappers, so unset values reach callers as null.
 */
package com.ericsson.cms.contractmgmt.client.customfield;

import com.ericsson.cms.contractmgmt.client.model.UiKeyName;
import com.google.gwt.user.client.rpc.IsSerializable;
import java.util.HashSet;
import java.util.Set;

/**
 * A user-defined field of a screen: type, label, limits, default and drop-down values.
 */
public class UiUserDefinedField implements IsSerializable {

    private Long idUserDefinedField;
    private String label;
    private FieldTypeEnum type;
    private String screenName;
    private Boolean dropDown;
    private Boolean required;
    private String defaultValue;
    private Integer minChars;
    private Integer maxChars;
    private Integer order;
    /**
     * Starts empty, so getKeyNames returns null only after setKeyNames(null).
     */
    private Set<UiKeyName> keyNames = new HashSet<UiKeyName>();

    /**
     * GWT RPC needs a no-argument constructor to rebuild the object; keep it if other constructors
     * are added.
     */
    public UiUserDefinedField() {
    }

    public Long getIdUserDefinedField() {
        return idUserDefinedField;
    }

    public void setIdUserDefinedField(Long idUserDefinedField) {
        this.idUserDefinedField = idUserDefinedField;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public FieldTypeEnum getType() {
        return type;
    }

    public void setType(FieldTypeEnum type) {
        this.type = type;
    }

    public String getScreenName() {
        return screenName;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /**
     * Returns the wrapper, so code such as if (field.isDropDown()) throws NullPointerException
     * while dropDown is unset.
     */
    public Boolean isDropDown() {
        return dropDown;
    }

    public void setDropDown(Boolean dropDown) {
        this.dropDown = dropDown;
    }

    /**
     * The same null caution as isDropDown applies.
     */
    public Boolean isRequired() {
        return required;
    }

    public void setRequired(Boolean required) {
        this.required = required;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public Integer getMinChars() {
        return minChars;
    }

    public void setMinChars(Integer minChars) {
        this.minChars = minChars;
    }

    public Integer getMaxChars() {
        return maxChars;
    }

    public void setMaxChars(Integer maxChars) {
        this.maxChars = maxChars;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    /**
     * Returns the field itself, so adding to the result changes this object.
     */
    public Set<UiKeyName> getKeyNames() {
        return keyNames;
    }

    /**
     * Stores the given set without copying, so later changes to that set show here.
     */
    public void setKeyNames(Set<UiKeyName> keyNames) {
        this.keyNames = keyNames;
    }
}
