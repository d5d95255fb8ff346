/*
 * Declares the local EJB contract for creating, updating, listing, searching, fetching and
 * deleting Component records by numeric id or by name, along with the status values a component
 * can have.
 */
package com.ericsson.neptune.componentmgr.service;

import com.sysavio.neptune.realm.persist.Component;
import com.sysavio.neptune.realm.persist.SearchMetadata;
import com.sysavio.neptune.realm.persist.SearchResult;
import com.sysavio.neptune.validation.ValidationException;

import java.util.List;

import javax.ejb.Local;

@Local
public interface IComponentManager
{
	public enum ComponentStatusType
	{
        STARTING,
        ACTIVE,
        STOPPING,
        STOPPED,
        INACTIVE;

        public String value()
        {
            return name();
        }

        public static ComponentStatusType fromValue( String v )
        {
            // Only exact constant names match; any other text throws IllegalArgumentException.
            return valueOf( v );
        }
        
        /**
         * The id is the declaration position, from STARTING 0 to INACTIVE 4, so reordering or
         * inserting constants changes every id.
         */
        public Long id() {
            return (long)ordinal();
        }
    }
	
	public Component create (Component component)  throws ValidationException;
	public Component update (Component component) throws ValidationException;
	public List<Component> getComponents();
	public SearchResult<Component> getComponents(SearchMetadata searchatt);
	public Component getComponent(Long id);
	public Component getComponent(String name);
	public void deleteComponent(String name);
	public void deleteComponent(Long id);

}
