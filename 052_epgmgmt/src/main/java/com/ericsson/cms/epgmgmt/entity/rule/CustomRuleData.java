package com.ericsson.cms.epgmgmt.entity.rule;

import com.ericsson.cms.epgmgmt.custom.rule.param.Parameter;
import com.ericsson.cms.epgmgmt.entity.BaseEntity;
import com.ericsson.cms.epgmgmt.utility.json.JsonUtil;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.TableGenerator;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import org.hibernate.annotations.Cascade;

/**
 * Custom rule data.
 *
 */
@Entity
@Table(name = "CUSTOM_RULE_DATA")
@NamedQueries(
        @NamedQuery(name = "CustomRuleData.findAll",
                query = "SELECT c FROM CustomRuleData c order by ruleDesc"))
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class CustomRuleData extends BaseEntity {

    /**
     * The Serial Uid.
     */
    private static final long serialVersionUID = 8284029447079877599L;

    /**
     * Primary Key.
     */
    @Id
    @TableGenerator(name = "customRuleDataIdGen", table = "SEQ_GENERATOR", pkColumnName = "SEQ_NAME",
            valueColumnName = "SEQ_NUMBER", pkColumnValue = "CUSTOM_RULE_DATA", allocationSize = 50)
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "customRuleDataIdGen")
    @Column(name = "ID", unique = true, nullable = false, precision = 19)
    @XmlElement
    private long id;

    /**
     * Rule Description.
     */
    @Column(name = "RULE_DESC", nullable = true)
    @XmlElement
    private String ruleDesc;

    /**
     * Parameters.
     */
    @Column(name = "PARAMETERS", length = 2000, nullable = true)
    @XmlTransient
    private String parameters;

    /**
     * Rule Class.
     */
    @Column(name = "RULE_CLASS", nullable = true)
    @XmlElement
    private String ruleClass;

    /**
     * Global Name.
     */
    @Column(name = "GLOBAL_NAME", nullable = true)
    @XmlElement
    private String globalName;

    /**
     * Normalization Rule.
     */
    @OneToOne(cascade = CascadeType.ALL, fetch = FetchType.EAGER)
    @Cascade(value = org.hibernate.annotations.CascadeType.DELETE_ORPHAN)
    @JoinColumn(name = "RULE_ID", referencedColumnName = "ID")
    @XmlElement
    private CustomNormalizationRule customNormalzationRule;

    public String getRuleClass() {
        return ruleClass;
    }

    public void setRuleClass(String ruleClass) {
        this.ruleClass = ruleClass;
    }

    /**
     * This is raw JSON text, up to 2000 characters, and is never written to XML. Use convert and
     * convertObjectToJson for typed access.
     */
    public String getParameters() {
        return parameters;
    }

    public void setParameters(String parameters) {
        // The text is stored without checking. convert() fails later if it is not a serialized
        // ParameterWrapper.
        this.parameters = parameters;
    }

    /**
     * @return the id
     */
    public long getId() {
        // Allocated from SEQ_GENERATOR in blocks of 50. Unlike Clause, this id is included in XML.
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setId(long id) {
        this.id = id;
    }

    /**
     * @return the ruleDesc
     */
    public String getRuleDesc() {
        return ruleDesc;
    }

    /**
     * @param ruleDesc the ruleDesc to set
     */
    public void setRuleDesc(String ruleDesc) {
        this.ruleDesc = ruleDesc;
    }

    /**
     * @return the customNormalzationRule
     */
    public CustomNormalizationRule getCustomNormalzationRule() {
        return customNormalzationRule;
    }

    /**
     * @param customNormalzationRule the customNormalzationRule to set
     */
    public void setCustomNormalzationRule(CustomNormalizationRule customNormalzationRule) {
        // This side owns the RULE_ID column. Because of cascade ALL and orphan delete, replacing
        // or clearing the rule deletes the old one on flush.
        this.customNormalzationRule = customNormalzationRule;
    }

    /**
     * This method is used to convert object to json.
     * 
     * @param parameters the parameters to store as JSON.
     * @throws Exception if serialization fails.
     */
    public void convertObjectToJson(List<Parameter> parameters) throws Exception {
        // The list is wrapped so the stored form matches the ParameterWrapper type that convert()
        // reads back.
        ParameterWrapper wrapper = new ParameterWrapper();
        wrapper.setParams(parameters);
        ObjectMapper mapper = new ObjectMapper();
        // This replaces any earlier JSON. A long parameter list can exceed the 2000-character
        // column.
        this.parameters = mapper.writeValueAsString(wrapper);
    }

    /**
     * Get Global Name.
     * 
     * @return global Name.
     */
    public String getGlobalName() {
        return globalName;
    }

    /**
     * Set Global Name.
     * 
     * @param globalName the global name to set.
     */
    public void setGlobalName(String globalName) {
        this.globalName = globalName;
    }

    /**
     * This method is used to convert json to object.
     * 
     * @return parameters.
     * @throws Exception if deserialization fails.
     */
    public List<Parameter> convert() throws Exception {
        // This must mirror convertObjectToJson: the stored text is a ParameterWrapper, not a bare
        // list.
        ParameterWrapper paramWrapper = JsonUtil.readObject(this.parameters, ParameterWrapper.class);
        return paramWrapper.getParams();
    }
}
