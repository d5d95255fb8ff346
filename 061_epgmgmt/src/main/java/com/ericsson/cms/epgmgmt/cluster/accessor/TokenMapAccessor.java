/*
 * Gives read access to the token map, whose values are the cluster members HazelcastManager stores
 * as token holders.
 */
package com.ericsson.cms.epgmgmt.cluster.accessor;

import com.ericsson.cms.epgmgmt.cluster.HazelcastManager;

import org.springframework.beans.factory.annotation.Autowired;

public class TokenMapAccessor {

  private HazelcastManager hazelcastManager;

  /**
   * The class argument only fixes the return type and is not checked against the value.
   */
  @SuppressWarnings("unchecked")
  public <T> T getToken(String key, Class<T> type) {
    return (T) hazelcastManager.getTokenMap().get(key);
  }

  @Autowired
  public void setHazelcastManager(HazelcastManager hazelcastManager) {
    this.hazelcastManager = hazelcastManager;
  }

}
