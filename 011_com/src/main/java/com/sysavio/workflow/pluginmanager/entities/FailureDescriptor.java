/*
 * A bean recording one refused plug-in extension: the plug-in and extension, the resource type's
 * id and name, when it happened, a summary and a list of detailed error messages. Only the message
 * list has rules of its own.
 */
package com.sysavio.workflow.pluginmanager.entities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Why a resource-type or resource-group plug-in extension was not accepted.
 */
public class FailureDescriptor implements Cloneable
{
	private String pluginId;
	private String extensionId;
	private String id;
	private String name;
	private Date createDate;
	private String summaryMessage;
	/**
	 * Starts empty and never becomes null, because setErrorMessages swaps null for a new list, so
	 * the add methods can always append.
	 */
	private List<String> errorMessages = new ArrayList<String>();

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

	/** @return the system id of the resource type */
	public String getId()
	{
		return id;
	}

	public void setId( String id )
	{
		this.id = id;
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

	public List<String> getErrorMessages()
	{
		return errorMessages;
	}

	public void setErrorMessages( List<String> errorMessages )
	{
		// A non-null list is kept as given, not copied, so later changes made by the caller show
		// up here.
		this.errorMessages = ( errorMessages != null ) ? errorMessages : new ArrayList<String>();
	}

	public void addErrorMessage( String message )
	{
		errorMessages.add( message );
	}

	public void addErrorMessages( Collection<String> messages )
	{
		// Passing a null collection throws NullPointerException from addAll.
		errorMessages.addAll( messages );
	}

	@Override
	public Object clone()
	{
		try
		{
			FailureDescriptor clone = ( FailureDescriptor ) super.clone();
			// The message list is copied, so appending to the clone leaves the original alone. The
			// other fields, including the Date, are shared.
			clone.errorMessages = new ArrayList<String>( errorMessages );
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
		return "[" + pluginId + "/" + extensionId + "] " + id + " " + name + ": " + summaryMessage + " " + errorMessages;
	}
}
