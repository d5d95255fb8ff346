/*
 * Serializable transfer object for an enhancement request that carries the id, the request key, a
 * live Title and its CacheResult set, and converts to and from the MERequest entity. On the way to
 * the entity, the Title is Java-serialized and Base64-encoded into a string; on the way back, that
 * string is decoded and deserialized. Each converted cache result points back to its owning
 * Request, and toMeRequest converts each result's profile separately.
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

public class Request implements Serializable 
{
  private static final long serialVersionUID = -4042677089709376715L;

  /**
   * Null-safe factory: a null entity gives a null DTO instead of an exception.
   */
  public static Request toRequest(MERequest request) throws CacheResultException
  {
    Request dto = null;
    if(request!=null)
    {
      dto = new Request(request);
    }

    return dto;
  }
  
  private Long id;

  private String requestKey;

  private Title title;

  private Set<CacheResult> cacheResults;
  
  public Request()
  {}
  
  /**
   * Any failure decoding the stored title is wrapped in MetadataEnhancementException, which must
   * be unchecked because this constructor declares no exceptions. A null entity leaves every field
   * null, and a null result set stays null rather than becoming empty.
   */
  public Request(MERequest meRequest)
  {
    this();
    if(meRequest!=null)
    {
      this.id = meRequest.getId();
      this.requestKey = meRequest.getRequestKey();
      if(meRequest.getTitle()!=null)
      {
        try {
          setTitle(toTitle(meRequest.getTitle()));
        } catch (Exception e) {
          throw new MetadataEnhancementException("Title deserialization failed: "+e, e);
        }
      }
      if(meRequest.getMeCacheResults()!=null)
      {
        this.cacheResults = new HashSet<CacheResult>();
        
        Set<MECacheResult> cr = meRequest.getMeCacheResults();
        if(cr!=null)
        {
          for(MECacheResult mecr : cr)
          {
            CacheResult result = CacheResult.toCacheResult(mecr);
            // The link is made while the set is still being filled, so each result refers to this
            // Request before its construction has finished.
            result.setRequest(this);
            
            this.cacheResults.add(result);
          }
        }
      }
    }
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
   * Writes the title with Java serialization and Base64-encodes the bytes. A null title is written
   * as a null reference, so the output is still a non-null string, which toTitle turns back into
   * null.
   */
  public String toString(Title title) throws IOException
  {
    String result = null;

    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    ObjectOutputStream oos = new ObjectOutputStream(bos);
    oos.writeObject(title);
    oos.flush();
    oos.close();

    result = DatatypeConverter.printBase64Binary(bos.toByteArray());

    return result;
  }

  @Override
  public String toString()
  {
    return "Request [id=" + id + ", requestKey=" + requestKey + ", title=" + title + ", cacheResults=" + cacheResults + "]";
  }

  /**
   * Includes the mutable cacheResults set and the title, so changing either one alters the hash of
   * a Request already stored in a hash-based collection.
   */
  @Override
  public int hashCode()
  {
    final int prime = 31;
    int result = 1;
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
    } else if (!cacheResults.equals(other.cacheResults))
      return false;
    if (id == null)
    {
      if (other.id != null)
        return false;
    } else if (!id.equals(other.id))
      return false;
    if (requestKey == null)
    {
      if (other.requestKey != null)
        return false;
    } else if (!requestKey.equals(other.requestKey))
      return false;
    if (title == null)
    {
      if (other.title != null)
        return false;
    } else if (!title.equals(other.title))
      return false;
    return true;
  }

  /**
   * Inverse of toString(Title): it decodes the Base64 text, reads one object and casts it to
   * Title, so data holding any other type fails with ClassCastException.
   */
  public Title toTitle(String title) throws IOException, ClassNotFoundException
  {
    Title result = null;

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

  /**
   * Always sets a title string, even for a null title. It then converts each result and attaches
   * its profile through toMESubsProfile, or null when the result has none. When cacheResults is
   * null, the entity's result set is never set.
   */
  public MERequest toMeRequest() throws IOException
  {
    // Populate parent request object
    MERequest request = new MERequest();
    request.setId(this.getId());
    request.setRequestKey(this.getRequestKey());
    request.setTitle(this.toString(this.getTitle()));
    
    if(this.cacheResults!=null)
    {
      // Populate children cache results
      Set<MECacheResult> cacheResults = new HashSet<MECacheResult>();
      MECacheResult cacheResult = null;
      
      for(CacheResult result : this.cacheResults)
      {
        cacheResult = result.toMeCacheResult();
        cacheResult.setMeSubsProfile(result.getProfile()==null ? null : result.getProfile().toMESubsProfile());
        cacheResults.add(cacheResult);
      }
      request.setMeCacheResults(cacheResults);
    }
    return request;
  }
}
