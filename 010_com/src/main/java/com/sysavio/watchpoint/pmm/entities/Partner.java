/*
 * Holds one partner record and exposes it as an IContainer, handing property storage to its
 * Context. Identity rests on id alone: equals and hashCode ignore every other field. getValue maps
 * a few fixed attribute names, ignoring case, to string values. The property methods pass straight
 * to the Context, which matches names case-insensitively. Affiliation codes nest, a child's code
 * being its parent's code followed by its own base-36 part, so the length of the code shows
 * whether a partner has a parent.
 */
package com.sysavio.watchpoint.pmm.entities;

import java.io.Serializable;
import java.util.List;

public class Partner implements Serializable, IContainer {
	private static final long serialVersionUID = 3543030394003557805L;
	private long id;
	private String name;
	private PartnerType type;
	private String providerId;
	private Context context;
	private PartnerContact contact;
	private String notes;
	private Boolean isActive;
	private String lookupKey;
	private byte[] thumbnail;
	private String affiliationCode;
	private Boolean isTenant;
	private Boolean isEmailNotify;
	private Boolean isSuccessNotify;
	private List<Partner> childPartnerList;

	/**
	 * A partner's affiliation code is its parent's code followed by its own part of this length,
	 * so a top-level partner has a code of this length (or none).
	 */
	public static final int MIN_AFFILIATION_CODE_LEN = 5;

	/**
	 * Attribute names read by getValue; they are compared ignoring case, so "name" or "NAME" also
	 * match.
	 */
	private static String PARTNER_NAME = "Name";
	private static String PARTNER_ID = "Id";
	private static String PARTNER_TYPE = "Type";
	private static String PARTNER_PROVIDERID = "ProviderId";
	private static String PARTNER_CONTEXT_ID = "ContextId";
	private static String PARTNER_EMAIL_ID = "EmailId";	
	
	/**
	 * Starts with a PartnerContext whose container is set to this partner; isActive and the other
	 * Boolean flags stay null.
	 */
	public Partner() {
		this.context = new PartnerContext();
		((PartnerContext)this.context).setContainer(this);
	}
	
	/**
	 * Sets only the id, so context stays null: set a context before any property method,
	 * getContainerContextId or getValue("ContextId"), or they fail with a NullPointerException.
	 */
	public Partner(long id) {
		this.id = id;
	}

