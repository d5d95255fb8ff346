/*
 * Reads resource-type and resource-group extensions from the plugin framework's registry,
 * validates and parses them into descriptors, and unregisters every plugin whose extension fails.
 * start() runs initializeManager once: resource types load first, then resource groups, then
 * checkLicense trims the accepted resource types to the licensed count, using the map and list the
 * type loading filled. Callers later report missing or rejected items through the add/notify
 * methods, which record FailureDescriptors in lists and maps. Public accessors are synchronized
 * and return clone() results in new collections, so callers never hold the stored instances.
 */
package com.sysavio.workflow.pluginmanager;

import com.sysavio.workflow.core.licensing.InvalidLicenseException;
import com.sysavio.workflow.core.licensing.LicenseManager;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.pluginmanager.entities.FailureDescriptor;
import com.sysavio.workflow.pluginmanager.entities.ResourceGroupDescriptor;
import com.sysavio.workflow.pluginmanager.entities.ResourceTypeDescriptor;
import com.sysavio.workflow.pluginmanager.util.ExtensionParser;
import com.sysavio.workflow.pluginmanager.util.ResourceGroupExtensionParser;
import com.sysavio.workflow.pluginmanager.util.ResourceGroupPluginValidator;
import com.sysavio.workflow.pluginmanager.util.ResourceTypeDescriptorValidator;
import com.sysavio.workflow.pluginmanager.util.ResourceTypeExtensionValidator;
import com.sysavio.workflow.resourcemanager.entities.ResourceType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.java.plugin.PathResolver;
import org.java.plugin.PluginManager;
import org.java.plugin.registry.Extension;
import org.java.plugin.registry.ExtensionPoint;
import org.java.plugin.registry.IntegrityCheckReport;
import org.java.plugin.registry.PluginDescriptor;
import org.java.plugin.registry.PluginRegistry;

/**
 * Plugin management service built on top of the generic PluginManager,
 * responsible for providing functionality that is specific to TTV.
 *
 */
public class WatchPointPluginManager implements PluginManagement {
    
    private static final Logger logger = Logger.getLogger(WatchPointPluginManager.class);
    
    /**
     * Plugin id plus one of the two extension point ids locate the extension points queried in the
     * registry.
     */
    private static final String WATCHPOINT_PLUGIN_ID = "com.sysavio.workflow";
    private static final String RESOURCE_TYPE_EXTENSION_POINT_ID = "resourcetype";
    private static final String RESOURCE_GROUP_EXTENSION_POINT_ID = "resourcegroup";
    
    /**
     * Key looked up in the license; its value is read as the maximum number of accepted resource
     * types.
     */
    private static final String RESOURCE_TYPES = "resourceTypes";
    
    /**
     * Set only after all three load steps succeed; if checkLicense throws it stays false, so the
     * next start() reloads from scratch.
     */
    private boolean isInitialized = false;
    
    private PluginManager pluginManager;
    /**
     * Accepted resource types keyed by system id; after checkLicense it holds only the licensed
     * ones.
     */
    private Map<String, ResourceTypeDescriptor> resTypeDescriptors = new Hashtable<String, ResourceTypeDescriptor>();
    /**
     * Resource types dropped by checkLicense, keyed by system id, each carrying the licence
     * summary message.
     */
    private Map<String, ResourceTypeDescriptor> nonLicResTypeDescriptors = new Hashtable<String, ResourceTypeDescriptor>();
    /**
     * Filled alongside resTypeDescriptors in load order; checkLicense sorts it by natural ordering
     * but does not remove entries from it.
     */
    List<ResourceTypeDescriptor> sortedResTypeDescriptors = new ArrayList<ResourceTypeDescriptor>();
    /**
     * Accepted resource groups keyed by group name; a later extension reusing a name is passed to
     * the validator as a duplicate.
     */
    private Map<String,ResourceGroupDescriptor> resGroupDescriptors = new Hashtable<String,ResourceGroupDescriptor>();
    /**
     * Resource type failures from loading plus entries added by addMissingResourceTypeDescriptor;
     * cleared on each reload.
     */
    private List<FailureDescriptor> failedDescriptors = new ArrayList<FailureDescriptor>();
    private List<FailureDescriptor> failedRGDescriptors = new ArrayList<FailureDescriptor>();
    /**
     * Keyed by group name; only the first report per name creates an entry.
     */
    private Map<String,FailureDescriptor> missingRGDescriptors = new HashMap<String,FailureDescriptor>();
    /**
     * Keyed by group name; repeated reports for one name append messages to the same entry.
     */
    private Map<String,FailureDescriptor> unacceptedRGDescriptors = new HashMap<String,FailureDescriptor>();
    
