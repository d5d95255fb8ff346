package com.ericsson.cms.epgmgmt.entity;

import com.ericsson.cms.epgmgmt.entity.enumeration.PartnerTypeEnum;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorType;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlSeeAlso;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Type;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class Partner.
 */
@Entity
@Table(name = "PARTNER")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "PARTNER_TYPE", discriminatorType = DiscriminatorType.STRING)
@NamedQueries( { @NamedQuery(name = "Partner.findAll", query = "SELECT p FROM Partner p order by name"),
				@NamedQuery(name = "Partner.byUUID", query = "SELECT p FROM Partner p  WHERE p.uuid = :UUID"),
				@NamedQuery(name = "Partner.byName", query = "SELECT p FROM Partner p WHERE p.name = :NAME")})
@XmlSeeAlso({Publisher.class, Provider.class})
@XmlAccessorType(XmlAccessType.FIELD)
public class Partner extends BaseEntity{	
	/** The logger. */
	private static Logger logger = LoggerFactory.getLogger(Partner.class);
	
	private static final long serialVersionUID = 1L;
	
	/** The partner id. */
	@Id
	@GenericGenerator(name = "partnerIdGen", strategy = "com.ericsson.cms.epgmgmt.entitymanager.generator.IdCopyingTableGenerator",
			parameters = { @Parameter(name = "table_name", value = "SEQ_GENERATOR"),
	               		   @Parameter(name = "segment_column_name", value = "SEQ_NAME"),
	               		   @Parameter(name = "sequence_name", value = "PARTNER"),
	               		   @Parameter(name = "value_column_name", value = "SEQ_NUMBER"),
	               		   @Parameter(name = "increment_size", value = "49"),
	               		   @Parameter(name = "to_id_field", value = "uuid")} )
	@GeneratedValue(generator="partnerIdGen")
	@XmlElement
	private Long id;
	
	/** The uuid. */
	@Column(name="UUID", nullable=true, unique = true, updatable = false)
	@XmlElement	
	private String uuid;
	
	/** The name. */
	@Column(name="NAME", nullable=false, unique = true)
	@XmlElement
	private String name;
	
	/** The contact. */
	@Column(name="CONTACT", nullable=true)
	@XmlElement
	private String contact;
	
	/** The email. */
	@Column(name="EMAIL", nullable=true)
	@XmlElement
	private String email;
	
    /** The is active. */
    @Column(name="IS_ACTIVE", nullable=false)
  	@Type(type = "org.hibernate.type.NumericBooleanType")
	@XmlElement(name="active")
    private boolean isActive;
    
    // Stored as 0 or 1 through NumericBooleanType. Both isAlert and isReceiveWarning read it, and
    // it is exported to XML as "alert".
    @Column(name="RECEIVE_WARNING", nullable=true)
    @Type(type = "org.hibernate.type.NumericBooleanType")
    @XmlElement(name = "alert")
    private boolean receiveWarning;
    
    // This is the discriminator column, written by Hibernate from the entity's class. Because
    // insertable and updatable are false, setPartnerType changes only the in-memory value.
    @Column(name = "PARTNER_TYPE", insertable = false, updatable = false)
    @Enumerated(EnumType.STRING)
    private PartnerTypeEnum partnerType;
    
    /** The tasks. */  
    @OneToMany(mappedBy = "partner", fetch = FetchType.LAZY, cascade = CascadeType.REMOVE)
    @XmlElementWrapper(name = "tasks")
    @XmlElement(name = "task")
    private Set<Task> tasks;
    
    // JSON form of settingMap, and the only form persisted. With field access Hibernate loads it
    // directly rather than through setSetting. settingMap therefore stays null after loading until
    // setSetting, addSetting or getSettingValue parses it.
    @Column(name = "setting", nullable = true)
    @XmlElement(name = "setting")  
    private String setting;
    
    // Not persisted. When non-null it takes precedence, because getSetting rewrites the string
    // from it.
    @Transient
    private Map<String, Object> settingMap;
    
	/**
	 * Gets the partner id.
	 * 
	 * @return the partner id
	 */
	public Long getId() {
		return id;
	}
	/**
	 * Sets the partner id.
	 * 
	 * @param id the new partner id
	 */
	public void setId(Long id) {
		this.id = id;
	}
	/**
	 * Gets the uuid.
	 * 
	 * @return the uuid
	 */
	public String getUuid() {
		return uuid;
	}
	/**
	 * Sets the uuid.
	 * 
	 * @param uuid the new uuid
	 */
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	/**
	 * Gets the name.
	 * 
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	/**
	 * Sets the name.
	 * 
	 * @param name the new name
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * Gets the contact.
	 * 
	 * @return the contact
	 */
	public String getContact() {
		return contact;
	}
	/**
	 * Sets the contact.
	 * 
	 * @param contact the new contact
	 */
	public void setContact(String contact) {
		this.contact = contact;
	}
	/**
	 * Gets the email.
	 * 
	 * @return the email
	 */
	public String getEmail() {
		return email;
	}
	/**
	 * Sets the email.
	 * 
	 * @param email the new email
	 */
	public void setEmail(String email) {
		this.email = email;
	}
	
