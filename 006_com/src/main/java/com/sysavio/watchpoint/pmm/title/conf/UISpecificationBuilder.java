package com.sysavio.watchpoint.pmm.title.conf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.java.plugin.PluginManager;

/**
 * Builds the UI specifications of package and series titles; custom field groups and autofill
 * providers are added to them afterwards (ISpecificationManager.updateUISpecifications).
 */
public class UISpecificationBuilder {

    /** The metadata plug-ins add nothing to the UI specifications here. */
    public UISpecificationBuilder(PluginManager pluginManager) {
    }

    public UISpecification buildPackageSpecification() {
        return new UISpecification();
    }

    /** The series specification starts from the package one: its groups and providers, copied. */
    public UISpecification buildSeriesSpecification(UISpecification packageSpec) {
        UISpecification series = new UISpecification();
        Map<String, List<CustomFieldGroup>> groups = new HashMap<String, List<CustomFieldGroup>>();
        for (Map.Entry<String, List<CustomFieldGroup>> e : packageSpec.getCustomFieldGroups().entrySet()) {
            groups.put(e.getKey(), new ArrayList<CustomFieldGroup>(e.getValue()));
        }
        series.setCustomFieldGroups(groups);
        series.setAutofillProviders(new ArrayList<AutofillProvider>(packageSpec.getAutofillProviders()));
        return series;
    }
}