    /**
     * Looks up whatever PluginManagement is registered in the default ServiceRegistry, which need
     * not be an instance of this class.
     */
    public static PluginManagement getInstance() {
        return (PluginManagement) ServiceRegistry.getDefault().lookup(PluginManagement.class);
    }
    
    /**
     * Only stores the framework manager; nothing is read from the registry until start().
     */
    public WatchPointPluginManager(PluginManager pluginManager) {
        this.pluginManager = pluginManager;
    }    
    /***************************************************************************
     *  Initialization 
     **************************************************************************/
    private void initializeManager() throws InvalidLicenseException {
        // Makes repeated start() calls cheap; stop() resets the flag so a later start() reloads.
        if (isInitialized) return; // already initialized
        logger.debug("Initializing the Plugin Manager...");
        // Load the Plugin Descriptions
        loadResourceTypeDescriptors();
        // Runs after resource types, so its integrity check sees the registry with failed
        // resource-type plugins already unregistered.
        loadResourceGroupDescriptors();
        // Check license & count service types
        checkLicense();
        // Reached only if checkLicense did not throw.
        isInitialized = true;
        logger.debug("Finished initializing the Plugin Manager...");
    }
    
    /**
     * Loads the TTV Resource Type descriptors from each plugin into a local map 
     * of System Id to Resource Type Descriptor.
     */
    @SuppressWarnings("unchecked")
    private void loadResourceTypeDescriptors() {
        // All four collections are rebuilt on each load, so earlier failures and licence
        // rejections are discarded.
        resTypeDescriptors.clear();
        failedDescriptors.clear();
        nonLicResTypeDescriptors.clear();
        sortedResTypeDescriptors.clear();
        logger.debug("Loading the Resource Type Descriptors...");
        PluginRegistry registry = pluginManager.getRegistry();
        PathResolver pathResolver = pluginManager.getPathResolver();
        // The report is handed to the extension validator so integrity problems count as
        // validation failures.
        IntegrityCheckReport report = registry.checkIntegrity(pathResolver, true);
        // retrieve Resource Types extension point for TTV plugins
        ExtensionPoint rtPoint = registry.getExtensionPoint( WATCHPOINT_PLUGIN_ID, RESOURCE_TYPE_EXTENSION_POINT_ID);
        // get each valid extension
        List<String> failedPlugins = new ArrayList<String>();
        // Each extension passes two stages: raw extension validation, then descriptor validation
        // after parsing; failing the first skips parsing entirely.
        for (Extension extension : rtPoint.getAvailableExtensions()) {
            // basic extension validation
            FailureDescriptor failedDescriptor = validateResourceTypeExtension(extension,report);
            if (failedDescriptor == null) {
                // parse the extension to produce our internal descriptor
                PluginDescriptor pluginDesc = extension.getDeclaringPluginDescriptor();
                ClassLoader loader = pluginManager.getPluginClassLoader(pluginDesc);
                ResourceTypeDescriptor descriptor = ExtensionParser.parseResourceTypeExtension(extension, loader);
                // Also rejects duplicate system ids: if two extensions declare the same id, the
                // first accepted wins and the second's plugin is unregistered.
                failedDescriptor = validateResourceTypeDescriptor(descriptor);
                if (failedDescriptor == null) {
                    resTypeDescriptors.put(descriptor.getSystemId(),descriptor);
                    sortedResTypeDescriptors.add(descriptor);
                }
            }
            // Adds one plugin id per failed extension, so a plugin with two failing extensions is
            // listed twice.
            if (failedDescriptor != null) { 
                failedDescriptors.add(failedDescriptor);
                failedPlugins.add(failedDescriptor.getPluginId());
            }
        }
        if (failedPlugins.size() > 0) {
            // Unregistering happens once after the loop; descriptors already accepted from other
            // extensions of the same plugin stay in the maps.
            registry.unregister(failedPlugins.toArray(new String[]{}));
            logger.debug("Found : " + failedPlugins.size() + " invalid plugins.");
        }
        logger.debug("Finished loading: " + resTypeDescriptors.size() + " plugins at startup.");
    }
    