	/**
	 * Uses a plain Context, whose getContainer returns null, rather than a PartnerContext tied to
	 * this partner, and marks the partner active.
	 */
	public Partner(long id, String name, 
			PartnerType type, String providerId, 
			long contextId, String lookupKey) {
		this.id = id;
		this.name = name;
		this.type = type;
		this.providerId = providerId;
		this.context = new Context();
		this.context.setId(contextId);
		this.lookupKey = lookupKey;
		this.isActive = true;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getId() {
		return this.id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}

	public void setType(PartnerType type) {
		this.type = type;
	}

	public PartnerType getType() {
		return this.type;
	}

	public void setProviderId(String providerId) {
		this.providerId = providerId;
	}

	public String getProviderId() {
		return this.providerId;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return this.context;
	}

	public String getContainerName() {
		return this.getName();
	}

	public long getContainerContextId() {
		return this.getContext().getId();
	}

	public long getContainerId() {
		return this.id;
	}

	public String getContainerLookupKey() {
		return this.lookupKey;
	}

	public ContainerType getContainerType() {
		return ContainerType.PARTNER;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public PartnerContact getContact() {
		return contact;
	}

	public void setContact(PartnerContact contact) {
		this.contact = contact;
	}

	public Boolean getIsActive() {
		return isActive;
	}

	public void setIsActive(Boolean isActive) {
		this.isActive = isActive;
	}

	public String getLookupKey() {
		return lookupKey;
	}
	
	public void setLookupKey(String lookupKey) {
		this.lookupKey = lookupKey;
	}
	
	/**
	 * Built from id only, matching equals; the high and low 32 bits of id are folded together with
	 * XOR.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (int) (id ^ (id >>> 32));
		return result;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Compares exact classes, so a subclass instance never equals a plain Partner, even with
		// the same id.
		if (getClass() != obj.getClass())
			return false;
		Partner other = (Partner) obj;
		if (id != other.id)
			return false;
		return true;
	}

	/**
	 * name must not be null. An unknown name yields an empty string, not null; "EmailId" needs a
	 * contact and "Type" needs a type to be set.
	 */
	public String getValue(String name) {
		if (name.equalsIgnoreCase(PARTNER_CONTEXT_ID)) {
			return String.valueOf(this.context.getId());
		} else if (name.equalsIgnoreCase(PARTNER_EMAIL_ID)) {
			return this.contact.getEmail();
		} else if (name.equalsIgnoreCase(PARTNER_ID)) {
			return String.valueOf(this.id);
		} else if (name.equalsIgnoreCase(PARTNER_NAME)) {
			return this.name;
		} else if (name.equalsIgnoreCase(PARTNER_PROVIDERID)) {
			return this.providerId;
		} else if (name.equalsIgnoreCase(PARTNER_TYPE)) {
			return this.getType().toString();
		}
		return new String();
	}

	public List<ContainerProperty> getProperties() {
		return this.getContext().getProperties();
	}

	public void setProperties(List<ContainerProperty> properties) {
		this.getContext().setProperties(properties);
	}

	/**
	 * The context drops stored properties with no exact-case name match in the list, then adds or
	 * updates the rest case-insensitively; a null or empty list clears everything.
	 */
	public void updateProperties(List<ContainerProperty> properties) {
		this.getContext().updateProperties(properties);
	}

	public void addProperty(String name, String value) {
		this.getContext().addProperty(name, value);
	}

	public void removeProperty(String name) {
		this.getContext().removeProperty(name);
	}

	/**
	 * Clears the context's list in place, so a list obtained earlier from getProperties is emptied
	 * too.
	 */
	public void removeAllProperties() {
		this.context.getProperties().clear();
	}

	public byte[] getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(byte[] thumbnail) {
		this.thumbnail = thumbnail;
	}
	

	public String getAffiliationCode() {
		return affiliationCode;
	}

	public void setAffiliationCode(String affiliationCode) {
		this.affiliationCode = affiliationCode;
	}

	/**
	 * This partner's own part of an affiliation code: its id in base 36, zero-padded to
	 * MIN_AFFILIATION_CODE_LEN characters.
	 */
	public String createAffiliationCode() {
		// Example: id 100 is "2s" in base 36, uppercased to "2S", and the padding below turns it
		// into "0002S".
		String code = Long.toString(id, 36).toUpperCase();
		StringBuilder padded = new StringBuilder();
		// Only pads up to the minimum; a code of five or more characters, such as "100000" for id
		// 60466176, is returned whole.
		for (int i = code.length(); i < MIN_AFFILIATION_CODE_LEN; i++) {
			padded.append('0');
		}
		return padded.append(code).toString();
	}

	/** A partner without a parent: no affiliation code, or only its own part. */
	public boolean isTopLevelPartner() {
		// Example: "0002S" has length 5 and counts as top level, while "0002S0003A", a parent part
		// plus the partner's own part, does not.
		return affiliationCode == null || affiliationCode.length() <= MIN_AFFILIATION_CODE_LEN;
	}

	public Boolean getIsTenant() {
		return isTenant;
	}

	public void setIsTenant(Boolean isTenant) {
		this.isTenant = isTenant;
	}

	/** Whether the partner's contact is mailed the errors of a title ingest that fails validation. */
	public Boolean getIsEmailNotify() {
		return isEmailNotify;
	}

	public void setIsEmailNotify(Boolean isEmailNotify) {
		this.isEmailNotify = isEmailNotify;
	}

	/** Whether the partner's contact is mailed when a title ingest succeeds. */
	public Boolean getIsSuccessNotify() {
		return isSuccessNotify;
	}

	public void setIsSuccessNotify(Boolean isSuccessNotify) {
		this.isSuccessNotify = isSuccessNotify;
	}

	public List<Partner> getChildPartnerList() {
		return childPartnerList;
	}

	public void setChildPartnerList(List<Partner> childPartnerList) {
		this.childPartnerList = childPartnerList;
	}

	/**
	 * Creates the list on first use, so getChildPartnerList returns null until a child is added or
	 * a list is set; duplicates are not checked.
	 */
	public void addChildPartnerList(Partner child) {
		if (childPartnerList == null) {
			childPartnerList = new java.util.ArrayList<Partner>();
		}
		childPartnerList.add(child);
	}
}
