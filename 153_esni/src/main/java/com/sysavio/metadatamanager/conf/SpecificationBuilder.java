package com.sysavio.metadatamanager.conf;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.java.plugin.PluginManager;
import org.java.plugin.registry.Extension;
import org.java.plugin.registry.ExtensionPoint;
import org.java.plugin.registry.PluginDescriptor;
import org.springframework.context.ApplicationContext;

import com.sysavio.metadatamanager.factoryImpl.SpecHandlerFactory;
import com.sysavio.metadatamanager.search.AssetSearchService;
import com.sysavio.metadatamanager.spec.ISpecHandler;
import com.sysavio.metadatamanager.spec.IValidator;
import com.sysavio.metadatamanager.specimpl.SingleTitleSpecHandler;

/**
 * Loads the specification handlers that the metadata plug-ins declare (extension point
 * "specHandler" of the plug-in "com.sysavio.metadata": parameters alias, name, class and the
 * optional mappingResource, a path in the declaring plug-in, and ruleManager, a validator class)
 * into the {@link SpecHandlerFactory}. A handler that the Spring context holds as bean
 * "&lt;alias&gt;SpecHandler" (the internal TTV one) is taken from there; the others search through
 * the TTV handler.
 */
public class SpecificationBuilder {

    public static final String PLUGIN_ID = "com.sysavio.metadata";
    public static final String EXTENSION_POINT = "specHandler";
    public static final String INTERNAL_HANDLER_BEAN = "TTVSpecHandler";

    private static final Logger logger = Logger.getLogger(SpecificationBuilder.class);

    private final PluginManager pluginManager;
    private final ApplicationContext context;

    public SpecificationBuilder(PluginManager pluginManager, ApplicationContext context) {
        this.pluginManager = pluginManager;
        this.context = context;
    }

    /** Loads and registers the handlers; gives them by alias. */
    public Map<String, ISpecHandler> buildSpecifications() {
        Map<String, ISpecHandler> handlers = new LinkedHashMap<String, ISpecHandler>();
        AssetSearchService searchService = null;
        if (context != null && context.containsBean(INTERNAL_HANDLER_BEAN)) {
            ISpecHandler internal = (ISpecHandler) context.getBean(INTERNAL_HANDLER_BEAN);
            searchService = internal.getSearchService();
            register(handlers, internal);
        }
        ExtensionPoint point = pluginManager.getRegistry().getExtensionPoint(PLUGIN_ID, EXTENSION_POINT);
        for (Extension ext : point.getConnectedExtensions()) {
            String alias = ext.getParameter("alias").valueAsString();
            if (handlers.containsKey(alias)) {
                continue;
            }
            try {
                register(handlers, createHandler(ext, alias, searchService));
            } catch (Exception e) {
                // A plug-in that cannot be loaded is left out; the others still load.
                logger.error("Specification plug-in " + ext.getDeclaringPluginDescriptor().getId()
                    + " (" + alias + ") could not be loaded", e);
            }
        }
        return handlers;
    }

    private void register(Map<String, ISpecHandler> handlers, ISpecHandler handler) {
        SpecHandlerFactory.addHandler(handler);
        handlers.put(handler.getSpecName(), handler);
        logger.info("Specification handler loaded: " + handler.getSpecName());
    }

    private ISpecHandler createHandler(Extension ext, String alias, AssetSearchService searchService)
        throws Exception {
        PluginDescriptor descriptor = ext.getDeclaringPluginDescriptor();
        ClassLoader loader = pluginManager.getPluginClassLoader(descriptor);
        ISpecHandler handler = (ISpecHandler) loader.loadClass(ext.getParameter("class").valueAsString())
            .newInstance();
        if (handler instanceof SingleTitleSpecHandler) {
            SingleTitleSpecHandler single = (SingleTitleSpecHandler) handler;
            Extension.Parameter mapping = ext.getParameter("mappingResource");
            if (mapping != null) {
                single.setMappingResourceUrl(
                    pluginManager.getPathResolver().resolvePath(descriptor, mapping.valueAsString()).toExternalForm());
            }
            single.setSearchService(searchService);
            Extension.Parameter rules = ext.getParameter("ruleManager");
            if (rules != null) {
                Map<String, IValidator> validators = new LinkedHashMap<String, IValidator>();
                validators.put(alias + "Rules", (IValidator) loader.loadClass(rules.valueAsString()).newInstance());
                single.setRuleValidators(validators);
            }
        }
        return handler;
    }
}
