package com.sysavio.watchpoint.pmm.title.conf;

import com.sysavio.metadatamanager.spec.ISpecHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.java.plugin.PluginManager;
import org.java.plugin.registry.Extension;
import org.java.plugin.registry.ExtensionPoint;

/**
 * Makes the title specifications from the loaded specification handlers: one per handler, with
 * the handler's alias and the name its plug-in declares for it (extension point "specHandler" of
 * "com.sysavio.metadata", parameters alias and name); a handler no plug-in names (the internal
 * TTV one) is named by its alias.
 */
public class SpecificationBuilder {

    private static final String PLUGIN_ID = "com.sysavio.metadata";
    private static final String EXTENSION_POINT = "specHandler";

    private final Map<String, ISpecHandler> handlers;
    private final Map<String, String> names = new HashMap<String, String>();

    private SpecificationBuilder(Map<String, ISpecHandler> handlers) {
        this.handlers = handlers;
    }

    public static SpecificationBuilder createInstance(PluginManager pluginManager, Map<String, ISpecHandler> handlers) {
        SpecificationBuilder builder = new SpecificationBuilder(handlers);
        ExtensionPoint point = pluginManager == null ? null
            : pluginManager.getRegistry().getExtensionPoint(PLUGIN_ID, EXTENSION_POINT);
        if (point != null) {
            for (Extension ext : point.getConnectedExtensions()) {
                Extension.Parameter name = ext.getParameter("name");
                if (name != null) {
                    builder.names.put(ext.getParameter("alias").valueAsString(), name.valueAsString());
                }
            }
        }
        return builder;
    }

    /** One specification per handler, in the handlers' order. */
    public List<Specification> buildSpecifications() {
        List<Specification> result = new ArrayList<Specification>();
        for (Map.Entry<String, ISpecHandler> e : handlers.entrySet()) {
            String alias = e.getKey();
            String name = names.containsKey(alias) ? names.get(alias) : alias;
            result.add(new Specification(name, alias, e.getValue()));
        }
        return result;
    }
}
