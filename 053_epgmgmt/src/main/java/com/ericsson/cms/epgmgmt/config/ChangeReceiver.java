/*
 * Pairs one configuration key with an optional listener and remembers the last value it saw, so a
 * refresh can tell whether to notify. Equality and hashing use only the key.
 */
package com.ericsson.cms.epgmgmt.config;

import org.springframework.util.Assert;

public class ChangeReceiver implements SimpleChangeNotifiable {

    private SimpleChangeNotifiable listener;

    private ConfigruationKeyEnum key;

    private String value;

    public ChangeReceiver(ConfigruationKeyEnum key, SimpleChangeNotifiable listener) {
        Assert.notNull(key);
        this.key = key;
        this.listener = listener;
    }

    @Override
    public void changed(String value) {
        if (listener != null) {
            listener.changed(value);
        }
        this.value = value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean equals(Object obj) {
        boolean flag = false;
        if (obj instanceof ChangeReceiver) {
            flag = ((ChangeReceiver) obj).key == this.key;
        }
        return flag;
    }

    public int hashCode() {
        return key.hashCode();
    }

    public String getStringKey() {
        return key.toString();
    }

    public boolean isChanged(Object newValue) {
        // Differing values count as a change, null included: with "a" recorded, a new null is a
        // change, while null against null is not.
        return ((newValue != null) && !newValue.equals(this.value)) || ((newValue == null) && (this.value != null));
    }
}
