package com.sysavio.marvin.udt;

import java.io.Serializable;

/**
 * One change a normalization action made to a title: the field (asset section type and XPath),
 * its value before and after, and the message key naming the action.
 */
public class NormalizationActionChange implements Serializable {

    private static final long serialVersionUID = 1L;

    private String sectionType;
    private String xpath;
    private String from;
    private String to;
    private String actionDisplayNameKey;

    public String getSectionType() {
        return sectionType;
    }

    public void setSectionType(String sectionType) {
        this.sectionType = sectionType;
    }

    public String getXpath() {
        return xpath;
    }

    public void setXpath(String xpath) {
        this.xpath = xpath;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getActionDisplayNameKey() {
        return actionDisplayNameKey;
    }

    public void setActionDisplayNameKey(String actionDisplayNameKey) {
        this.actionDisplayNameKey = actionDisplayNameKey;
    }
}
