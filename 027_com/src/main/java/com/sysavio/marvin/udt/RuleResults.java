/*
 * Collects the outcome of ruler runs on a single Title: action messages, targeted site IDs,
 * packages run, template names, license IDs, normalization changes, a priority and two flags.
 * merge combines results for the same title by appending lists, unioning sets, raising the flags
 * and keeping the higher priority. Site IDs and license IDs are created lazily on first use, while
 * messages are created in the constructor.
 */
package com.sysavio.marvin.udt;

import com.sysavio.watchpoint.pmm.entities.Title;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A container class for the result of a
 * sysavio.marvin Ruler run.
 *
 */
public class RuleResults implements Serializable
{
	private static final long serialVersionUID = 1433377660067537742L;
	private Title title;
	private boolean modified;
	/**
	 * TrePackage does not override equals, so this set deduplicates by instance, while ranRuleType
	 * looks packages up by name instead.
	 */
	private Set<TrePackage> ruleTypesRun = new HashSet<TrePackage>();
	private List<String> templateNames = new ArrayList<String>();
	private Set<Long> licenseIds;
	private List<ActionMessage> messages;
	private Set<Integer> siteIds;
	private Priority priority;
	private boolean addedAssets = false;
	private List<NormalizationActionChange> changes = new ArrayList<>();
	private Map<Integer, Boolean> ruleSetEmailNotifyMap = new HashMap<Integer, Boolean>();


	
	public RuleResults(final Title title)
	{
		this.title = title;
		modified = false;
		messages = new ArrayList<ActionMessage>();
	}
	
	public RuleResults(final Title title, final boolean modified)
	{
		this(title);
		this.modified = modified;
	}
	
	public void setTitle(final Title title)
	{
		this.title = title;
	}
	
	public Title getTitle()
	{
		return this.title;
	}
	
	public void setModified(final boolean modified)
	{
		this.modified = modified;
	}
	
	public boolean isModified()
	{
		return this.modified;
	}
	
	public void setMessages(final List<ActionMessage> messages)
	{
		this.messages = messages;
	}
	
	public List<ActionMessage> getMessages()
	{
		return messages;
	}

	/**
	 * Created on first read as a LinkedHashSet, so IDs keep insertion order and callers can add to
	 * the returned set directly.
	 */
	public Set<Integer> getSiteIds() {
		if(siteIds == null)
		{
			siteIds = new LinkedHashSet<Integer>();
		}
		return siteIds;
	}

	public void setSiteIds(Set<Integer> siteIds) {
		this.siteIds = siteIds;
	}
	
	public void addSiteId(Integer siteId){
		getSiteIds().add(siteId);
	}
	
	@Override
	public String toString()
	{
		String out = title.toString();
		
		out += " " + messages.toString();
				
		return out;
	}
	
	public void addRuleTypeRun(final TrePackage tpackage)
	{
		ruleTypesRun.add(tpackage);
	}
	
	public boolean ranRuleType(final String tpackage)
	{
		// Compares by name, so every recorded package must have a non-null name; the first match
		// returns true.
		for(TrePackage tpack : ruleTypesRun)
		{
			if(tpack.getName().equals(tpackage))
			{
				return true;
			}
		}
		
		return false;
	}
	
	public void merge(RuleResults rr)
	{
		// Titles are compared with equals, and a result for a different title is ignored without
		// error.
		if(rr.getTitle().equals(this.getTitle()))
		{
			messages.addAll(rr.getMessages());
			getSiteIds().addAll(rr.getSiteIds());
			// modified and addedAssets only go from false to true here, so merging an unmodified
			// result never clears them.
			if(rr.isModified())
			{
				setModified(rr.isModified());
			}
			if(rr.isAddedAssets()){
				setAddedAssets(rr.isAddedAssets());
			}
			this.templateNames.addAll(rr.getTemplateNames());
			// Keeps whichever priority has the higher ordinal: with current ordinal 1 and incoming
			// ordinal 3 the result is 3. setPriority then applies the same test again.
			if(priority == null || (rr.priority != null && rr.priority.ordinal() > priority.ordinal())){
				setPriority(rr.priority);
			}
			if(rr.licenseIds != null){
				for(Long licId : rr.licenseIds){
					addLicenseId(licId);
				}
			}
			this.changes.addAll(rr.changes);
		}
	}
	
	public boolean ranContentProcessingTemplate(){
		return templateNames.size() > 0;
	}
	
	public void setTemplateNames(List<String> templateNames) {
		this.templateNames = templateNames;
	}

	public List<String> getTemplateNames() {
		return templateNames;
	}
	
	public Priority getPriority() {
		return priority;
	}
	public void setPriority(Priority priority) {
		// Once a priority is set, a null or a lower or equal ordinal is ignored, so with ordinal 2
		// set, passing ordinal 1 changes nothing.
		if(this.priority == null ||
		   (priority != null && priority.ordinal() > this.priority.ordinal())){
			this.priority = priority;
		}
	}
	
	/**
	 * Returns a new list copied from the set, so edits to it leave this result unchanged; its
	 * order follows HashSet iteration.
	 */
	public List<Long> getLicenseIds() {
		if(licenseIds == null){
			return new ArrayList<Long>();
		}
		return new ArrayList<Long>(licenseIds);
	}
	
	public void addLicenseId(Long licenseId) {
		if( this.licenseIds == null ){
			this.licenseIds = new HashSet<Long>();
		}
		this.licenseIds.add(licenseId);
	}

	public void setAddedAssets(boolean addedAssets) {
		this.addedAssets = addedAssets;
	}

	public boolean isAddedAssets() {
		return addedAssets;
	}

	public void addChange(NormalizationActionChange change){
		this.changes.add(change);
	}
	
	public List<NormalizationActionChange> getChanges(){
		return this.changes;
	}

	public Map<Integer,Boolean> getRuleSetEmailNotifyMap(){
		return ruleSetEmailNotifyMap;
	}

	public void setRuleSetEmailNotifyMap(Map<Integer,Boolean> ruleSetEmailNotifyMap){
		this.ruleSetEmailNotifyMap = ruleSetEmailNotifyMap;
	}

}