    /**
     * Loads the TTV Resource Group descriptors from each plugin into a local
     * map of name to Resource Group Descriptor.
     */
    @SuppressWarnings("unchecked")
    private void loadResourceGroupDescriptors() {
        resGroupDescriptors.clear();
        failedRGDescriptors.clear();
        logger.debug("Loading Resource Group Descriptors...");
        PluginRegistry registry = pluginManager.getRegistry();
        PathResolver pathResolver = pluginManager.getPathResolver();
        // Recomputed here because resource-type loading may have unregistered plugins since the
        // previous check.
        IntegrityCheckReport report = registry.checkIntegrity(pathResolver, true);
        // retrieve Resource Groups extension point for TTV plugins
        ExtensionPoint rtPoint = registry.getExtensionPoint( WATCHPOINT_PLUGIN_ID, RESOURCE_GROUP_EXTENSION_POINT_ID);
        // get each valid extension
        List<String> failedPluginIDs = new ArrayList<String>(); // plugins that failed extension validations
        for (Extension extension : rtPoint.getAvailableExtensions()) {
            logger.debug("Extension ID: " + extension.getId().toString());
            // Static validator; null means the extension passed.
            FailureDescriptor failedDescriptor = ResourceGroupPluginValidator.validateExtension(extension,report);
            if (failedDescriptor == null) {
                // parse the extension to produce our internal descriptor
                PluginDescriptor pluginDesc = extension.getDeclaringPluginDescriptor();
                ClassLoader loader = pluginManager.getPluginClassLoader(pluginDesc);
                ResourceGroupDescriptor rgDescriptor = ResourceGroupExtensionParser.parse(extension,loader);
                logger.debug("Parsed Res Grp Descriptor: " + rgDescriptor.toString());            
                // The boolean tells the validator whether this name is already accepted, so
                // duplicate group names can be rejected.
                failedDescriptor = ResourceGroupPluginValidator.validateDescriptor(rgDescriptor,resGroupDescriptors.containsKey(rgDescriptor.getName()));
                if (failedDescriptor == null) {
                    resGroupDescriptors.put(rgDescriptor.getName(),rgDescriptor);    
                }
                else {
                    logger.debug("Resource group description validation failed");
                }
            }
            else {
                logger.debug("Resource group extension validation failed");
            }
            if (failedDescriptor != null) { 
                logger.debug("Failure Descriptor: " + failedDescriptor.toString());
                failedRGDescriptors.add(failedDescriptor);
                failedPluginIDs.add(failedDescriptor.getPluginId());
            }
        }
        if (failedPluginIDs.size() > 0) {
            // Same batch unregistration as for resource types, over plugins whose group extension
            // failed.
            registry.unregister(failedPluginIDs.toArray(new String[]{}));
            logger.debug("Found " + failedPluginIDs.size() + " invalid plugins.");
        }
        logger.debug("Finished loading " + resGroupDescriptors.size() + " Resource Group Descriptors...");
    }
    
