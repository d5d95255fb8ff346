/*
 * Wraps normalization rule groups in a resourceList XML root that has a total attribute and one
 * ruleSet element per group. Field access is used, so only the two annotated fields are bound.
 */
package com.ericsson.cms.epgmgmt.data;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.springframework.util.CollectionUtils;

@XmlRootElement(name = "resourceList")
@XmlAccessorType(XmlAccessType.FIELD)
public class NormalizationRuleGroupListVO {
    public NormalizationRuleGroupListVO(){
    	super();
    }
    
    /**
     * total is set to the list size only for a non-empty list, and stays 0 for null or empty. The
     * list reference is stored, so later changes to it show up in the XML but not in total.
     */
    public NormalizationRuleGroupListVO(List<NormalizationRuleGroupVO> normalizationRule){
        this.normalizationRule = normalizationRule;
        if(!CollectionUtils.isEmpty(normalizationRule)){
          this.total = normalizationRule.size();  
        }
    }
    
    public List<NormalizationRuleGroupVO> getNormalizationRuleGroupVOs() {
        return normalizationRule;
    }

    /**
     * getCount and getTotal both return the same field. Because binding goes through the fields,
     * neither getter affects the XML.
     */
    public long getCount() {
        return total;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }
    
    public List<NormalizationRuleGroupVO> getNormalizationRule() {
		return normalizationRule;
	}

	public void setNormalizationRule(List<NormalizationRuleGroupVO> normalizationRule) {
		this.normalizationRule = normalizationRule;
	}

    @XmlAttribute(name = "total")
    private long total;

    @XmlElement(name = "ruleSet")
    private List<NormalizationRuleGroupVO> normalizationRule;
}
