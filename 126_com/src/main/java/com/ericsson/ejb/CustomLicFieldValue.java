package com.ericsson.ejb;

import java.io.Serializable;
import javax.persistence.*;

/**
 * The value of a user-defined field on one copyright holder, contract, deal, licence or licence details (the owner writes the link).
 */
@Entity
@Table(name = "CM_CUSTOM_LIC_FIELD_VALUE")
public class CustomLicFieldValue implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long idValue;
	private Field field;
	private String value;
	private CopyrightHolder copyrightHolder;
	private Contract contract;
	private Deal deal;
	private License license;
	private LicenseDetails licenseDetails;

	public CustomLicFieldValue() {
	}

	@Id
	@Column(name = "ID_VALUE", unique = true, nullable = false)
	@SequenceGenerator(name = "CustomLicFieldValue_GEN", sequenceName = "CM_CUSTOM_LIC_FIELD_VALUE_SEQ", allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "CustomLicFieldValue_GEN")
	public Long getIdValue() {
		return idValue;
	}

	public void setIdValue(Long idValue) {
		this.idValue = idValue;
	}

	/**
	 * Unlike the owner links, ID_FIELD is written from this side, so setField decides which field
	 * a value belongs to.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ID_FIELD")
	public Field getField() {
		return field;
	}

	public void setField(Field field) {
		this.field = field;
	}

	/**
	 * Holds up to 4000 characters. When the text is the id of a currency, frequency or drop-down
	 * entry, getDisplayableValue maps it back to that entry's label.
	 */
	@Column(name = "FIELD_VALUE", length = 4000)
	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * insertable and updatable are false. Setting this, or any of the owner links below, changes
	 * only the object in memory and never the column.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ID_COPYRIGHTHOLDER", insertable = false, updatable = false)
	public CopyrightHolder getCopyrightHolder() {
		return copyrightHolder;
	}

	public void setCopyrightHolder(CopyrightHolder copyrightHolder) {
		this.copyrightHolder = copyrightHolder;
	}

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ID_CONTRACT", insertable = false, updatable = false)
	public Contract getContract() {
		return contract;
	}

	public void setContract(Contract contract) {
		this.contract = contract;
	}

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ID_DEAL", insertable = false, updatable = false)
	public Deal getDeal() {
		return deal;
	}

	public void setDeal(Deal deal) {
		this.deal = deal;
	}

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ID_LICENSE", insertable = false, updatable = false)
	public License getLicense() {
		return license;
	}

	public void setLicense(License license) {
		this.license = license;
	}

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ID_LICENSEDETAILS", insertable = false, updatable = false)
	public LicenseDetails getLicenseDetails() {
		return licenseDetails;
	}

	public void setLicenseDetails(LicenseDetails licenseDetails) {
		this.licenseDetails = licenseDetails;
	}

	/**
	 * The value as shown: the stored id resolved to the currency's name and symbol, the frequency's
	 * description or the drop-down entry, from whichever list is given; else the stored value.
	 */
	public String getDisplayableValue(java.util.List<Currency> currencies, java.util.List<Frequency> frequencies,
			java.util.Set<FieldDropdown> dropdowns) {
		// Checks currencies first, then frequencies, then drop-down entries, and returns the first
		// entry whose id matches. For example, with value "3", a currency of id 3 and a drop-down
		// entry of id 3, the currency's label wins. A null list is skipped, and a null value
		// matches nothing and is returned as null.
		if (currencies != null)
			for (Currency currency : currencies)
				if (String.valueOf(currency.getIdCurrency()).equals(value))
					return currency.getNameAndSymbol();
		if (frequencies != null)
			for (Frequency frequency : frequencies)
				if (String.valueOf(frequency.getIdFrequency()).equals(value))
					return frequency.getDescription();
		if (dropdowns != null)
			for (FieldDropdown dropdown : dropdowns)
				if (String.valueOf(dropdown.getIdFieldDropdown()).equals(value))
					return dropdown.getValue();
		return value;
	}
}