    /**
     * Reads from the license how many resource type plugins are allowed and
     * rejects the plugins beyond that number.
     */
    private void checkLicense() throws InvalidLicenseException {
        // Reads the licence entry through the LicenseManager singleton.
        LicenseManager licManager = LicenseManager.getInstance();
        String resourceTypesEntry = licManager.getObject(RESOURCE_TYPES);
        // No entry or a blank one means no limit is applied and nothing is removed.
        if (resourceTypesEntry == null
                || resourceTypesEntry.trim().length() == 0) return;
        // A non-numeric value throws NumberFormatException, which start() does not wrap and which
        // leaves isInitialized false.
        int numOfLicResTypes = Integer.parseInt(resourceTypesEntry.trim());
        // sanity check
        if (numOfLicResTypes < 0)
            throw new InvalidLicenseException("Invalid License for resource types" +
                    " - non-negative value must be specified");
        // For example a limit of 3 with 3 accepted types returns here; only a limit below the
        // accepted count continues.
        if (numOfLicResTypes >= resTypeDescriptors.size()) return; // they have enough licenses
        
        // if we got this far, it means they have more registered plugins than licenses
        // we must reject the latter ones from the list
        
        // sort the list first
        Collections.sort(sortedResTypeDescriptors);
        // Plugin ids to unregister, one per descriptor removed.
        List<String> failedPlugins = new ArrayList<String>();
        // Walks from the end of the sorted list down to index numOfLicResTypes, keeping the first
        // numOfLicResTypes; with 5 loaded and a limit of 2, indices 4, 3 and 2 are removed; a
        // limit of 0 removes all.
        for (int i = sortedResTypeDescriptors.size()-1; 
                                i > numOfLicResTypes -1; i--) {
            ResourceTypeDescriptor tempResTypeDesc = sortedResTypeDescriptors.get(i); 
            String systemId = tempResTypeDesc.getSystemId();
            // The list and the map were filled together, so each system id in the list is present
            // in the map here.
            ResourceTypeDescriptor descriptor = 
                    (ResourceTypeDescriptor) resTypeDescriptors.remove(systemId);
            logger.debug("Removed " + descriptor.getSystemId() + " from " +
                    "resTypeDescriptors, new size is " + resTypeDescriptors.size());
            String msg = "The Plugin for Resource Type: " + descriptor.getName() +
            "["+ descriptor.getSystemId()+"] is invalid due to a limited number of licenses: " + numOfLicResTypes;
            // The removed descriptor itself, not a copy, moves to the non-licensed map with its
            // message.
            addNonLicensedResourceTypeDescriptor(descriptor, msg);
            failedPlugins.add(descriptor.getPluginId());
        }
        // finally unregister the extra plugins
        PluginRegistry registry = pluginManager.getRegistry();
        // Unregisters the rejected plugins in one call after all removals.
        if (failedPlugins.size() > 0) {
            registry.unregister(failedPlugins.toArray(new String[]{}));
            logger.debug("Found : " + failedPlugins.size() + " invalid plugins due to a limited license.");
        }          
    }
    
    /*
     * basic validation of an extension prior to token parsing
     */
    private FailureDescriptor validateResourceTypeExtension(Extension extension,
            IntegrityCheckReport report) {
        // An empty message list means the extension passed; prepareFailureDescriptor turns that
        // into null.
        List<String> messages = ResourceTypeExtensionValidator.validate(extension,report);
        return prepareFailureDescriptor(extension,messages);
        
    }
    
    /**
     * Returns null for an empty message list; otherwise builds a failure from the raw extension,
     * since no descriptor was parsed yet.
     */
    private FailureDescriptor prepareFailureDescriptor(Extension extension,
            List<String> messages) {
        FailureDescriptor result = null;
        if (messages.size() > 0) {
            result = new FailureDescriptor();
            result.setPluginId(extension.getDeclaringPluginDescriptor().getId());
            result.setExtensionId(extension.getId());
            // Parameters are read defensively because a malformed extension may lack systemId or
            // name; those fields then stay unset.
            Extension.Parameter param = extension.getParameter("systemId");
            if (null != param) result.setId(param.valueAsString());
            param = extension.getParameter("name");
            if (null != param) result.setName(param.valueAsString());
            result.setSummaryMessage("The Plugin Extension has failed basic validation.");
            result.setErrorMessages(messages);
        }
        return result;
    }
    
    /*
     * general descriptor validation (post-extension)
     */
    private FailureDescriptor validateResourceTypeDescriptor(ResourceTypeDescriptor descriptor) {
        // Combines the validator's messages with a duplicate check against already accepted types,
        // so the validator's list must accept additions.
        FailureDescriptor result = null;
        List<String> messages = ResourceTypeDescriptorValidator.validate(descriptor);
        String systemId = descriptor.getSystemId();
        if (resTypeDescriptors.containsKey(systemId)) 
            messages.add("The System Id specified is already used by another Resource Type.");        
        // Any message at all rejects the descriptor; the failure copies identifying data from the
        // parsed descriptor.
        if (messages.size() > 0) {
            result = new FailureDescriptor();
            result.setPluginId(descriptor.getPluginId());
            result.setExtensionId(descriptor.getExtensionId());
            result.setId(descriptor.getSystemId());
            result.setCreateDate(descriptor.getCreateDate());
            result.setName(descriptor.getName());
            result.setSummaryMessage("Plugin Extension was successfully loaded, but failed validation.");
            result.setErrorMessages(messages);
        }
        return result;
    }
    
