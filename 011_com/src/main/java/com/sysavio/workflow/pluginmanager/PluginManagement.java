/*
 * A plug-in manager service. It looks up accepted resource-type descriptors by system id and
 * resource-group descriptors by name, and lists the types refused for want of a licence. It also
 * collects FailureDescriptors for groups that were missing or not accepted. Other components
 * report such refusals back to it through the add and notify methods.
 */
package com.sysavio.workflow.pluginmanager;

import com.sysavio.workflow.core.service.Service;
import com.sysavio.workflow.pluginmanager.entities.FailureDescriptor;
import com.sysavio.workflow.pluginmanager.entities.ResourceGroupDescriptor;
import com.sysavio.workflow.pluginmanager.entities.ResourceTypeDescriptor;
import com.sysavio.workflow.resourcemanager.entities.ResourceType;

import java.util.Collection;
import java.util.List;

/**
 * The resource-type and resource-group plug-ins loaded from the plug-in folder, and those that
 * were refused (invalid, not licensed, missing, not accepted by the resource manager).
 */
public interface PluginManagement extends Service
{
	ResourceTypeDescriptor getResourceTypeDescriptor( String systemId );

	List<ResourceTypeDescriptor> getResourceTypeDescriptors();

	ResourceGroupDescriptor getResourceGroupDescriptor( String name );

	List<ResourceGroupDescriptor> getResourceGroupDescriptors();

	ResourceTypeDescriptor getNonLicensedDescriptor( String systemId );

	List<ResourceTypeDescriptor> getNonLicensedDescriptors();

	List<FailureDescriptor> getMissingResourceGroups();

	List<FailureDescriptor> getUnacceptedResourceGroupDescriptors();

	void addMissingResourceTypeDescriptor( ResourceType resourceType );

	void notifyMissingResourceGroup( String name, String systemID );

	/**
	 * These two overloads report a refused group with several reasons at once or with a single
	 * reason.
	 */
	void notifyUnacceptedResourceGroupDescriptor( ResourceGroupDescriptor descriptor, Collection<String> messages );

	void notifyUnacceptedResourceGroupDescriptor( ResourceGroupDescriptor descriptor, String message );
}
