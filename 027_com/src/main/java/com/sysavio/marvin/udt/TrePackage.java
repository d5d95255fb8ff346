/*
 * Describes a rule package by ID and name, along with its rule sets, dates and version. Only
 * packageId and name are written to XML, as attributes, because the other getters are
 * XmlTransient. The string constants name the package types, and RULE_TYPES lists all seven of
 * them.
 */
package com.sysavio.marvin.udt;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * A rule package (rule type) grouping {@link TreRuleSet}s.
 *
 */
@XmlRootElement(name="package")
public class TrePackage implements Serializable
{
	private static final long serialVersionUID = -4311603874355720231L;
	
	public static final String VALIDATION = "VALIDATION";
	public static final String NORMALIZATION = "NORMALIZATION";
	public static final String TARGETING = "TARGETING";
	public static final String PROCESSING = "PROCESSING";
	public static final String PRIORITIZATION = "PRIORITIZATION";
	public static final String LICENSING = "LICENSING";
	public static final String MSOOVERRIDE = "MSOOVERRIDE";
	
	/**
	 * Lists the type names in a fixed order, from VALIDATION to MSOOVERRIDE, for code that needs
	 * to walk every type.
	 */
	public static final String[] RULE_TYPES = {VALIDATION, NORMALIZATION, 
											   TARGETING, PROCESSING,
											   PRIORITIZATION, LICENSING,
											   MSOOVERRIDE};
	/**
	 * Stays null for a package built from a name alone until setPackageId is called. The class has
	 * no equals or hashCode, so two instances with the same name are different keys in hash
	 * collections.
	 */
	private Integer packageId;
	private String name;
	private List<TreRuleSet> ruleSets;
	private Date createDate;
	private Date updateDate;
	private Integer version;
	
	public TrePackage() {}
	
	public TrePackage(final String name)
	{
		this.name = name;
	}
	
	public void setPackageId(final Integer rulePackageId)
	{
		this.packageId = rulePackageId;
	}
	
	@XmlAttribute
	public Integer getPackageId()
	{
		return packageId;
	}
	
	public void setName(final String name)
	{
		this.name = name;
	}
	
	@XmlAttribute
	public String getName()
	{
		return name;
	}
	
	public void setCreateDate(final Date date)
	{
		createDate = date;
	}
	
	@XmlTransient
	public Date getCreateDate()
	{
		return createDate;
	}
	
	public void setUpdateDate(final Date date)
	{
		updateDate = date;
	}
	
	@XmlTransient
	public Date getUpdateDate()
	{
		return updateDate;
	}
	
	public void setVersion(final Integer version)
	{
		this.version = version;
	}
	
	@XmlTransient
	public Integer getVersion()
	{
		return version;
	}
	
	public void setRuleSets(final List<TreRuleSet> ruleSets)
	{
		this.ruleSets = ruleSets;
	}
	
	@XmlTransient
	public List<TreRuleSet> getRuleSets()
	{
		return ruleSets;
	}
}