    /**
     * Returns a clone of the accepted descriptor, or null for an unknown id; types rejected by the
     * licence are not found here.
     */
    public synchronized ResourceTypeDescriptor getResourceTypeDescriptor(String systemId) {
        ResourceTypeDescriptor result = null;
        ResourceTypeDescriptor descriptor = 
                (ResourceTypeDescriptor) resTypeDescriptors.get(systemId);
        if (descriptor != null) {
            result = (ResourceTypeDescriptor) descriptor.clone();
        }
        return result;
    }
            

    /**
     * Order follows Hashtable iteration, not load or sorted order.
     */
    public synchronized List<ResourceTypeDescriptor> getResourceTypeDescriptors() {
        List<ResourceTypeDescriptor> result = new ArrayList<ResourceTypeDescriptor>();
        for (ResourceTypeDescriptor descriptor : resTypeDescriptors.values()) {
            ResourceTypeDescriptor clone = (ResourceTypeDescriptor) descriptor.clone(); 
            result.add(clone);
        }
        return result;
    }
    
    /**
     * Each element is a clone, so changes by the caller do not reach the stored groups.
     */
    public synchronized List<ResourceGroupDescriptor> getResourceGroupDescriptors() {
        List<ResourceGroupDescriptor> result = new ArrayList<ResourceGroupDescriptor>();
        for (ResourceGroupDescriptor descriptor : resGroupDescriptors.values()) {
            result.add((ResourceGroupDescriptor)descriptor.clone());
        }
        return result;
    }
    
    /**
     * Returns a clone for a known name, otherwise null.
     */
    public synchronized ResourceGroupDescriptor getResourceGroupDescriptor(String name) {
        if ((resGroupDescriptors != null) && resGroupDescriptors.containsKey(name)) { 
            return (ResourceGroupDescriptor) resGroupDescriptors.get(name).clone();
        } 
        else {
            return null;
        }              
    }
    
    /**
     * Includes both load-time failures and those recorded through
     * addMissingResourceTypeDescriptor.
     */
    public synchronized List<FailureDescriptor> getFailureDescriptors() {
        List<FailureDescriptor> result = new ArrayList<FailureDescriptor>();
        for (FailureDescriptor descriptor : failedDescriptors) {
            FailureDescriptor clone = (FailureDescriptor) descriptor.clone(); 
            result.add(clone);
        }
        return result;
    }
    
    /**
     * Clones of the descriptors removed by the licence check, in Hashtable iteration order.
     */
    public synchronized List<ResourceTypeDescriptor> getNonLicensedDescriptors() {
        List<ResourceTypeDescriptor> result = new ArrayList<ResourceTypeDescriptor>();
        for (ResourceTypeDescriptor descriptor: nonLicResTypeDescriptors.values()) {
            result.add((ResourceTypeDescriptor) descriptor.clone());
        }
        return result;
    }
    
    /**
     * Looks up the licence-rejected map only; accepted types return null here.
     */
    public synchronized ResourceTypeDescriptor getNonLicensedDescriptor(String systemId) {
        ResourceTypeDescriptor result = null;
        ResourceTypeDescriptor descriptor = 
            (ResourceTypeDescriptor) nonLicResTypeDescriptors.get(systemId);
        if (descriptor != null) {
            result = (ResourceTypeDescriptor) descriptor.clone();
        }
        return result;        
    }
    
    /**
     * Failures from resource group loading, copied through the shared clone helper.
     */
    public synchronized List<FailureDescriptor> getFailedResourceGroupDescriptors() {
        return clone(failedRGDescriptors);
    }
    
    public synchronized List<FailureDescriptor> getMissingResourceGroups() {
        return clone(missingRGDescriptors.values());
    }
    
    public synchronized List<FailureDescriptor> getUnacceptedResourceGroupDescriptors() {
        return clone(unacceptedRGDescriptors.values());
    }
    
    /**
     * Copies each descriptor via clone into a new list, so the stored collections are never
     * exposed.
     */
    private List<FailureDescriptor> clone(Collection<FailureDescriptor> descriptors) {
        List<FailureDescriptor> result = new ArrayList<FailureDescriptor>();
        for (FailureDescriptor descriptor : descriptors) {
            FailureDescriptor clone = (FailureDescriptor) descriptor.clone();
            result.add(clone);
        }
        return result;     
    }
    
