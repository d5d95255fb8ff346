/*
 * Maps a CM_DELIVERY_METHOD row, a named method with a sequence id. A lazy inverse set lists the
 * distribution rows that use it. DistributionManagement.setDeliveryMethod writes
 * ID_DELIVERY_METHOD, so adding a row to this set alone stores nothing.
 */
package com.ericsson.ejb;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;
import javax.persistence.*;

/**
 * A delivery method of the distribution list.
 */
@Entity
@Table(name = "CM_DELIVERY_METHOD")
public class DeliveryMethod implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long idDeliveryMethod;
	private String deliveryMethod;
	private Set<DistributionManagement> distributionManagements = new HashSet<DistributionManagement>(0);

	public DeliveryMethod() {
	}

	/**
	 * Only the id is set; deliveryMethod stays null and the set stays empty.
	 */
	public DeliveryMethod(Long idDeliveryMethod) {
		this.idDeliveryMethod = idDeliveryMethod;
	}

	public DeliveryMethod(String deliveryMethod) {
		this.deliveryMethod = deliveryMethod;
	}

	/**
	 * Null until persist takes the next CM_DELIVERY_METHOD_SEQ value. Since allocationSize is 1,
	 * each insert makes one sequence call.
	 */
	@Id
	@Column(name = "ID_DELIVERY_METHOD", unique = true, nullable = false)
	@SequenceGenerator(name = "DeliveryMethod_GEN", sequenceName = "CM_DELIVERY_METHOD_SEQ", allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "DeliveryMethod_GEN")
	public Long getIdDeliveryMethod() {
		return idDeliveryMethod;
	}

	public void setIdDeliveryMethod(Long idDeliveryMethod) {
		this.idDeliveryMethod = idDeliveryMethod;
	}

	@Column(name = "DELIVERY_METHOD")
	public String getDeliveryMethod() {
		return deliveryMethod;
	}

	public void setDeliveryMethod(String deliveryMethod) {
		this.deliveryMethod = deliveryMethod;
	}

	/**
	 * Read lazily, so the set can be walked only while the entity is attached to an open
	 * persistence context.
	 */
	@OneToMany(fetch = FetchType.LAZY, mappedBy = "deliveryMethod")
	public Set<DistributionManagement> getDistributionManagements() {
		return distributionManagements;
	}

	public void setDistributionManagements(Set<DistributionManagement> distributionManagements) {
		this.distributionManagements = distributionManagements;
	}
}
