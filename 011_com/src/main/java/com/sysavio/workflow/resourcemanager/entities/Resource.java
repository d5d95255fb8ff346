/*
 * Holds one resource's connection settings, states, groups and users, and defines its identity by
 * id. Each state is kept twice, as a ResourceState and as its Integer id, and every state setter
 * updates both. Groups are kept twice as well: a set for membership checks and a list that keeps
 * the order they were added in. Once an id is assigned, equality and hash code depend only on it;
 * while the id is -1, they fall back to object identity.
 */
package com.sysavio.workflow.resourcemanager.entities;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Defines a resource object.
 */

public class Resource implements ResourceEntity
{
	private static final long serialVersionUID = 4223466334114869896L;

	/**
	 * -1 marks an unassigned id. Both equals and hashCode switch to object identity while it
	 * holds.
	 */
	private long id = -1;
	private String name;
	private String connectionString;
	private int maxConcurrentUsers = 0;
	private String heartbeatConnectionString;
	private Long heartbeatFrequency = null;
	private ResourceState administrationState = ResourceState.ONLINE;
	private ResourceState operationalState = ResourceState.OFFLINE;

	/**
	 * These start from the same states as the two fields above, so the id getters agree with the
	 * state getters before any setter runs.
	 */
	private Integer administrationStateId = new Integer(ResourceState.ONLINE.getId());
	private Integer operationalStateId = new Integer(ResourceState.OFFLINE.getId());

	private ResourceType resourceType;

	private boolean active = true;
	private Set<ResourceGroup> resourceGroups = new HashSet<ResourceGroup>();

	// Resource groups in the order they were added.
	private List<ResourceGroup> orderedListOfResGroups = new ArrayList<ResourceGroup>();

	private String userName = null;
	private String functionalType;

	private Date createDate;
	private boolean ignoreTimeout = false;