    /**
     * Overwrites any earlier entry with the same system id.
     */
    private void addNonLicensedResourceTypeDescriptor(ResourceTypeDescriptor descriptor, String msg) {
        descriptor.setSummaryMessage(msg);
        nonLicResTypeDescriptors.put(descriptor.getSystemId(), descriptor);
    }
    
    /**
     * Records a resource type that is expected but has no accepted plugin; systemId must be
     * non-null because equals is called on it.
     */
    public synchronized void addMissingResourceTypeDescriptor(ResourceType resourceType) {
        String systemId = resourceType.getSystemId();
        String name = resourceType.getName();
        for (FailureDescriptor descriptor: failedDescriptors) {
            // Matches against the id taken from the systemId parameter or descriptor of earlier
            // failures, so a type that already failed during loading is not listed again.
            if (systemId.equals(descriptor.getId())) { // found one....
                return; // we don't allow duplicate failure descriptors
            }
        }
        // we didn't find an existing descriptor, make one
        FailureDescriptor descriptor = new FailureDescriptor();
        descriptor.setId(systemId);
        descriptor.setName(name);
        String msg = "The Plugin for Resource Type: " + name + 
                    "[" + systemId + "] is missing or is invalid.";
        descriptor.setSummaryMessage(msg);
        failedDescriptors.add(descriptor);
    }
    
    /**
     * Keyed by name: the first report wins, and later reports with the same name but another
     * system id are ignored.
     */
    public synchronized void notifyMissingResourceGroup(String name, String systemID) { 
        logger.debug("Missing Resource Group | Name: " + name + " System ID: " + systemID);
        FailureDescriptor failureDesc = missingRGDescriptors.get(name);
        if (failureDesc == null) {
            failureDesc = new FailureDescriptor();
            missingRGDescriptors.put(name, failureDesc);
            failureDesc.setId(systemID);
            failureDesc.setName(name);
            failureDesc.addErrorMessage("Plugin is missing.");
        }
    }
    
    /**
     * Creates one entry per group name on first report and appends the messages on every call,
     * including the first.
     */
    public synchronized void notifyUnacceptedResourceGroupDescriptor(ResourceGroupDescriptor descriptor,
            Collection<String> messages) {
        logger.debug("Resource Group Descriptor: " + descriptor + "\nMessages: " + messages);
        FailureDescriptor failureDesc = unacceptedRGDescriptors.get(descriptor.getName());
        if (failureDesc == null) {
            failureDesc = new FailureDescriptor();
            failureDesc.setName(descriptor.getName());
            failureDesc.setId(descriptor.getSystemId());
            unacceptedRGDescriptors.put(descriptor.getName(), failureDesc);
        }
        failureDesc.addErrorMessages(messages);
    }
    
    /**
     * Wraps a single message into a collection and delegates, so both overloads accumulate into
     * the same entry.
     */
    public synchronized void notifyUnacceptedResourceGroupDescriptor(ResourceGroupDescriptor descriptor,
            String message) {
        logger.debug("Resource Group Descriptor: " + descriptor + "\nMessage: " + message);
        Collection<String> messages = new ArrayList<String>();
        messages.add(message);
        notifyUnacceptedResourceGroupDescriptor(descriptor, messages);
    }
    
    /**
     * Turns a licence failure into a RuntimeException so it reaches callers of start(); other
     * runtime exceptions pass through unchanged.
     */
    public synchronized void start() {
        try {
            initializeManager();
        }
        catch (InvalidLicenseException ile) {
            // re-throw as a runtime exception to notify the host
            // application that something is very wrong
            throw new RuntimeException("Failed to load plugins",ile);                    
        }
    }    
    
    /**
     * Only clears the flag; loaded descriptors remain and accessors keep answering until the next
     * start() reloads them.
     */
    public synchronized void stop() {
        if (!isInitialized) return; // the manager hasn't started yet, just return
        isInitialized = false;
    }
    
    /**
     * Fixed service name returned to callers of this PluginManagement service.
     */
    public String getServiceName() {
        return "Plugin Management";
    }
    
    
}
