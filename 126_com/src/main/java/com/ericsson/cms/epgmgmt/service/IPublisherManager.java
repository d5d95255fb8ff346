/*
 * Local EJB contract for publishers: create, read by id or by name, list all, update, and remove
 * by id.
 */
package com.ericsson.cms.epgmgmt.service;

import com.ericsson.cms.epgmgmt.entity.Publisher;

import java.util.List;

import javax.ejb.Local;

@Local
public interface IPublisherManager {
	public void create(Publisher publisher) ;
    public Publisher getPublisher(long id) ;
    public Publisher getPublisherByName(String name);
    public List<Publisher> getPublishers() ;
	public void removePublisherById(long id);
	public void update(Publisher publisher);
}
