package com.sysavio.metadatamanager.customfield.model;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * A metadata field an administrator adds to an asset: its name (the CustomField element's name
 * attribute in the metadata), display name, data type ("String", "Integer", "Float", "Boolean",
 * "Date", "Time"), how it is edited (CustomFieldOptionsEnum id) and the "Y"/"N" flags.
 */
@Entity
@Table(name = "mdm_custom_field")
public class CustomField implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue
    private Long id;
    private String name;
    private String displayName;
    private String dataType;
    private Integer fieldType;
    private String multiValue;
    private String jobParameter;
    private String jobScheduleParameter;

    @ManyToOne
    @JoinColumn(name = "group_uuid")
    private CustomFieldGroup group;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public Integer getFieldType() {
        return fieldType;
    }

    public void setFieldType(Integer fieldType) {
        this.fieldType = fieldType;
    }

    public String getMultiValue() {
        return multiValue;
    }

    public void setMultiValue(String multiValue) {
        this.multiValue = multiValue;
    }

    public String getJobParameter() {
        return jobParameter;
    }

    public void setJobParameter(String jobParameter) {
        this.jobParameter = jobParameter;
    }

    public String getJobScheduleParameter() {
        return jobScheduleParameter;
    }

    public void setJobScheduleParameter(String jobScheduleParameter) {
        this.jobScheduleParameter = jobScheduleParameter;
    }

    public CustomFieldGroup getGroup() {
        return group;
    }

    public void setGroup(CustomFieldGroup group) {
        this.group = group;
    }

    /** The path of the field's value below its asset's metadata. */
    public String getFieldPath() {
        return "Fields.CustomFields.CustomField[@name=" + name + "].@value";
    }
}
