/*
 * Local EJB contract for listing all headends and for creating and updating one.
 */
package com.ericsson.cms.epgmgmt.service;

import com.ericsson.cms.epgmgmt.entity.Headend;

import java.util.List;

import javax.ejb.Local;

@Local
public interface IHeadendManager {

	public List<Headend> getAllHeadends();

	public void create(Headend headend);

	public void update(Headend headend);
}
