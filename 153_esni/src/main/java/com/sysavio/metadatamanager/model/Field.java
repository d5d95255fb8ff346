package com.sysavio.metadatamanager.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A field of an asset. Besides its XPath and text value it holds the typed value (a Date, a
 * number, a TimeCodeType ... as the specification's data type says), the data type name, whether
 * the text could be parsed into the type, and the indices of the repeated elements along its XPath
 * (1-based, one per element step), which tell apart the fields of repeated groups.
 */
public class Field extends FieldBase {

    private static final long serialVersionUID = 1L;

    private Object typedValue;
    private String dataType;
    private boolean parsable = true;
    private List<Integer> indices = new ArrayList<Integer>();
    private transient Asset parentAsset;
    private transient Asset root;

    public Field() {
    }

    public Field(String ttvXPath, String value) {
        setTtvXPath(ttvXPath);
        setValue(value);
    }

    /** A copy of the given field, not attached to any asset. */
    public Field(Field source) {
        setTtvXPath(source.getTtvXPath());
        setValue(source.getValue());
        this.typedValue = source.typedValue;
        this.dataType = source.dataType;
        this.parsable = source.parsable;
        this.indices = new ArrayList<Integer>(source.indices);
    }

    public Object getTypedValue() {
        return typedValue;
    }

    public void setTypedValue(Object typedValue) {
        this.typedValue = typedValue;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public boolean getParsable() {
        return parsable;
    }

    public void setParsable(boolean parsable) {
        this.parsable = parsable;
    }

    public List<Integer> getIndices() {
        return indices;
    }

    public void setIndices(List<Integer> indices) {
        this.indices = indices == null ? new ArrayList<Integer>() : indices;
    }

    public Asset getParentAsset() {
        return parentAsset;
    }

    public void setParentAsset(Asset parentAsset) {
        this.parentAsset = parentAsset;
    }

    public Asset getRoot() {
        return root;
    }

    public void setRoot(Asset root) {
        this.root = root;
    }

    /**
     * The XPath with the index of each element step written in, e.g.
     * /Fields[1]/Categories[1]/Category[2]/Text[1]; attribute steps get none. Steps beyond the
     * known indices are left as they are.
     */
    public String getTtvXPathWithIndices() {
        String xpath = getTtvXPath();
        if (xpath == null || indices.isEmpty()) {
            return xpath;
        }
        StringBuilder sb = new StringBuilder();
        int i = 0;
        for (String step : xpath.split("/")) {
            if (step.isEmpty()) {
                continue;
            }
            sb.append('/').append(step);
            if (!step.startsWith("@") && i < indices.size()) {
                sb.append('[').append(indices.get(i++)).append(']');
            }
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return getTtvXPath() + "=" + getValue();
    }
}
