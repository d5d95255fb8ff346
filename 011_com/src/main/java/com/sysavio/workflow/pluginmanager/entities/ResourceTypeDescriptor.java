/*
 * Describes one resource type from a plug-in: its identity and origin, creation date and summary,
 * management settings, an optional adaptor, its messages keyed by uid, and its plug-in's class
 * loader. compareTo orders descriptors by creation date, with undated ones last. clone deep-copies
 * the nested descriptors and messages but shares the class loader.
 */
package com.sysavio.workflow.pluginmanager.entities;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A resource type as declared by the "resourcetype" extension of a plug-in. Descriptors sort by
 * creation date (oldest first), so that a licence for fewer types keeps the oldest ones.
 */
public class ResourceTypeDescriptor implements Cloneable, Comparable<ResourceTypeDescriptor>
{
	private String pluginId;
	private String extensionId;
	private String systemId;
	private String name;
	private Date createDate;
	private String summaryMessage;
	/**
	 * Starts as an empty descriptor, so it is non-null unless setManagement(null) is called; clone
	 * handles both cases.
	 */
	private ManagementDescriptor management = new ManagementDescriptor();
	private AdaptorDescriptor adaptor;
	/**
	 * Insertion order is kept, so messages are listed in the order they were added.
	 */
	private Map<String, MessageDescriptor> messages = new LinkedHashMap<String, MessageDescriptor>();
	private transient ClassLoader classLoader;

	public String getPluginId()
	{
		return pluginId;
	}

	public void setPluginId( String pluginId )
	{
		this.pluginId = pluginId;
	}

	public String getExtensionId()
	{
		return extensionId;
	}

	public void setExtensionId( String extensionId )
	{
		this.extensionId = extensionId;
	}

	public String getSystemId()
	{
		return systemId;
	}

	public void setSystemId( String systemId )
	{
		this.systemId = systemId;
	}

	public String getName()
	{
		return name;
	}

	public void setName( String name )
	{
		this.name = name;
	}

	public Date getCreateDate()
	{
		return createDate;
	}

	public void setCreateDate( Date createDate )
	{
		this.createDate = createDate;
	}

	public String getSummaryMessage()
	{
		return summaryMessage;
	}

	public void setSummaryMessage( String summaryMessage )
	{
		this.summaryMessage = summaryMessage;
	}

	public ManagementDescriptor getManagement()
	{
		return management;
	}

	public void setManagement( ManagementDescriptor management )
	{
		this.management = management;
	}

	/** @return the adaptor, or null when the type declares none */
	public AdaptorDescriptor getAdaptor()
	{
		return adaptor;
	}

	public void setAdaptor( AdaptorDescriptor adaptor )
	{
		this.adaptor = adaptor;
	}

	/** @return the messages of the type by uid */
	public Map<String, MessageDescriptor> getMessages()
	{
		return messages;
	}

	public void addMessage( MessageDescriptor message )
	{
		// A second message with the same uid replaces the first but keeps its place in the order.
		// A null message throws NullPointerException.
		messages.put( message.getUID(), message );
	}

	/** @return the class loader of the declaring plug-in */
	public ClassLoader getClassLoader()
	{
		return classLoader;
	}

	public void setClassLoader( ClassLoader classLoader )
	{
		this.classLoader = classLoader;
	}

	public int compareTo( ResourceTypeDescriptor other )
	{
		// Undated descriptors sort after dated ones. This undated and other dated gives 1; this
		// dated and other undated gives -1; both undated gives 0. Two dates compare
		// chronologically.
		if( createDate == null || other.createDate == null )
		{
			return ( createDate == null ) ? ( ( other.createDate == null ) ? 0 : 1 ) : -1;
		}
		return createDate.compareTo( other.createDate );
	}

	@Override
	public Object clone()
	{
		try
		{
			ResourceTypeDescriptor clone = ( ResourceTypeDescriptor ) super.clone();
			clone.management = ( management != null ) ? ( ManagementDescriptor ) management.clone() : null;
			clone.adaptor = ( adaptor != null ) ? ( AdaptorDescriptor ) adaptor.clone() : null;
			// Builds a new map with each message cloned, so editing a message of the copy leaves
			// the original untouched.
			clone.messages = new LinkedHashMap<String, MessageDescriptor>();
			for( Map.Entry<String, MessageDescriptor> e : messages.entrySet() )
			{
				clone.messages.put( e.getKey(), ( MessageDescriptor ) e.getValue().clone() );
			}
			return clone;
		}
		catch( CloneNotSupportedException e )
		{
			return null;
		}
	}

	@Override
	public String toString()
	{
		return systemId + " - " + name + " (plug-in " + pluginId + ")";
	}
}
