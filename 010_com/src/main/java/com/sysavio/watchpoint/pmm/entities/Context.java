package com.sysavio.watchpoint.pmm.entities;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Context implements java.io.Serializable { // sent with its container over the title topic
    private long platformId;
	private ContainerType containerType;
	private List<ContainerProperty> properties;

	public Context() {
		this.properties = new ArrayList<ContainerProperty>();
	}

	public long getId() {
		return platformId;
	}

	public void setId(long platformId) {
		this.platformId = platformId;
	}

	public ContainerType getContainerType() {
		return containerType;
	}

	public void setContainerType(ContainerType containerType) {
		this.containerType = containerType;
	}

	/**
	 * Always returns null here.
	 */
	public IContainer getContainer() {
		return null;
	}

	/**
	 * Identity is the platform id alone, so two contexts with the same id but different properties
	 * are equal.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (int) (platformId ^ (platformId >>> 32));
		return result;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Context other = (Context) obj;
		if (platformId != other.platformId)
			return false;
		return true;
	}

	public List<ContainerProperty> getProperties() {
		return properties;
	}

	public void setProperties(List<ContainerProperty> properties) {
		this.properties = properties;
	}

	/**
	 * Updates the container property map using the supplied properties. The internal property map
	 * is updated as follows:
	 * - If the property that exists in the map has a match in the supplied properties, then the
	 * 		supplied property value is used to replace the internal property value
	 * - If the property that exists in the map DOESN'T have a match in the supplied properties, then
	 * 		the property is removed from the internal map
	 * - If the property that doesn't exist in the map, then the property is added.
	 * 
	 * @param properties contains the properties to update the internal container map with
	 */
	public void updateProperties(List<ContainerProperty> properties) {
		// A null or empty list removes every existing property.
		if (properties == null || properties.isEmpty()) {
			this.properties.clear();
			return;
		}
		// go through the current map and see which ones don't have a match
		// in the supplied map, remove those from the internal map
		for (Iterator<ContainerProperty> i = this.properties.iterator(); i.hasNext();) {
			ContainerProperty property = i.next();
			if (get(property.getName(), properties) == null) {
				i.remove();
			}
		}
		for (ContainerProperty property : properties) {
			addProperty(property.getName(), property.getValue());
		}
	}

	/**
	 * Returns the property in the list which has a name that matches exactly the name supplied
	 * @param name to match
	 * @param properties containing potential matching properties
	 * @return property that matches the supplied name or null if not found
	 */
	private ContainerProperty get(String name, List<ContainerProperty> properties) {
		for (ContainerProperty property : properties) {
			if (property.getName().equals(name)) {
				return property;
			}
		}
		return null;
	}

	/**
	 * Adds or updates the container properties using the supplied name and value. If the property 
	 * is new, create and add it to the internal container property map. If the property exists,
	 * sets the property value to the supplied value.
	 * 
	 * @param name identifies the name of the property to add or update
	 * @param value identifies the new value of the property
	 */
	public void addProperty(String name, String value) {
		// property name cannot be null or empty
		if (name == null || name.isEmpty()) {
			return;
		}
		// if the property exists, then simply update the value.  Otherwise create and add to the map
		ContainerProperty existingProperty = propertyExists(name);
		if (existingProperty != null) {
			// Keeps the existing object and its stored name casing, changing only the value.
			existingProperty.setValue(value);
		} else {
			properties.add(new ContainerProperty(name, value, this));
		}
	}

	/**
	 * Removes the property that matches case insensitively the supplied property name
	 * @param propertyName to remove from the container map
	 */
	public void removeProperty(String propertyName) {
		ContainerProperty existingProperty = propertyExists(propertyName);
		if (existingProperty != null) {
			properties.remove(existingProperty);
		}
	}

	/**
	 * Finds an existing property that matches case insensitively the property name supplied.
	 * @param propertyName to match in the context property list
	 * @return property that matches case insensitively, or null if no match
	 */
	public ContainerProperty propertyExists(String propertyName) {
		for (ContainerProperty property : properties) {
			if (property.getName().equalsIgnoreCase(propertyName)) {
				return property;
			}
		}
		return null;
	}
}
