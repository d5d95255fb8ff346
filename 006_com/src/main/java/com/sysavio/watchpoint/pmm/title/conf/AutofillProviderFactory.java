package com.sysavio.watchpoint.pmm.title.conf;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Makes the autofill providers of the settings group "com.ericsson.cms.contentmgmt.autofill":
 * each setting names a provider (key) and its {@link IAutoFillVariableProvider} class (value).
 */
public final class AutofillProviderFactory {

    private static final Logger logger = Logger.getLogger(AutofillProviderFactory.class);

    private AutofillProviderFactory() {
    }

    /** A setting whose class cannot be made is logged and left out; no settings give none. */
    public static List<AutofillProvider> createAutofillProviderList(Map<String, String> props) {
        List<AutofillProvider> list = new ArrayList<AutofillProvider>();
        if (props == null) {
            return list;
        }
        for (Map.Entry<String, String> e : props.entrySet()) {
            try {
                Class<?> c = Class.forName(e.getValue().trim(), true, Thread.currentThread().getContextClassLoader());
                list.add(new AutofillProvider(e.getKey(), (IAutoFillVariableProvider) c.getDeclaredConstructor().newInstance()));
            } catch (ReflectiveOperationException | ClassCastException | LinkageError ex) {
                logger.error("Autofill provider " + e.getKey() + " (" + e.getValue() + ") cannot be made", ex);
            }
        }
        return list;
    }
}
