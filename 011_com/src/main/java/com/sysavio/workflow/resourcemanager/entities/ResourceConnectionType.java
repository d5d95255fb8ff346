package com.sysavio.workflow.resourcemanager.entities;

/**
 * How a resource is reached: its connection string is a URL, an "ip:port" pair or an e-mail
 * address.
 */
public enum ResourceConnectionType
{
	URL( "URL" ),
	IP_PORT( "IP:Port" ),
	EMAIL( "Email" );

	private final String displayName;

	private ResourceConnectionType( String displayName )
	{
		this.displayName = displayName;
	}

	public String getDisplayName()
	{
		return displayName;
	}

	/**
	 * @return the type with this display name or constant name, or null
	 */
	public static ResourceConnectionType getByDisplayName( String name )
	{
		for( ResourceConnectionType type : values() )
		{
			if( type.displayName.equalsIgnoreCase( name ) || type.name().equalsIgnoreCase( name ) )
			{
				return type;
			}
		}
		return null;
	}

	@Override
	public String toString()
	{
		return displayName;
	}
}
