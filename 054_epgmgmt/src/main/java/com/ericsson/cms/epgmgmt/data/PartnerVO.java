/*
 * XML view of a `Partner`, filled by copying entity fields in the constructors. The uuid is
 * exposed as `id` and the numeric id is kept out of the XML. The second constructor adds a self
 * href and one task entry per partner task, each linked under the partner's "tasks" path. For
 * non-provider partners the setting is emitted with the provider data-expiry key removed.
 */
package com.ericsson.cms.epgmgmt.data;

import com.ericsson.cms.epgmgmt.entity.Partner;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.entity.enumeration.PartnerSettingEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.PartnerTypeEnum;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@XmlAccessorType
@XmlRootElement(name = "partner")
public class PartnerVO {
    private long id;
    private String uuid;
    private String name;
    private String contact;
    private String email;
    private boolean isActive;
    private boolean receiveWarning;
    private PartnerTypeEnum partnerType;
    private List<TaskVO> tasks;
    private String href;
    private String setting;

    public PartnerVO() {
    }

    public PartnerVO(Partner partner) {
        this.id = partner.getId();
        this.uuid = partner.getUuid();
        this.name = partner.getName();
        this.contact = partner.getContact();
        this.email = partner.getEmail();
        this.isActive = partner.isActive();
        this.receiveWarning = partner.isAlert();
        this.partnerType = partner.getPartnerType();
        // Providers keep their setting string as is. For other types, the `ProviderExpiredDataDay`
        // key is removed from the partner's setting map and the map is written back to the passed
        // `Partner`. The setting string is then read again, so the caller's entity is changed too.
        if (partnerType == PartnerTypeEnum.Provider) {
            setting = partner.getSetting();
        } else {
            partner.setSetting(partner.getSetting());
            Map<String, Object> settingMap = partner.getSettingMap();
            if (settingMap != null) {
                settingMap.remove(PartnerSettingEnum.ProviderExpiredDataDay
                        .toString());
                partner.setSettingMap(settingMap);
            }
            setting = partner.getSetting();
        }
    }

    /**
     * Example: a `partnerUrl` of "/partners/p1" gives href "/partners/p1", task base
     * "/partners/p1/tasks", and task "t9" gets "/partners/p1/tasks/t9". When the partner's task
     * list is null, `tasks` stays null and no task elements are written.
     */
    public PartnerVO(Partner partner, String partnerUrl) {
        this(partner);
        href = partnerUrl;
        if (partner.getTasks() != null) {
            tasks = new ArrayList<TaskVO>();
            String taskUrl = partnerUrl.endsWith("/") ? partnerUrl + "tasks"
                    : partnerUrl + "/tasks";
            for (Task t : partner.getTasks()) {
                TaskVO tr = new TaskVO(t, taskUrl.endsWith("/") ? taskUrl
                        + t.getUuid() : taskUrl + "/" + t.getUuid());
                tasks.add(tr);
            }
        }
    }

    @XmlAttribute
    public String getHref() {
        return href;
    }

    @XmlTransient
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @XmlElement(name = "id")
    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @XmlElement
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @XmlElement
    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    @XmlElement
    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @XmlElement(name = "active")
    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean isActive) {
        this.isActive = isActive;
    }

    @XmlElement(name = "alert")
    public boolean isReceiveWarning() {
        return receiveWarning;
    }

    public void setReceiveWarning(boolean receiveWarning) {
        this.receiveWarning = receiveWarning;
    }

    @XmlElement(name = "type")
    public PartnerTypeEnum getPartnerType() {
        return partnerType;
    }

    public void setPartnerType(PartnerTypeEnum partnerType) {
        this.partnerType = partnerType;
    }

    @XmlElement(name = "task")
    public List<TaskVO> getTasks() {
        return tasks;
    }

    public void setTasks(List<TaskVO> tasks) {
        this.tasks = tasks;
    }

    /**
     * This has no annotation, but the public getter/setter pair is bound by JAXB's default access,
     * so it is written as the `setting` element.
     */
    public String getSetting() {
        return setting;
    }

    public void setSetting(String setting) {
        this.setting = setting;
    }

}
