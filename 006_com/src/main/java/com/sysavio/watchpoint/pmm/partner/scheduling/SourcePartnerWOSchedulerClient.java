/*
 * Supplies the scheduler with work-order data for SOURCE partners. The selectable entities are the
 * source partners visible to the current user, and the only filter is Planner > Date. When a job
 * runs, the planners of the chosen partner for the filter day are looked up, and every title of
 * each planner becomes an action carrying that planner's Planner.Id and Planner.Date values, while
 * the partner's own parameter values are shared by the whole execution context.
 */
package com.sysavio.watchpoint.pmm.partner.scheduling;

import com.ericsson.cms.scheduler.ActionContext;
import com.ericsson.cms.scheduler.ExecutionContext;
import com.ericsson.cms.scheduler.IWOSchedulerClient;
import com.ericsson.cms.scheduler.Node;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.PartnerType;
import com.sysavio.watchpoint.pmm.partner.IPartnerManagement;
import com.sysavio.watchpoint.pmm.schedule.search.IScheduleSearchService;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SourcePartnerWOSchedulerClient implements IWOSchedulerClient {

	private static final String PLANNER = "Planner";
	private static final String ID = "Id";
	private static final String DATE = "Date";

	@Override
	public String getName() {
		return PartnerType.SOURCE.name();
	}

	@Override
	public String getDisplayName() {
		return "Source Partner";
	}

	/**
	 * Return all source partners as <Id, Name>
	 */
	@Override
	public Map<Long, String> getAllEntities() {
		// Keyed by partner id; a HashMap gives no ordering of the returned partners.
		Map<Long, String> entities = new HashMap<Long, String>();
		IPartnerManagement partnerManager = ServiceRegistry.getDefault().lookup(IPartnerManagement.class);
		Collection<Partner> partners = partnerManager.getAllActivePartnerDTOsForCurrentUser();
		if(partners!=null){
			// Partners of any other type are skipped, so the map can be empty even when active
			// partners exist.
			for(Partner partner : partners){
				if(partner.getType() == PartnerType.SOURCE)
					entities.put(partner.getId(), partner.getName());
			}
		}
		return entities;
	}

	@Override
	public List<Node> getParametersForFilter() {
		List<Node> roots = new ArrayList<Node>();
		// The filter tree is a single root, Planner, with one child, Date.
		Node root = new Node(PLANNER);
		roots.add(root);
		Node ari = new Node(DATE);
		root.addChild(ari);
		return roots;
	}

	@Override
	public List<Node> getParametersForWorkOrderMapping(boolean associatedWithTitles) { 
		List<Node> rootList = new ArrayList<Node>();
		
		//Partner parameters are always available
		rootList.add(Util.getPartnerParameters()); 
		
		// The Planner node with its Date and Id children is offered only for title-bound mappings;
		// its keys match the "Planner.Date" and "Planner.Id" values that
		// getParameterReferenceValues fills in for each action.
		if(associatedWithTitles){ 
			Node scheduleNode = new Node(PLANNER);
			rootList.add(scheduleNode); 
			scheduleNode.addChild(new Node(DATE));
			scheduleNode.addChild(new Node(ID));
		}
		return rootList;
	}

	@Override
	public Map<String, String> getParameterValuesForWorkOrderMapping(Long associatedEntityId) {
		// The id is unboxed, so a null associatedEntityId throws NullPointerException.
		return Util.getPartnerParameterValues(associatedEntityId.longValue()); 
	}

	@Override
	public ExecutionContext getExecutionContext(Long associatedEntityId, String filterName, Date filterValue) {
		ExecutionContext ec = new ExecutionContext();
		ec.setCommonWOParams(Util.getPartnerParameterValues(associatedEntityId.longValue()));
		IScheduleSearchService searchService = ServiceRegistry.getDefault().lookup(IScheduleSearchService.class);
		// The return value is not used; filterValue as it stands after this call is what
		// getPlanners receives and what Planner.Date is formatted from.
		Util.setTimeToStartOfTheDay(filterValue);
		//<planner id, List<title ids>>
		Map<Long, Set<Long>> plannerTitlesMap = searchService.getPlanners(associatedEntityId, filterValue);
		for(Map.Entry<Long, Set<Long>> mapEntry : plannerTitlesMap.entrySet()){
			// Built once per planner and shared by the actions of all that planner's titles.
			Map<String, String> paramRefValues = getParameterReferenceValues(mapEntry.getKey(), filterValue);
			for(Long titleId : mapEntry.getValue()){
				ActionContext ac = new ActionContext();
				ac.setTitleId(titleId);
				ac.setWorkOrderMappingParams(paramRefValues);
				//no document creation params for now.
				ec.add(ac);
			}
		}
		return ec;
	}

	/**
	 * @see com.ericsson.cms.scheduler.IWOSchedulerClient#getAssociationDescription(java.util.List)
	 */
	@Override
	public String getAssociationDescription(List<Long> associatedEntityIds) {
		// Example: ids [3, 9, 12] where 9 has no partner yields "SOURCE: [name of 3, name of 12]";
		// missing ids are skipped, and the count puts a comma only before the second and later
		// names, so an empty list gives "SOURCE: []".
		String associationDescription = getName()+": [";
		IPartnerManagement partnerManager = ServiceRegistry.getDefault().lookup(IPartnerManagement.class);
		int count=0;
		for(Long associatedEntityId : associatedEntityIds){
			Partner partner = partnerManager.getPartner(associatedEntityId);
			if(partner!=null){
				count++;
				if(count>1) //separate each name after the first one added
					associationDescription += ", ";
				String partnerName = partner.getName();
				associationDescription += partnerName;
			}
		}
		associationDescription += "]";
		return associationDescription;
	}

	//==========================================================================
	// Private methods
	//==========================================================================
	
	private Map<String, String> getParameterReferenceValues(Long plannerId, Date date){
		// Keys are "Planner.Id" and "Planner.Date", matching the mapping nodes built in
		// getParametersForWorkOrderMapping.
		Map<String, String> refValues = new HashMap<String, String>();
		refValues.put(PLANNER + "." + ID, plannerId.toString()); //Planner.Id
		refValues.put(PLANNER + "." + DATE, Util.formatForWorkflow(date)); //Planner.Date
	
		return refValues;
	}
}
