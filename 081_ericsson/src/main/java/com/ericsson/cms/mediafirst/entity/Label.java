package com.ericsson.cms.mediafirst.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A named label of an event or production with its values, sent as {"name":..., "values":[...]}.
 */
public class Label {

    private String name;
    private List<String> values = new ArrayList<>();

    public Label() {
    }

    public Label(String name) {
        this.name = name;
    }

    public void addValue(String value) {
        values.add(value);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getValues() {
        return values;
    }

    public void setValues(List<String> values) {
        this.values = values;
    }
}
