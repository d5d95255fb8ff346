/*
 * Maps durations of one to five hours to display text and localization keys, and resolves a
 * display string back to its constant by scanning the constants' texts without regard to case.
 */
package com.ericsson.cms.epgmgmt.client.model.enumeration;

import com.google.gwt.user.client.rpc.IsSerializable;

public enum DurationEnum implements IsSerializable {
    ONE(1, "01 hrs", "pgDuration1Hour"), 
    TWO(2, "02 hrs", "pgDuration2Hour"), 
    THREE(3, "03 hrs", "pgDuration3Hour"), 
    FOUR(4, "04 hrs", "pgDuration4Hour"), 
    FIVE(5, "05 hrs", "pgDuration5Hour");
    
    private DurationEnum(int key, String text, String localizeKey) {
        this.key = key;
        this.text = text;
        this.localizeKey = localizeKey;
    }

    /**
     * Each constant's text is compared ignoring case, so "01 HRS" yields ONE. Any text that does
     * not match, including null, yields null.
     */
    public static DurationEnum fromString(String text) {
        for (DurationEnum e : DurationEnum.values()) {
            if (e.text.equalsIgnoreCase(text)) {
                return e;
            }
        }

        return null;
    }

    public String toString() {
        return this.text;
    }

    public int getKey_2() {
        return key;
    }

    public String getLocalizeKey() {
        return localizeKey;
    }
    
    private int key;
    private String text;
    private String localizeKey;
}
