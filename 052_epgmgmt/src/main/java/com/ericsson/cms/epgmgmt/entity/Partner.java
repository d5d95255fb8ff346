/*
 * Persists a partner in the single PARTNER table shared with any subclasses, which are told apart
 * by the PARTNER_TYPE column, and exposes it to XML through field access. Besides contact fields
 * and flags, a partner owns its tasks and a free-form JSON setting string. The setting lives in
 * two forms, the setting text column and a transient settingMap: setSetting parses the text into
 * the map, and getSetting and addSetting serialize the map back into the text. Whenever the map is
 * non-null it wins, because getSetting overwrites the text from it.
 */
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
 * Partner entity
 */
@Entity
@Table(name = "PARTNER")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "PARTNER_TYPE", discriminatorType = DiscriminatorType.STRING)
@NamedQueries({
        @NamedQuery(name = "Partner.findAll", query = "SELECT p FROM Partner p order by name"),
        @NamedQuery(name = "Partner.byUUID", query = "SELECT p FROM Partner p  WHERE p.uuid = :UUID"),
        @NamedQuery(name = "Partner.byName", query = "SELECT p FROM Partner p WHERE p.name = :NAME"),
})
@XmlSeeAlso({Publisher.class, Provider.class})
@XmlAccessorType(XmlAccessType.FIELD)
public class Partner extends BaseEntity {
    private static Logger logger = LoggerFactory.getLogger(Partner.class);
    private static final long serialVersionUID = 1L;

    // Internal auto generated identification
    @Id
    @GenericGenerator(name = "partnerIdGen",
            strategy = "com.ericsson.cms.epgmgmt.entitymanager.generator.IdCopyingTableGenerator",
            parameters = {@Parameter(name = "table", value = "SEQ_GENERATOR"),
                    @Parameter(name = "primary_key_column", value = "SEQ_NAME"),
                    @Parameter(name = "primary_key_value", value = "PARTNER"),
                    @Parameter(name = "value_column", value = "SEQ_NUMBER"),
                    @Parameter(name = "max_lo", value = "49"),
                    @Parameter(name = "to_id_field", value = "uuid")})
    @GeneratedValue(generator = "partnerIdGen")
    @XmlElement
    private Long id;

    // External identification
    @Column(name = "UUID", nullable = true, unique = true, updatable = false)
    @XmlElement
    private String uuid;

    @Column(name = "NAME", nullable = false, unique = true)
    @XmlElement
    private String name;

    @Column(name = "CONTACT", nullable = true)
    @XmlElement
    private String contact;

    @Column(name = "EMAIL", nullable = true)
    @XmlElement
    private String email;

    // Stored as 0 or 1 by Hibernate's NumericBooleanType; written to XML as active.
    @Column(name = "IS_ACTIVE", nullable = false)
    @Type(type = "org.hibernate.type.NumericBooleanType")
    @XmlElement(name = "active")
    private boolean isActive;

    // Same 0/1 storage; the field is reachable through both isAlert/setAlert and
    // isReceiveWarning/setReceiveWarning, and appears in XML as alert.
    @Column(name = "RECEIVE_WARNING", nullable = true)
    @Type(type = "org.hibernate.type.NumericBooleanType")
    @XmlElement(name = "alert")
    private boolean receiveWarning;

    // Read-only view of the discriminator column: it is filled on load, but values set through
    // setPartnerType are never written, since the concrete entity class decides the stored type.
    @Column(name = "PARTNER_TYPE", insertable = false, updatable = false)
    @Enumerated(EnumType.STRING)
    private PartnerTypeEnum partnerType;

    // Owned by the partner field of Task; lazily loaded, so reading it outside an open persistence
    // context can fail, and removing the partner removes its tasks too.
    @OneToMany(mappedBy = "partner", fetch = FetchType.LAZY, cascade = CascadeType.REMOVE)
    @XmlElementWrapper(name = "tasks")
    @XmlElement(name = "task")
    private Set<Task> tasks;

