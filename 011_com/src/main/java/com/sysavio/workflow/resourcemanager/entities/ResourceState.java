package com.sysavio.workflow.resourcemanager.entities;

/**
 * Administration and operational states of a resource. The id is what the database stores.
 */
public enum ResourceState
{
	ONLINE( 1, "Online", false ),
	OFFLINE( 2, "Offline", false ),
	INITIALIZING( 3, "Initializing", false ),
	ERROR( 4, "Error", true ),
	HEARTBEAT_ERROR( 5, "Heartbeat Error", true ),
	INITIALIZATION_ERROR( 6, "Initialization Error", true ),
	INVALID( 7, "Invalid", false ),
	INACTIVE( 8, "Inactive", false );

	private final int id;
	private final String stateName;
	private final boolean error;

	private ResourceState( int id, String stateName, boolean error )
	{
		this.id = id;
		this.stateName = stateName;
		this.error = error;
	}

	public int getId()
	{
		return id;
	}

	public String getStateName()
	{
		return stateName;
	}

	/**
	 * @return true for the states that report a failure of the resource
	 */
	public boolean isError()
	{
		return error;
	}

	/**
	 * @return the state with this id; null for a null or unknown id
	 */
	public static ResourceState getById( Integer id )
	{
		if( id != null )
		{
			for( ResourceState state : values() )
			{
				if( state.id == id.intValue() )
				{
					return state;
				}
			}
		}
		return null;
	}
}
