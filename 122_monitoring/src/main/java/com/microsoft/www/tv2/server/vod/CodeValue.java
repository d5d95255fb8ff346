package com.microsoft.www.tv2.server.vod;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A value of one of the MediaRoom VOD enumerations (asset status, job status, job type) as the
 * service writes it: each text has one instance, so values compare with equals or ==.
 */
public abstract class CodeValue implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final Map<String, CodeValue> VALUES = new HashMap<String, CodeValue>();

    private final String value;

    protected CodeValue(String value) {
        this.value = value;
        VALUES.put(getClass().getName() + ':' + value, this);
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }

    /**
     * The instance of type for the text; unknown text is refused as the service's schema does.
     */
    protected static <T extends CodeValue> T fromValue(Class<T> type, String value) {
        try {
            // the constants register themselves when their class is initialised
            Class.forName(type.getName(), true, type.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        CodeValue code = VALUES.get(type.getName() + ':' + value);
        if (code == null) {
            throw new IllegalArgumentException("No " + type.getSimpleName() + " value " + value);
        }
        return type.cast(code);
    }
}
