/*
 * Carries a request between the MERequest entity and the service layer: an id, a request key, a
 * Title and a set of CacheResult objects. The entity stores the title as text, so the constructor
 * decodes it with toTitle (Base64 text, then Java deserialization) and toMeRequest encodes it
 * again with toString(Title). Cache results are converted one by one, each pointed back at this
 * request, and on the way out each result's profile is converted to its entity form as well.
 * Decoding failures other than MetadataEnhancementException are wrapped, logged and rethrown as
 * MetadataEnhancementException.
 */
package com.ericsson.cms.me.service.dto;

import com.ericsson.cms.me.entity.MECacheResult;
import com.ericsson.cms.me.entity.MERequest;
import com.ericsson.cms.me.exception.CacheResultException;
import com.ericsson.cms.me.exception.MetadataEnhancementException;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import javax.xml.bind.DatatypeConverter;

import org.apache.log4j.Logger;

public class Request implements Serializable
{
	private static final long serialVersionUID = -4042677089709376715L;
	private static final Logger logger = Logger.getLogger(Request.class);

	private Long id;
	private String requestKey;
	private Title title;
	private Set<CacheResult> cacheResults;

	public Request()
	{
	}

	public Request(MERequest meRequest)
	{
		this();
		if (meRequest != null)
		{
			id = meRequest.getId();
			requestKey = meRequest.getRequestKey();
			// A null stored title leaves title null; any decoding failure aborts construction.
			if (meRequest.getTitle() != null)
			{
				try
				{
					this.setTitle(this.toTitle(meRequest.getTitle()));
				}
				catch (MetadataEnhancementException mee)
				{
					// Rethrown as is, so the generic handler below does not wrap it a second time.
					throw mee;
				}
				catch (Exception e)
				{
					MetadataEnhancementException mee = fail("Title deserialization failed: ", e);
					logger.error(mee, mee);
					throw mee;
				}
			}

			if (meRequest.getMeCacheResults() != null)
			{
				// The set is created only when the entity has results, so cacheResults otherwise
				// stays null; equals and hashCode treat null and an empty set as different.
				cacheResults = new HashSet<CacheResult>();
				if (meRequest.getMeCacheResults() != null)
				{
					for (MECacheResult meCacheResult : meRequest.getMeCacheResults())
					{
						final CacheResult cacheResult = CacheResult.toCacheResult(meCacheResult);
						// Each converted result gets a back-reference to this request before it is
						// added to the set.
						cacheResult.setRequest(this);

						cacheResults.add(cacheResult);
					}
				}
			}
		}

	}

	/*
	 * Construct a request DTO from an entity.
	 * 
	 * @param meRequest entity representation of a Request.
	 * 
	 * @return Real DTO or null if the entity representation 'meRequest' is null.
	 */
	public static Request toRequest(final MERequest meRequest) throws CacheResultException
	{
		// Returns null for a null entity instead of an empty Request.
		Request request = null;
		if (meRequest != null)
		{
			request = new Request(meRequest);
		}
		return request;
	}

	public Long getId()
	{
		return id;
	}

	public void setId(Long id)
	{
		this.id = id;
	}

	public String getRequestKey()
	{
		return requestKey;
	}

	public void setRequestKey(String requestKey)
	{
		this.requestKey = requestKey;
	}

	public Title getTitle()
	{
		return title;
	}

	public void setTitle(Title title)
	{
		this.title = title;
	}

	/**
	 * Writes the title with Java serialization and encodes the bytes as Base64 text, the format
	 * toTitle reads. A null title is written as a serialized null reference, so the result is
	 * still a non-null string that decodes back to null.
	 */
	public String toString(Title title) throws IOException
	{
		String result = null;

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		oos.writeObject(title);
		oos.flush();
		// Flushing and closing before reading bos ensures every serialized byte is in the buffer.
		oos.close();
		result = DatatypeConverter.printBase64Binary(bos.toByteArray());

		return result;
	}

	@Override
	public String toString()
	{
		return "Request [id=" + id + ", requestKey=" + requestKey + ", title=" + title + ", cacheResults="
				+ cacheResults + "]";
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		// Covers all four fields, as equals does; the hash depends on each CacheResult's own
		// hashCode, so changing the set changes this request's hash.
		result = prime * result + ((cacheResults == null) ? 0 : cacheResults.hashCode());
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		result = prime * result + ((requestKey == null) ? 0 : requestKey.hashCode());
		result = prime * result + ((title == null) ? 0 : title.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof Request))
			return false;
		Request other = (Request) obj;
		if (cacheResults == null)
		{
			if (other.cacheResults != null)
				return false;
		}
		else if (!cacheResults.equals(other.cacheResults))
			return false;
		if (id == null)
		{
			if (other.id != null)
				return false;
		}
		else if (!id.equals(other.id))
			return false;
		if (requestKey == null)
		{
			if (other.requestKey != null)
				return false;
		}
		else if (!requestKey.equals(other.requestKey))
			return false;
		if (title == null)
		{
			if (other.title != null)
				return false;
		}
		else if (!title.equals(other.title))
			return false;
		return true;
	}

	public Title toTitle(String title) throws IOException, ClassNotFoundException
	{
		Title result = null;

		// Decodes Base64 to bytes and reads exactly one object; if the stored object is not a
		// Title, the cast throws ClassCastException, which the constructor wraps like any other
		// failure.
		ByteArrayInputStream bis = new ByteArrayInputStream(DatatypeConverter.parseBase64Binary(title));
		ObjectInputStream ois = new ObjectInputStream(bis);
		result = (Title) ois.readObject();
		ois.close();

		return result;
	}

	public Set<CacheResult> getCacheResults()
	{
		return cacheResults;
	}

	public void setCacheResults(Set<CacheResult> cacheResults)
	{
		this.cacheResults = cacheResults;
	}

	public MERequest toMeRequest() throws IOException
	{
		MERequest meRequest = new MERequest();
		meRequest.setId(this.getId());
		meRequest.setRequestKey(this.getRequestKey());
		// The title is always written, even when null, in the encoding the constructor decodes.
		meRequest.setTitle(this.toString(getTitle()));
		if (cacheResults != null)
		{

			Set<MECacheResult> meCacheResults = new HashSet<MECacheResult>();
			for (CacheResult cacheResult : cacheResults)
			{
				MECacheResult meCacheResult = cacheResult.toMeCacheResult();
				// Each result's profile is converted through its toMESubsProfile and set on the
				// entity here; a null profile stays null.
				meCacheResult.setMeSubsProfile(cacheResult.getProfile() == null ? null : cacheResult.getProfile()
						.toMESubsProfile());
				meCacheResults.add(meCacheResult);
			}
			meRequest.setMeCacheResults(meCacheResults);
		}
		return meRequest;
	}

	private MetadataEnhancementException fail(String message, Exception e)
	{
		// A MetadataEnhancementException is returned unchanged so it is never wrapped twice; any
		// other exception is wrapped with its text appended to the message and kept as the cause.
		if (e instanceof MetadataEnhancementException)
			return (MetadataEnhancementException) e;
		return new MetadataEnhancementException(message + " " + e, e);
	}
}
