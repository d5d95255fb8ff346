package com.ericsson.cms.epgmgmt.utility.json;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.xml.namespace.QName;

/**
 * Jackson mix-in for JAXBElement: writes an element as its name and value only, and builds one
 * back through the JAXBElement constructor.
 */
public abstract class JsonJAXBElementMixin<T> {

    @JsonCreator
    public JsonJAXBElementMixin(@JsonProperty("name") QName name,
            @JsonProperty("declaredType") Class<T> declaredType, @JsonProperty("scope") Class<?> scope,
            @JsonProperty("value") T value) {
    }

    @JsonIgnore
    public abstract Class<T> getDeclaredType();

    @JsonIgnore
    public abstract Class<?> getScope();

    @JsonIgnore
    public abstract boolean isNil();

    @JsonIgnore
    public abstract boolean isGlobalScope();

    @JsonIgnore
    public abstract boolean isTypeSubstituted();
}