	private Set<ResourceUser> users;

/**
 * The users set is created up front so that addUser works on a new resource.
 */
public Resource()
   {
   	this.users = new HashSet<ResourceUser>();
   }
  /**
   * Created a resource with the specified resource identifier.
   *
   * @param resourceId Identifier of the resource.
   */
public Resource( long resourceId )
   {
   	this();
   	id = resourceId;
   }

/**
 * Copies the settings and states through their setters, so the id fields are recomputed. Users are
 * not copied: the this(res.id) chain leaves an empty set.
 */
public Resource( Resource res )
   {
   	this( res.id );
   	name = res.name;
   	setActive( res.active );
   	setCreateDate(res.createDate);
   	setAdministrationState( res.administrationState );
   	setOperationalState( res.operationalState );
   	setConnectionString( res.connectionString );
   	setMaxConcurrentUsers( res.maxConcurrentUsers );
   	setFunctionalType( res.functionalType );
   	setHeartbeatConnectionString( res.heartbeatConnectionString );
   	setHeartbeatFrequency( res.heartbeatFrequency );
   	setUserName( res.userName );
   	setResourceType( res.resourceType );

   	// Each group is replaced by a new ResourceGroup that carries only the source's id, so the copy
   	// shares no group objects. The groups are added in the source set's iteration order, not in
   	// its ordered list's order.
   	for( ResourceGroup resGrp : res.getResourceGroups() )
   		{
   			this.addResourceGroup( new ResourceGroup( resGrp.getId() ) );
   		}
   }

public boolean getActive()
   {
   	return this.active;
   }

public void setActive( boolean active )
   {
   	this.active = active;
   }

public ResourceState getAdministrationState()
   {
   	return this.administrationState;
   }

public void setAdministrationState( ResourceState administrationState )
   {
   	this.administrationState = administrationState;
   	// A null state also clears the id, so both fields stay null together.
   	this.administrationStateId = ( ( administrationState != null ) ? new Integer( administrationState.getId() ) : null );
   }

Integer getAdministrationStateId()
   {
   	return this.administrationStateId;
   }

/**
 * Turns the stored id back into a state through ResourceState.getById. The state setter then
 * recomputes the id from the returned state.
 */
void setAdministrationStateId( Integer administrationStatusId )
   {
   	this.setAdministrationState( ResourceState.getById( administrationStatusId ) );
   }

public String getConnectionString()
   {
   	return this.connectionString;
   }

public void setConnectionString( String connectionString )
   {
   	this.connectionString = connectionString;
   }

public String getFunctionalType()
   {
   	return this.functionalType;
   }

public void setFunctionalType( String functionalType )
   {
   	this.functionalType = functionalType;
   }

public String getHeartbeatConnectionString()
   {
   	return this.heartbeatConnectionString;
   }

public void setHeartbeatConnectionString( String heartbeatConnectionString )
   {
   	this.heartbeatConnectionString = heartbeatConnectionString;
   }

public Long getHeartbeatFrequency()
   {
   	return this.heartbeatFrequency;
   }

public void setHeartbeatFrequency( Long heartbeatFrequency )
   {
   	this.heartbeatFrequency = heartbeatFrequency;
   }

public long getId()
   {
   	return this.id;
   }

void setId( long id )
   {
   	this.id = id;
   }

public int getMaxConcurrentUsers()
   {
   	return this.maxConcurrentUsers;
   }

public void setMaxConcurrentUsers( int maxConcurrentUsers )
   {
   	this.maxConcurrentUsers = maxConcurrentUsers;
   }

public String getName()
   {
   	return this.name;
   }

public void setName( String name )
   {
   	this.name = name;
   }

public String getUserName()
   {
   	return this.userName;
   }

public void setUserName( String userName )
   {
   	this.userName = userName;
   }

public Date getCreateDate()
   {
   	return this.createDate;
   }

public void setCreateDate( Date createDate )
   {
   	this.createDate = createDate;
   }

public ResourceState getOperationalState()
   {
   	return this.operationalState;
   }

public void setOperationalState( ResourceState operationalState )
   {
   	this.operationalState = operationalState;
   	this.operationalStateId = ( ( operationalState != null ) ? new Integer( operationalState.getId() ) : null );
   }

Integer getOperationalStateId()
   {
   	return this.operationalStateId;
   }

void setOperationalStateId( Integer operationalStateId )
   {
   	this.setOperationalState( ResourceState.getById( operationalStateId ) );
   }

public boolean getIgnoreTimeout()
   {
   	return this.ignoreTimeout;
   }

public void setIgnoreTimeout( boolean ignoreTimeout )
   {
   	this.ignoreTimeout = ignoreTimeout;
   }

   /** @return Resource type for this resource. */
public ResourceType getResourceType()
   {
   	return resourceType;
   }

   /**
    * Associates a resource type with the resource.
    *
    * @param resourceType
    */
public void setResourceType( ResourceType resourceType )
   {
   	this.resourceType = resourceType;
   }

public Set<ResourceGroup> getResourceGroups()
   {
   	return resourceGroups;
   }

/**
 * Keeps the given set as is and rebuilds the ordered list from that set's iteration order, so the
 * earlier insertion order is lost. A null argument throws NullPointerException when the list is
 * built, after the set field has already been replaced.
 */
public void setResourceGroups( Set<ResourceGroup> groupsX )
   {
   	this.resourceGroups = groupsX;

		this.orderedListOfResGroups = new ArrayList<ResourceGroup>( groupsX );
   }


/**
 * A convenience method that removes all the resource groups from the resource.
 */
   public void removeAllResourceGroups() {
   	this.resourceGroups.clear();
   	this.orderedListOfResGroups.clear();
   }

   /**
    * Null is ignored, and so is a group the set already contains. This keeps the list free of any
    * entry the set would reject.
    */
   public void addResourceGroup( ResourceGroup group )
   {
   	if ( group != null && !resourceGroups.contains( group ) )
   		{
   			resourceGroups.add( group );
   			orderedListOfResGroups.add( group );
   		}
   }

