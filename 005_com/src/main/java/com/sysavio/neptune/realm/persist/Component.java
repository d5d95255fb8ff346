/*
 * JPA entity for a CMS_COMPONENT row: a uniquely named component with a base URL, an optional
 * status id and the time of its last successful synch. The mapping annotations sit on the getters,
 * so the persistence provider reads and writes state through the getter and setter pairs. Ids come
 * from CMS_COMPONENT_SEQ one at a time, and equals and hashCode rely on that id once it is
 * assigned.
 */
package com.sysavio.neptune.realm.persist;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

@Entity
@Table(name = "CMS_COMPONENT", uniqueConstraints = { @UniqueConstraint(columnNames={"NAME"})})

@NamedQueries({
// The queries take :componentid or :name, and the two DELETE queries are JPQL bulk deletes, which
// bypass the persistence context, so already loaded instances are not updated.
@NamedQuery(name="Component.FindById", query="SELECT c FROM Component c WHERE c.id = :componentid"),
@NamedQuery(name="Component.FindByName", query="SELECT c FROM Component c WHERE c.name = :name"),
@NamedQuery(name="Component.FindAll", query="SELECT c FROM Component c"),
@NamedQuery(name="Component.FindAllOrderByName", query="SELECT c FROM Component c ORDER BY c.name"),
@NamedQuery(name="Component.DeleteByName", query="DELETE FROM Component c WHERE c.name = :name"),
@NamedQuery(name="Component.DeleteById", query="DELETE FROM Component c WHERE c.id = :componentid")
})
public class Component implements Serializable {
	private static final long serialVersionUID = 2055626545090372991L;
	// These constants hold Java property names, not column names, e.g. statusId rather than
	// STATUSID.
	public static String ID_FIELD_NAME="id";
	public static String NAME_FIELD_NAME="name";
	public static String STATUS_FIELD_NAME="statusId";
	private Long id;
	private String name;
	private String baseURL;
	private Long statusId;
	private Date lastSuccessfulSynchTimestamp;

	// The no-argument constructor that JPA needs leaves name and baseURL null, yet both columns
	// are non-nullable, so both must be set before persisting.
	public Component() {
		this(null,null);
	}
	public Component(String name, String baseURL) {
		this.name=name;
		this.baseURL=baseURL;
	}
	
	@Id
	@Column(name="COMPONENTID")
	@SequenceGenerator(name="ComponentID Sequence Generator", sequenceName="CMS_COMPONENT_SEQ", allocationSize=1)
	@GeneratedValue(strategy=GenerationType.SEQUENCE, generator="ComponentID Sequence Generator")
	public Long getId() {
		return id;
	}
	
	public void setId(Long id) {
		this.id = id;
	}
	@Column(name="NAME", nullable=false, unique=true)
	@Basic(optional=false)
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	@Column(name="BASEURL", nullable=false, unique=false)
	public String getBaseURL() {
		return baseURL;
	}
	
	public void setBaseURL(String baseURL) {
		this.baseURL = baseURL;
	}
	
	@Column(name="STATUSID", nullable=true, unique=false)	
	public Long getStatusId() {
		return statusId;
	}
	
	public void setStatusId(Long statusId) {
		this.statusId = statusId;
	}
	@Column(name="LAST_SUCCESSFUL_SYNCH", nullable=true, unique=false)	
	public Date getLastSuccessfulSynchTimestamp() {
		return lastSuccessfulSynchTimestamp;
	}
	
	public void setLastSuccessfulSynchTimestamp(Date lastSuccessfulSynchTimestamp) {
		this.lastSuccessfulSynchTimestamp = lastSuccessfulSynchTimestamp;
	}
	
	@Override
	public int hashCode() {
		// An unsaved instance uses the identity hash, so its hash changes once the sequence
		// assigns an id; for example, id 3 gives 3*7+47 = 68.
		if (getId()!=null) 
			return (getId().hashCode()*7)+47 ;
		else 
			return super.hashCode();
	}
	
	@Override
	public boolean equals(Object obj) {
	    if (this == obj)
	        return true;
	    if (!(obj instanceof Component))
	        return false;
	    Component other = (Component)obj;
	    // Two distinct unsaved instances are never equal, even with the same name, because a null
	    // id yields false; only matching non-null ids compare equal.
	    return (getId()!=null) && getId().equals(other.getId());
	}
}
