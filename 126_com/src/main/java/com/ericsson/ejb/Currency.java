/*
 * Maps a CM_CURRENCY row holding a name and a symbol. Two lazy inverse sets list the licence
 * details and revenue pricings that point at it through their currency field. getNameAndSymbol is
 * not persisted; it builds the label that CustomLicFieldValue.getDisplayableValue returns.
 */
package com.ericsson.ejb;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;
import javax.persistence.*;

/**
 * A currency of the pricing drop-down list.
 */
@Entity
@Table(name = "CM_CURRENCY")
public class Currency implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long idCurrency;
	private String name;
	private String symbol;
	private Set<LicenseDetails> licenseDetails = new HashSet<LicenseDetails>(0);
	private Set<RevenuePricing> revenuePricings = new HashSet<RevenuePricing>(0);

	public Currency() {
	}

	/**
	 * Sets only the id. Name and symbol stay null, so getNameAndSymbol on such an instance returns
	 * "null (null)".
	 */
	public Currency(Long idCurrency) {
		this.idCurrency = idCurrency;
	}

	/** The name with its symbol, e.g. "Euro (EUR)", as lists and messages show a currency. */
	@Transient
	public String getNameAndSymbol() {
		// String concatenation turns a missing part into the text null. For example, the name Euro
		// with no symbol gives "Euro (null)".
		return name + " (" + symbol + ")";
	}

	public Currency(String name, String symbol) {
		this.name = name;
		this.symbol = symbol;
	}

	/**
	 * Drawn from CM_CURRENCY_SEQ at persist. getDisplayableValue compares this id as text against
	 * stored values.
	 */
	@Id
	@Column(name = "ID_CURRENCY", unique = true, nullable = false)
	@SequenceGenerator(name = "Currency_GEN", sequenceName = "CM_CURRENCY_SEQ", allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "Currency_GEN")
	public Long getIdCurrency() {
		return idCurrency;
	}

	public void setIdCurrency(Long idCurrency) {
		this.idCurrency = idCurrency;
	}

	@Column(name = "NAME")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Column(name = "SYMBOL")
	public String getSymbol() {
		return symbol;
	}

	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}

	@OneToMany(fetch = FetchType.LAZY, mappedBy = "currency")
	public Set<LicenseDetails> getLicenseDetails() {
		return licenseDetails;
	}

	public void setLicenseDetails(Set<LicenseDetails> licenseDetails) {
		this.licenseDetails = licenseDetails;
	}

	@OneToMany(fetch = FetchType.LAZY, mappedBy = "currency")
	public Set<RevenuePricing> getRevenuePricings() {
		return revenuePricings;
	}

	public void setRevenuePricings(Set<RevenuePricing> revenuePricings) {
		this.revenuePricings = revenuePricings;
	}
}