    @Column(name = "setting", nullable = true)
    @XmlElement(name = "setting")
    private String setting;

    // Parsed form of setting, never stored; null means not parsed yet, or the text is not a JSON
    // object.
    @Transient
    private Map<String, Object> settingMap;

    public Partner() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUuid() {
        return this.uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContact() {
        return this.contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getEmail() {
        return this.email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isActive() {
        return this.isActive;
    }

    public void setActive(boolean isActive) {
        this.isActive = isActive;
    }

    public Set<Task> getTasks() {
        return this.tasks;
    }

    public void setTasks(Set<Task> tasks) {
        this.tasks = tasks;
    }

    public boolean isAlert() {
        return this.receiveWarning;
    }

    public void setAlert(boolean receiveWarning) {
        this.receiveWarning = receiveWarning;
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    // Final, so subclasses cannot change how the type is read.
    public final PartnerTypeEnum getPartnerType() {
        return partnerType;
    }

    public final void setPartnerType(PartnerTypeEnum partnerType) {
        this.partnerType = partnerType;
    }

    // Field access means the persistence provider reads the setting field directly, not this
    // getter, so edits made to settingMap reach the database only after this getter or addSetting
    // has written them back.
    public String getSetting() {
        // if need to parse setting pojo to setting json before get
        parseMapToSettingJson();
        return setting;
    }

    // Parsing runs on every set. If it throws, settingMap is cleared and the failure is only
    // logged at debug.
    public void setSetting(String setting) {
        this.setting = setting;
        parseSettingJsonToMap();
    }

    // parse and update setting json base on the setting pojo
    private void parseMapToSettingJson() {
        // Without a map the text is left as it is; a serialization failure also keeps the previous
        // text and is logged at debug only.
        if (settingMap != null) {
            try {
                ObjectMapper mapper = new ObjectMapper();
                setting = mapper.writeValueAsString(settingMap);
            } catch (Exception e) {
                logger.debug(e.getMessage(), e);
            }
        }
    }

    // parse and update setting pojo base on the setting json
    private void parseSettingJsonToMap() {
        try {
            ObjectMapper mapper = new ObjectMapper();
            JavaType expectType =
                    mapper.getTypeFactory().constructParametricType(Map.class, String.class, Object.class);
            // Expects a JSON object. Anything that does not parse into Map<String, Object> leaves
            // settingMap null.
            settingMap = mapper.readValue(setting, expectType);
        } catch (Exception e) {
            settingMap = null;
            logger.debug(e.getMessage(), e);
        }
    }

    public Map<String, Object> getSettingMap() {
        return this.settingMap;
    }

    // Replaces the map without touching the text; the next getSetting overwrites the text from
    // this map, and passing null makes the next getSettingValue parse the text again.
    public void setSettingMap(Map<String, Object> settingMap) {
        this.settingMap = settingMap;
    }

    // Parses the text first when no map is held yet, so existing keys are kept: setting {"a":1}
    // then addSetting("b", 2) leaves setting holding both a and b. If the text does not parse, a
    // fresh empty map is used and the old text is replaced by one holding only the new key.
    public void addSetting(String key, Object value) {
        if (settingMap == null) {
            this.parseSettingJsonToMap();
        }
        if (settingMap == null) {
            settingMap = new HashMap<String, Object>();
        }

        settingMap.put(key, value);
        // update the setting json by calling getter.
        this.getSetting();
    }

    // Parses setting when no settingMap is held, because loaded entities have none. Map changes
    // not yet written back through getSetting are kept.
    public Object getSettingValue(String key) {
        // get latest setting map from json
        if (settingMap == null) {
            this.parseSettingJsonToMap();
        }
        // Still null means setting is null or not a JSON object, so every key reads as absent.
        if (settingMap == null) {
            return null;
        }
        return settingMap.get(key);
    }

    public boolean isReceiveWarning() {
        return this.receiveWarning;
    }

    public void setReceiveWarning(boolean receiveWarning) {
        this.receiveWarning = receiveWarning;
    }
}