	/**
	 * Checks if is active.
	 * 
	 * @return true, if is active
	 */
	public boolean isActive() {
		return isActive;
	}
	
	/**
	 * Sets the active.
	 * 
	 * @param isActive the new active
	 */
	public void setActive(boolean isActive) {
		this.isActive = isActive;
	}
	
	/**
	 * Gets the tasks.
	 * 
	 * @return the tasks
	 */
	public Set<Task> getTasks() {
		return tasks;
	}
	
	/**
	 * Sets the tasks.
	 * 
	 * @param tasks the new tasks
	 */
	public void setTasks(Set<Task> tasks) {
		this.tasks = tasks;
	}
	/**
	 * Checks if is alert.
	 * 
	 * @return true, if is alert
	 */
	public boolean isAlert() {
		return receiveWarning;
	}
	/**
	 * Sets the alert.
	 * 
	 * @param receiveWarning the new alert
	 */
	public void setAlert(boolean receiveWarning) {
		this.receiveWarning = receiveWarning;
	}
	
    /**
     * Gets the partner type.
     * 
     * @return the partner type
     */
    public PartnerTypeEnum getPartnerType() {
        return partnerType;
    }
    
	/**
	 * Sets the Partner Type.
	 * 
	 * @param partnerType the partner enum
	 */
    public void setPartnerType(PartnerTypeEnum partnerType) {
        this.partnerType = partnerType;
    }
    
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
	/**
	 * Gets the setting.
	 * 
	 * @return the setting
	 */
	public String getSetting() {
		// Refreshes the string from settingMap first, so the returned JSON includes map changes
		// made since the last call.
		parseMapToSettingJson();		
		return setting;
	}
	
	/**
	 * Sets the setting.
	 * 
	 * @param setting the new setting
	 */
	public void setSetting(String setting) {
		this.setting = setting;
		// Keeps the map in step with the new string. A null or unparsable string clears settingMap.
		parseSettingJsonToMap();
	}	
	
	/**
	 * Parses the map to setting json.
	 */
	private void parseMapToSettingJson() {
		// With no map, the stored string is left untouched.
		if(settingMap == null) return;
		
		try {
			ObjectMapper mapper = new ObjectMapper();
			setting = mapper.writeValueAsString(settingMap);
		}catch (Exception e) {
            // Failures are only logged at debug level, and setting keeps its previous value.
            logger.debug(e.getMessage(), e);
		}
	}
	
	/**
	 * Parses the setting json to map.
	 */
	private void parseSettingJsonToMap() {
		try {
			ObjectMapper mapper = new ObjectMapper();		
			JavaType expectType = mapper.getTypeFactory().constructParametricType(Map.class, String.class, Object.class);
			settingMap = mapper.readValue(setting, expectType);
		} catch (Exception e) {
            // On failure settingMap is cleared.
            settingMap = null;
            logger.debug(e.getMessage(), e);
		} 
	}
	
	/**
	 * Gets the setting map.
	 * 
	 * @return the setting map
	 */
	public Map<String, Object> getSettingMap() {
		return settingMap;
	}
	
	/**
	 * Sets the setting map.
	 * 
	 * @param settingMap the setting map
	 */
	public void setSettingMap(Map<String, Object> settingMap) {
		this.settingMap = settingMap;
	}
	
	 /**
 	 * Adds the setting.
 	 * 
 	 * @param key the key
 	 * @param value the value
 	 */
 	public void addSetting(String key, Object value) {
		
		if( settingMap == null ) {
			parseSettingJsonToMap();
		}
		if( settingMap == null ) {
			settingMap = new HashMap<String, Object>();
		}
		
	    settingMap.put(key, value);
	    // settingMap is transient, so this call is what copies the new entry into the persisted
	    // string.
	    getSetting();
	}
	
	/**
	 * Gets the setting value.
	 * 
	 * @param key the key
	 * @return the setting value
	 */
	public Object getSettingValue(String key) {
		// Parses from the string only when no map is held, so map changes made through
		// getSettingMap or setSettingMap are kept. Values parsed from the string come back as
		// Jackson reads JSON: a stored long 5 yields an Integer 5.
		if( settingMap == null ) parseSettingJsonToMap();
		
		// Null when no parse has succeeded and no map was set.
		if( settingMap == null ) {
            return null;
        }
		
		return settingMap.get(key);
	}
	public boolean isReceiveWarning() {
		return receiveWarning;
	}
	public void setReceiveWarning(boolean receiveWarning) {
		this.receiveWarning = receiveWarning;
	}
}
