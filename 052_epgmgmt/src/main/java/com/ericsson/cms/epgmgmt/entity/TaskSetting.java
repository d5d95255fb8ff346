/*
 * Persists a key and setting string pair that belongs to a Task as a TASK_SETTING row, and exposes
 * its fields to JAXB. findTaskSetting matches on key alone across every task, so it can return
 * several rows. findSubscribeTo narrows the match to one task id through the task join. The
 * three-argument constructor fills everything but id, which the table generator assigns on
 * persist.
 */
package com.ericsson.cms.epgmgmt.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.TableGenerator;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.lang.builder.ToStringBuilder;

@Entity
@Table(name = "TASK_SETTING")
@NamedQueries({
	@NamedQuery(name = "TaskSetting.findTaskSetting", query = "select ts from TaskSetting ts where ts.key = :KEY"),
	@NamedQuery(name = "TaskSetting.findSubscribeTo", query = "select  s from TaskSetting s join s.task t where t.id=:TASK_ID and s.key=:KEY") })
@javax.xml.bind.annotation.XmlAccessorType(javax.xml.bind.annotation.XmlAccessType.FIELD)
@XmlRootElement
public class TaskSetting extends BaseEntity {

    private static final long serialVersionUID = 284350859730758223L;

    @Id
    @TableGenerator(name = "taskSettingIdGen", table = "SEQ_GENERATOR", pkColumnName = "SEQ_NAME", valueColumnName = "SEQ_NUMBER", pkColumnValue = "TASK_SETTING", allocationSize = 50)
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "taskSettingIdGen")
    @XmlElement
    private Long id;

    // Loaded eagerly, so a setting read by either named query arrives with its Task already
    // fetched.
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "TASK_ID")
    private Task task;

    @Column(name = "KEY")
    @XmlElement
    private String key;

    @Column(name = "SETTING")
    @XmlElement
    private String setting;

    public TaskSetting() {
    }

    public TaskSetting(String key, String setting, Task task) {
        super();
        this.key = key;
        this.setting = setting;
        this.task = task;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Task getTask() {
        return task;
    }

    public void setTask(Task task) {
        this.task = task;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getSetting() {
        return setting;
    }

    public void setSetting(String setting) {
        this.setting = setting;
    }

    @Override
    public String toString() {
        // Uses the default style, so the output is one line; the eagerly loaded task is printed
        // through its own toString.
        return ToStringBuilder.reflectionToString(this);
    }

}
