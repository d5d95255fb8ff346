/*
 * Holds one event id, which JAXB binds as an attribute, with equality and hash code based on that
 * id alone.
 */
package com.sysavio.marvin.udt;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * A rule set's event, stored by the ordinal of its {@link TreEvent}.
 */
public class TreEventWrapper implements Serializable
{
	private static final long serialVersionUID = 1L;

	private int eventId;

	public TreEventWrapper()
	{
	}

	public TreEventWrapper(int eventId)
	{
		this.eventId = eventId;
	}

	@XmlAttribute
	public int getEventId()
	{
		return eventId;
	}

	public void setEventId(int eventId)
	{
		this.eventId = eventId;
	}

	@Override
	public boolean equals(Object o)
	{
		// Two wrappers are equal exactly when their ids match; a null argument fails instanceof
		// and gives false.
		return o instanceof TreEventWrapper && ((TreEventWrapper) o).eventId == eventId;
	}

	@Override
	public int hashCode()
	{
		// The id itself is the hash, so equal wrappers always get equal hashes, as HashSet and
		// HashMap require.
		return eventId;
	}
}
