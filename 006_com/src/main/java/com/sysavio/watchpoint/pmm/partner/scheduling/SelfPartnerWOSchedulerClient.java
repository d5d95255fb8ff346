/*
 * Supplies the scheduler with work-order data for the partner whose type is SELF, and offers no
 * entity list since getAllEntities returns null. Filter options come from the title metadata menu;
 * at run time the filter name and date are turned into a title metadata search, and each matching
 * title becomes one action. The self partner is looked up afresh on each call by scanning all
 * active partners, and its parameter values become the common work-order parameters of every
 * execution context.
 */
package com.sysavio.watchpoint.pmm.partner.scheduling;

import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.LogicalOperator;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.ericsson.cms.scheduler.ActionContext;
import com.ericsson.cms.scheduler.ExecutionContext;
import com.ericsson.cms.scheduler.IWOSchedulerClient;
import com.ericsson.cms.scheduler.Node;
import com.ericsson.cms.sites.scheduling.TitleMetadataOptionProvider;
import com.sysavio.cms.title.search.ITitleSearchService;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.PartnerType;
import com.sysavio.watchpoint.pmm.partner.IPartnerManagement;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class SelfPartnerWOSchedulerClient implements IWOSchedulerClient {

	/**
	 * Stripped from the front of the filter name before it is split, so the name must start with
	 * exactly this text or the remaining parts are misread.
	 */
	private static final String FILTER_NAME_PREFIX = "$Title Metadata.";
	private static final String FILTER_NAME_SEPARATOR = ".";
	private static final String ASSET_TYPE_SEPARATOR = "/";

	/**
	 * Shared by all instances; SimpleDateFormat keeps mutable state, so getExecutionContext
	 * formats on a clone rather than on this object.
	 */
	private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
	
	private ITitleSearchService searchService;
	
	public SelfPartnerWOSchedulerClient() {
		// Resolved once per instance, at construction, and reused for every search.
		searchService = InjectionUtil.injectInstance("cms/TitleSearchServiceProxy/local", ITitleSearchService.class);
	}

	@Override
	public String getName() {
		return PartnerType.SELF.name();
	}

	@Override
	public String getDisplayName() {
		return "Self Partner";
	}

	@Override
	public Map<Long, String> getAllEntities() {
		return null;
	}

	@Override
	public List<Node> getParametersForFilter() {
		List<Node> roots = new ArrayList<Node>();
		roots.add(new TitleMetadataOptionProvider().getJobRuleMenuOptions());
		return roots;
	}

	@Override
	public List<Node> getParametersForWorkOrderMapping(boolean associatedWithTitles) {
		List<Node> rootList = new ArrayList<Node>();
		rootList.add(Util.getPartnerParameters());
		return rootList;
	}

	@Override
	public Map<String, String> getParameterValuesForWorkOrderMapping(Long associatedEntityId) {
		return Util.getPartnerParameterValues(getSelfPartner());
	}

	@Override
	public ExecutionContext getExecutionContext(Long associatedEntityId, String filterName, Date filterValue) {
		ExecutionContext ec = new ExecutionContext();
		ec.setCommonWOParams(Util.getPartnerParameterValues(getSelfPartner()));
		
		//<filerName> + "$Title Metadata.<content.asset>.<<metatdata field name>>"
		filterName = filterName.substring(FILTER_NAME_PREFIX.length());
		// String.split takes a regex, so the dot is escaped; an unescaped "." would match every
		// character. Example: after the prefix, "x.y.z" gives parts [x, y, z], so xpath is "z" and
		// assetType becomes "x/y"; "x.z" gives assetType "x"; a single part "z" makes both values
		// "z".
		String[] filterNamePartsArray = filterName.split("\\"+FILTER_NAME_SEPARATOR);
		int numFilterNameParts = filterNamePartsArray.length;
		String xpath = filterNamePartsArray[numFilterNameParts - 1]; //last part
		String assetType = filterNamePartsArray[0]; //first part

		//Middle parts - content, asset
		for(int i=1; i<(numFilterNameParts-1); i++)
			assetType += ASSET_TYPE_SEPARATOR + filterNamePartsArray[i];
		
		List<String> metaValues = new ArrayList<String>();
		// The date becomes a yyyy-MM-dd string and the predicate uses EQUAL, so only titles whose
		// field holds exactly that day string match.
		String metaValue = ((DateFormat) DATE_FORMAT.clone()).format(filterValue);
		metaValues.add(metaValue);
		PredicateRightValue metaCond = new PredicateRightValue(xpath, assetType, FieldType.ASSET, metaValues, LogicalOperator.EQUAL,false);
		ExpValue condition = new ExpValue(metaCond);
		List<Long> titleIds = searchService.getTitleIds(condition);
		// A null search result leaves the context with the common parameters and no actions.
		if(titleIds!=null){
			for(Long titleId : titleIds){
				ActionContext ac = new ActionContext();
				ac.setTitleId(titleId);
				ec.add(ac);
			}
		}
		return ec;
	}

	@Override
	public String getAssociationDescription(List<Long> associatedEntityIds) {
		String associationDescription = getName();
		return associationDescription;
	}
	
	/**
	 * Returns the first SELF partner in the collection's iteration order, or null when there is
	 * none or the collection is null.
	 */
	private Partner getSelfPartner(){
		IPartnerManagement partnerManager = ServiceRegistry.getDefault().lookup(IPartnerManagement.class);
		Collection<Partner> partners = partnerManager.getAllActivePartners();
		if(partners!=null){
			for(Partner partner: partners){
				if(partner.getType()==PartnerType.SELF){
					return partner;
				}
			}
		}
		return null;
	}

}