   public void removeResourceGroup( ResourceGroup group )
   {
   	resourceGroups.remove( group );
   	// List.remove drops only the first matching entry. This matches the set, because
   	// addResourceGroup never lets a duplicate into the list.
   	orderedListOfResGroups.remove( group );
   }

/**
 * Return a list where the resource groups are stored in inserted order.
 * @return orderedListOfResGroups a list where the resource groups are stored in inserted order.
 */
   public List<ResourceGroup> getOrderedListOfResGroups()
   {
   	return orderedListOfResGroups;
   }

	/**
	 * Replaces only the list and leaves the set untouched, so afterwards the two can hold
	 * different groups.
	 */
	public void setOrderedListOfResGroups( List<ResourceGroup> orderedListOfResGroups )
   {
		this.orderedListOfResGroups = orderedListOfResGroups;
   }

   public Set<ResourceUser> getUsers()
   {
   	return this.users;
   }

   public void setUsers( Set<ResourceUser> userList )
   {
   	this.users = userList;
   }

   public void addUser( ResourceUser user )
   {
   	// Unlike getUserCount, this has no null check. If setUsers stored null, this call throws.
   	this.users.add(user);
   }

   public void removeUser( ResourceUser user )
   {
   	this.users.remove(user);
   }

   public int getUserCount()
   {
   	return (this.users != null) ? this.users.size() : 0;
   }

private static final int HASHCODE_MULTIPLICATION_FACTOR = 7;
private static final int HASHCODE_ADDITION_FACTOR = 458;

   @Override
		public boolean equals( Object obj )
		{
			boolean isEqual = false;
			if ( obj instanceof Resource )
				{
					Resource resObj = ( Resource ) obj;
					// Example: two separate Resource objects with id 5 are equal. A Resource with
					// id -1 equals only itself, even when compared with another -1 resource.
					if ( resObj.getId() == -1 || this.getId() == -1 )
						{
							isEqual = super.equals( obj );
						}
					else
						{
							isEqual = ( resObj.getId() == this.getId() );
						}
				}
			return isEqual;
		}

   @Override
		public int hashCode()
		{
			// Example: id 5 gives 5 * 7 + 458 = 493, and Long.hashCode of 493 is 493. Changing the
			// id with setId while the resource sits in a hash-based collection changes its bucket.
			long hash = ( this.id * HASHCODE_MULTIPLICATION_FACTOR + HASHCODE_ADDITION_FACTOR );
			int hashCode = ( new Long( hash ) ).hashCode();
			if ( this.id == -1 )
				{
					hashCode = super.hashCode();
				}
			return( hashCode );
		}

   @Override
 public Object clone()
   {
   	Resource clone = null;

   	try
   		{
   			// If super.clone throws CloneNotSupportedException, the exception is swallowed and
   			// null is returned.
   			clone = ( Resource ) super.clone();
   			if( resourceType != null )
   				{
						// The resource type and each user are cloned one by one. The group
						// collections are new, but they hold the same ResourceGroup objects as the
						// original.
						clone.resourceType = ( ResourceType ) this.resourceType.clone();
   				}
   			if( this.resourceGroups != null )
   				{
   					clone.resourceGroups = new HashSet<ResourceGroup>( this.resourceGroups );
   				}
				if( this.orderedListOfResGroups != null )
					{
						clone.orderedListOfResGroups = new ArrayList<ResourceGroup>( this.orderedListOfResGroups );
					}
				if( this.users != null )
					{
						// A fresh set is needed, because the shallow copy from super.clone still
						// points at this resource's users set.
						clone.users = new HashSet<ResourceUser>();
						ResourceUser userClone;
						for( ResourceUser user : this.users )
						{
							userClone = ( ResourceUser ) user.clone();
							clone.addUser( userClone );
						}
					}
   		}
   	catch( CloneNotSupportedException ex )
   		{
   		}
   	return clone;
   }

   @Override
 public String toString()
   {
   	// Example: id 5 and name "alpha" give "[5] alpha". An unassigned, unnamed resource gives "[-1]
   	// null".
   	return "[" + this.id + "] " + this.name;
   }

}
