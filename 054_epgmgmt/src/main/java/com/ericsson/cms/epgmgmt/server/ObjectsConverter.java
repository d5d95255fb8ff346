/*
 * Converts between the stored EPG entities (schedules, programs, stations, partners, rule groups,
 * rules, clauses, predicates and jobs) and the client UI model objects, in both directions.
 * Entity-to-UI methods nest: a group converter builds provider, publisher and rule lists, each
 * rule converts its clauses and predicate, and each clause converts its entity mappings and enums.
 * UI-to-entity methods build fresh entities, and they re-fetch entity mappings and partners by id
 * through a passed IEntityMappingManager and the static partner manager rather than copying the UI
 * objects. Both managers are looked up once in a static initializer, so the application context
 * must be ready before the class is first touched. Job conversion parses JSON comments and step
 * info, resolves comment messages and formats durations.
 */
package com.ericsson.cms.epgmgmt.server;

import com.ericsson.cms.epgmgmt.client.model.ExecutionLogFilter;
import com.ericsson.cms.epgmgmt.client.model.UIActivityLog;
import com.ericsson.cms.epgmgmt.client.model.UIExecutionLog;
import com.ericsson.cms.epgmgmt.client.model.UIExecutionStep;
import com.ericsson.cms.epgmgmt.client.model.UIProvider;
import com.ericsson.cms.epgmgmt.client.model.UIPublisher;
import com.ericsson.cms.epgmgmt.client.model.UiClause;
import com.ericsson.cms.epgmgmt.client.model.UiEntityMapping;
import com.ericsson.cms.epgmgmt.client.model.UiNormalizationGroup;
import com.ericsson.cms.epgmgmt.client.model.UiNormalizationRule;
import com.ericsson.cms.epgmgmt.client.model.UiProgram;
import com.ericsson.cms.epgmgmt.client.model.UiSchedule;
import com.ericsson.cms.epgmgmt.client.model.UiStation;
import com.ericsson.cms.epgmgmt.client.model.UiValidationGroup;
import com.ericsson.cms.epgmgmt.client.model.UiValidationRule;
import com.ericsson.cms.epgmgmt.client.model.enumeration.EPGNormalizationActionEnum;
import com.ericsson.cms.epgmgmt.client.model.enumeration.EntityMappingDataTypeEnum;
import com.ericsson.cms.epgmgmt.client.model.enumeration.LiveTapeDelayEnum;
import com.ericsson.cms.epgmgmt.client.model.enumeration.UiConditionValueTypeEnum;
import com.ericsson.cms.epgmgmt.client.model.enumeration.UiPredicateValueTypeEnum;
import com.ericsson.cms.epgmgmt.client.model.enumeration.UiRuleClauseJoinPrefixEnum;
import com.ericsson.cms.epgmgmt.client.model.enumeration.UiRuleCompareOperatorEnum;
import com.ericsson.cms.epgmgmt.client.model.enumeration.UiRuleErrorLevelEnum;
import com.ericsson.cms.epgmgmt.client.model.predicate.UiChangeCausingPredicate;
import com.ericsson.cms.epgmgmt.client.model.predicate.UiCreatePredicate;
import com.ericsson.cms.epgmgmt.client.model.predicate.UiLogPredicate;
import com.ericsson.cms.epgmgmt.client.model.predicate.UiUpdatePredicate;
import com.ericsson.cms.epgmgmt.client.rules.extend.EPGActionParams;
import com.ericsson.cms.epgmgmt.client.rules.extend.EPGUIAction;
import com.ericsson.cms.epgmgmt.dto.JobCommentsDto;
import com.ericsson.cms.epgmgmt.entity.EpgAlarmActivityLog;
import com.ericsson.cms.epgmgmt.entity.JobEntity;
import com.ericsson.cms.epgmgmt.entity.JobFilter;
import com.ericsson.cms.epgmgmt.entity.PageFilter;
import com.ericsson.cms.epgmgmt.entity.Partner;
import com.ericsson.cms.epgmgmt.entity.Program;
import com.ericsson.cms.epgmgmt.entity.Provider;
import com.ericsson.cms.epgmgmt.entity.Publisher;
import com.ericsson.cms.epgmgmt.entity.Schedule;
import com.ericsson.cms.epgmgmt.entity.Station;
import com.ericsson.cms.epgmgmt.entity.enumeration.ConditionValueTypeEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.PredicateValueTypeEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.RuleClauseJoinPrefixEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.RuleCompareOperatorEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.RuleErrorLevelEnum;
import com.ericsson.cms.epgmgmt.entity.rule.Clause;
import com.ericsson.cms.epgmgmt.entity.rule.EntityMapping;
import com.ericsson.cms.epgmgmt.entity.rule.NormalizationGroup;
import com.ericsson.cms.epgmgmt.entity.rule.NormalizationRule;
import com.ericsson.cms.epgmgmt.entity.rule.ValidationGroup;
import com.ericsson.cms.epgmgmt.entity.rule.ValidationRule;
import com.ericsson.cms.epgmgmt.entity.rule.predicate.ChangeCausingPredicate;
import com.ericsson.cms.epgmgmt.entity.rule.predicate.CreatePredicate;
import com.ericsson.cms.epgmgmt.entity.rule.predicate.LogPredicate;
import com.ericsson.cms.epgmgmt.entity.rule.predicate.UpdatePredicate;
import com.ericsson.cms.epgmgmt.job.JobStep;
import com.ericsson.cms.epgmgmt.lifecycle.ApplicationContextUtil;
import com.ericsson.cms.epgmgmt.service.IEntityMappingManager;
import com.ericsson.cms.epgmgmt.service.IJobManager;
import com.ericsson.cms.epgmgmt.service.IPartnerManager;
import com.ericsson.cms.epgmgmt.utility.json.JsonUtil;
import com.ericsson.epgmgr.plugin.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;

public class ObjectsConverter {
	/**
	 * Shared by createUIActivityLog, getProviderList and getPublisherList to look up providers and
	 * publishers by id; it is assigned once, when the class loads.
	 */
	private static IPartnerManager partnerManager;
	/**
	 * Used only by createUIJob, to fetch the job that a comment names as the one it recovered
	 * from.
	 */
	private static IJobManager jobManager;
	static {
		// Runs at class-load time, so ApplicationContextUtil must already be able to return both
		// beans; an exception here fails class initialization and makes every method of this class
		// unusable.
		partnerManager = (IPartnerManager)ApplicationContextUtil.getBean(
				"partnerManager", IPartnerManager.class);
		jobManager  = (IJobManager)ApplicationContextUtil.getBean(
				"jobManager", IJobManager.class);
	}
	/**
	 * One mapper reused by every getCommentsDto call to parse job comment JSON.
	 */
	private static ObjectMapper mapper = new ObjectMapper();
	
	//****************** Converts Schedule Entity object into UI Schedule object ************************
	public static UiSchedule createUiSchedule(Schedule schedule){
		// The schedule must be non-null; every attribute is copied one to one, and the play mode
		// is the only value translated rather than passed through.
		UiSchedule uiSchedule = new UiSchedule();
		
		uiSchedule.setStereo(schedule.getStereo());
		uiSchedule.setDolby(schedule.getDolby());
		uiSchedule.setSap(schedule.getSap());
		uiSchedule.setTvRating(schedule.getTvRating());
		uiSchedule.setDialogRating(schedule.getDialogRating());
		uiSchedule.setFvRating(schedule.getFvRating());
		uiSchedule.setLanguageRating(schedule.getLanguageRating());
		uiSchedule.setSexRating(schedule.getSexRating());
		uiSchedule.setViolenceRating(schedule.getViolenceRating());
		uiSchedule.setScheduleLanguage(schedule.getScheduleLanguage());
		
		// Defaults to Live, so a null play mode on the entity, or any constant the switch does not
		// list, reaches the UI as Live rather than null.
		LiveTapeDelayEnum playMode = LiveTapeDelayEnum.Live;
		if(schedule.getLiveTapeDelay() != null){
			// Each entity constant is matched by name onto the UI constant of the same name.
			switch(schedule.getLiveTapeDelay()){
				case Live: playMode = LiveTapeDelayEnum.Live;	break;
				case Tape: playMode = LiveTapeDelayEnum.Tape;	break;
				case Delay: playMode = LiveTapeDelayEnum.Delay;	break;
				default: break;
			}
		}
		uiSchedule.setLiveTapeDelay(playMode);
		uiSchedule.setDuration(schedule.getDuration());
		uiSchedule.setPremiereFinale(schedule.getPremiereFinale());
		uiSchedule.setStartTime(schedule.getStartTime());
		uiSchedule.setEndTime(schedule.getEndTime());
		uiSchedule.setNoOfParts(schedule.getNoOfParts());
		uiSchedule.setPartNumber(schedule.getPartNumber());
		uiSchedule.setThreeD(schedule.getThreeD());
		uiSchedule.setBlackout(schedule.getBlackout());
		uiSchedule.setCableInClassroom(schedule.getCableInClassroom());
		uiSchedule.setCc(schedule.getCc());
		uiSchedule.setDvs(schedule.getDvs());
		uiSchedule.setEnhanced(schedule.getEnhanced());
		uiSchedule.setHdTv(schedule.getHdTv());
		uiSchedule.setJoinedInProgress(schedule.getJoinedInProgress());
		uiSchedule.setLetterbox(schedule.getLetterbox());
		uiSchedule.setRepeat(schedule.getRepeat());
		uiSchedule.setRequestRecord(schedule.getRequestRecord());
		uiSchedule.setSubtitled(schedule.getSubtitled());
		uiSchedule.setUserData1(schedule.getUserData1());
		uiSchedule.setUserData2(schedule.getUserData2());
		uiSchedule.setUserData3(schedule.getUserData3());
		uiSchedule.setUserData4(schedule.getUserData4());
		uiSchedule.setUserData5(schedule.getUserData5());
		uiSchedule.setUserData6(schedule.getUserData6());
		uiSchedule.setUserData7(schedule.getUserData7());
		uiSchedule.setUserData8(schedule.getUserData8());
		uiSchedule.setUserData9(schedule.getUserData9());
		uiSchedule.setUserData10(schedule.getUserData10());
		uiSchedule.setUserData11(schedule.getUserData11());
		return uiSchedule;
	}
	
	//****************** Converts Program Entity object into UI Program object ************************
	public static UiProgram createUiProgram(Program program){
		// A straight field-by-field copy with no translation and no null checks on the values;
		// only the program itself must be non-null.
		UiProgram uiProgram = new UiProgram();
		uiProgram.setAdvisoryDesc1(program.getAdvisoryDesc1());
		uiProgram.setAdvisoryDesc2(program.getAdvisoryDesc2());
		uiProgram.setAdvisoryDesc3(program.getAdvisoryDesc3());
		uiProgram.setAdvisoryDesc4(program.getAdvisoryDesc4());
		uiProgram.setAdvisoryDesc5(program.getAdvisoryDesc5());
		uiProgram.setAdvisoryDesc6(program.getAdvisoryDesc6());
		uiProgram.setAltSyndicateEpiNum(program.getAltSyndicateEpiNum());
		uiProgram.setAltTitle(program.getAltTitle());
		uiProgram.setColorCode(program.getColorCode());
		uiProgram.setCountryOfOrigin(program.getCountryOfOrigin());
		uiProgram.setDescription1(program.getDescription1());
		uiProgram.setDescription2(program.getDescription2());
		uiProgram.setEpisodeTitle(program.getEpisodeTitle());
		uiProgram.setGameDatetime(program.getGameDatetime());
		uiProgram.setGameTimezone(program.getGameTimezone());
		uiProgram.setGenreDesc1(program.getGenreDesc1());
		uiProgram.setGenreDesc2(program.getGenreDesc2());
		uiProgram.setGenreDesc3(program.getGenreDesc3());
		uiProgram.setGenreDesc4(program.getGenreDesc4());
		uiProgram.setGenreDesc5(program.getGenreDesc5());
		uiProgram.setGenreDesc6(program.getGenreDesc6());
		uiProgram.setHoliday(program.getHoliday());
		uiProgram.setLanguage(program.getLanguage());
		uiProgram.setMadeForTv(program.getMadeForTv());
		uiProgram.setMpaaRating(program.getMpaaRating());
		uiProgram.setNetSynSource(program.getNetSynSource());
		uiProgram.setNetSynType(program.getNetSynType());
		uiProgram.setOrgAirDate(program.getOrgAirDate());
		uiProgram.setOrgStudio(program.getOrgStudio());
		uiProgram.setProgramId(program.getProgramId());
		uiProgram.setProgramLanguage(program.getProgramLanguage());
		uiProgram.setReducedDescription1(program.getReducedDescription1());
		uiProgram.setReducedDescription2(program.getReducedDescription2());
		uiProgram.setReducedDescription3(program.getReducedDescription3());
		uiProgram.setReducedDescription4(program.getReducedDescription4());
		uiProgram.setReducedTitle1(program.getReducedTitle1());
		uiProgram.setReducedTitle2(program.getReducedTitle2());
		uiProgram.setReducedTitle3(program.getReducedTitle3());
		uiProgram.setReducedTitle4(program.getReducedTitle4());
		uiProgram.setRunTime(program.getRunTime());
		uiProgram.setShowType(program.getShowType());
		uiProgram.setSourceType(program.getSourceType());
		uiProgram.setStarRating(program.getStarRating());
		uiProgram.setSyndicateEpisodeNum(program.getSyndicateEpisodeNum());
		uiProgram.setTitle(program.getTitle());
		uiProgram.setUniqueId(program.getUniqueId());
		uiProgram.setUserData1(program.getUserData1());
		uiProgram.setUserData2(program.getUserData2());
		uiProgram.setUserData3(program.getUserData3());
		uiProgram.setUserData4(program.getUserData4());
		uiProgram.setUserData5(program.getUserData5());
		uiProgram.setUserData6(program.getUserData6());
		uiProgram.setUserData7(program.getUserData7());
		uiProgram.setUserData8(program.getUserData8());
		uiProgram.setUserData9(program.getUserData9());
		uiProgram.setUserData10(program.getUserData10());
		uiProgram.setUserData11(program.getUserData11());
		uiProgram.setUserData12(program.getUserData12());
		uiProgram.setUserData13(program.getUserData13());
		uiProgram.setYearProgram(program.getYearProgram());
		return uiProgram;
	}
	
	//****************** Convert Station Entity Object to Basic UI Station Object *******************
	public static UiStation createBasicUiStation(Station station){
		// Copies only name, id, call sign and affiliation; the other station fields stay unset on
		// the UI object.
		UiStation uiStation = new UiStation();
		uiStation.setStationName(station.getStationName());
		uiStation.setStationId(station.getStationId());
		uiStation.setCallSign(station.getCallSign());
		uiStation.setAffiliation(station.getAffiliation());
		return uiStation;
	}
	
	//****************** Convert ValidationGroup to Basic UIValidationGroup *************************
	public static UiValidationGroup createBasicValidationGroup(ValidationGroup validationGroup){
		// Copies id, enabled flag, name and update date only; providers, rules and the global flag
		// stay unset, unlike createUiValidationGroup, which fills them from lists the caller
		// supplies.
		UiValidationGroup uiValidationGroup = new UiValidationGroup();
		uiValidationGroup.setId(validationGroup.getId());
		uiValidationGroup.setEnabled(validationGroup.getEnabled());
		uiValidationGroup.setName(validationGroup.getName());
		uiValidationGroup.setUpdateDate(validationGroup.getUpdateDate());
		return uiValidationGroup;
	}
	
	//****************** Create UI Model of Activity Log **************************************************
	public static UIActivityLog createUIActivityLog(EpgAlarmActivityLog aal, UIActivityLog filterUIActivityLog){
		// Severity, component and created date are dereferenced without checks, so all three must
		// be non-null; the date is passed on as epoch milliseconds.
		UIActivityLog uiActivityLog = new UIActivityLog();
		uiActivityLog.setSeverity(aal.getSeverity().toString());
		uiActivityLog.setComponent(aal.getComponent().toString());
		uiActivityLog.setActivityDate(aal.getCreatedDate().getTime());
		uiActivityLog.setDescription(aal.getDescription());
		// A partner name is looked up only when the filter spans all source types (any letter
		// case) and names no single source, that is id zero or below; e.g. type "all" with id 0
		// triggers a lookup, while "ALL" with id 5 gives an empty name. The filter's source type
		// must be non-null.
		boolean requirePartnerName = 
				(filterUIActivityLog.getSourceType().equalsIgnoreCase ("ALL") && filterUIActivityLog.getSourceId() <= 0);
		if(!StringUtils.isBlank(aal.getSourceType()) && requirePartnerName){
			// "EPG Provider" resolves through getProvider and "EPG Receiver" through getPublisher,
			// both compared ignoring case; any other type, or a lookup that returns null, leaves
			// an empty string rather than null.
			if(aal.getSourceType().equalsIgnoreCase("EPG Provider")){
				Provider provider = partnerManager.getProvider(aal.getSourceId());
				uiActivityLog.setPartnerName((provider==null)? "" : provider.getName());
			} else if(aal.getSourceType().equalsIgnoreCase("EPG Receiver")){
				Publisher publisher = partnerManager.getPublisher(aal.getSourceId());
				uiActivityLog.setPartnerName((publisher==null)? "" : publisher.getName());
			} else {
				uiActivityLog.setPartnerName("");
			}
		} else {
			uiActivityLog.setPartnerName("");
		}
		return uiActivityLog;
	}
	
	//****************** Convert NormalizationGroup entity object to Basic UI Normalization Group ***********
	public static UiNormalizationGroup createBasicUiNormalizationGroup(NormalizationGroup normalizationGroup){
		// Same four fields as the basic validation group; partners, rules and the global flags
		// stay unset.
		UiNormalizationGroup uiNormalizationGroup = new UiNormalizationGroup();
		uiNormalizationGroup.setId(normalizationGroup.getId());
		uiNormalizationGroup.setEnabled(normalizationGroup.getEnabled());
		uiNormalizationGroup.setName(normalizationGroup.getName());
		uiNormalizationGroup.setUpdateDate(normalizationGroup.getUpdateDate());
		return uiNormalizationGroup;
	}
	
	//****************** Creates UINormalizationGroup from NormalizationGroup
	public static UiNormalizationGroup createFullNormalizationGroup(NormalizationGroup normalizationGroup, List<Provider> providers, List<Publisher> publishers, List<NormalizationRule> rules){
		// The provider, publisher and rule lists come from the caller, not from the group; the
		// group's own partner collection only decides whether provider and publisher lists are set
		// at all.
		UiNormalizationGroup uiNormalizationGroup = new UiNormalizationGroup();
		uiNormalizationGroup.setId(normalizationGroup.getId());
		uiNormalizationGroup.setEnabled(normalizationGroup.getEnabled());
		uiNormalizationGroup.setName(normalizationGroup.getName());
		uiNormalizationGroup.setUpdateDate(normalizationGroup.getUpdateDate());
		uiNormalizationGroup.setIsGlobalForProviders(normalizationGroup.isGlobalForProviders());
		uiNormalizationGroup.setIsGlobalForPublishers(normalizationGroup.isGlobalForPublishers());
		
		// When the group has a partner collection, both the providers and publishers arguments
		// must be non-null, since each is iterated; each publisher is converted through
		// createPublisher.
		if(normalizationGroup.getPartners()!=null){
			uiNormalizationGroup.setProviders(createBasicUIProviderList(providers));
		}
		if(normalizationGroup.getPartners()!=null){
			List<UIPublisher> listPublishers = new ArrayList<UIPublisher>();
			for(Partner publisher : publishers){
				listPublishers.add(createPublisher((Publisher)publisher));
			}
			uiNormalizationGroup.setPublishers(listPublishers);
		}
		uiNormalizationGroup.setUpdateDate(normalizationGroup.getUpdateDate());
		// Rules must be non-null; they are converted in list order, and each rule sorts its own
		// clauses in createUiNormalizationRule.
		List<UiNormalizationRule> listNormalizationRule = new ArrayList<UiNormalizationRule>();
		for(NormalizationRule normalizationRule : rules){
			listNormalizationRule.add(createUiNormalizationRule(normalizationRule));
		}
		uiNormalizationGroup.setRules(listNormalizationRule);
		return uiNormalizationGroup;
	}
	
	//****************** Creates UINormalizationRule from NormalizationRule
	public static UiNormalizationRule createUiNormalizationRule(
			NormalizationRule rule) {
		// The predicate is cast to ChangeCausingPredicate, so a rule holding some other predicate
		// type throws ClassCastException; a null predicate passes the cast and becomes a null UI
		// predicate.
		UiNormalizationRule uiRule = new UiNormalizationRule();
		uiRule.setId(rule.getId());
		uiRule.setName(rule.getName());
		uiRule.setPredicate(createUiChangeCausingPredicate((ChangeCausingPredicate)rule.getPredicate()));
		uiRule.setOrdering(rule.getOrdering());
		List<UiClause> listUiClauses = new ArrayList<UiClause>();
		// The clause collection must be non-null; a null entry in it is turned into a null
		// UiClause by createUiClause.
		for(Clause clause : rule.getClauses()){
			listUiClauses.add(createUiClause(clause));
		}
		// Sorting uses UiClause's own compareTo, so the UI receives clauses in that order whatever
		// order the entity collection had; validation rules below are not sorted this way.
		Collections.sort(listUiClauses);
		uiRule.setClauses(listUiClauses);
		return uiRule;
	}
	
	//****************** Creates UIClause from Clause
	private static UiClause createUiClause(Clause clause) {
		// Null in gives null out; otherwise flags and numbering are copied, both mappings go
		// through createEntityMapping and the three enums through the convertToUi helpers, all of
		// which pass null through as null.
		if (clause != null) {
			UiClause uiClause = new UiClause();
	
			uiClause.setNegate(clause.isNegate());
	
			uiClause.setCompareToLiteralValue(clause.getCompareToLiteralValue());
	
			// A clause with no compare-to mapping gets null here, because createEntityMapping
			// returns null for null.
			uiClause.setCompareToMappedValue(createEntityMapping(clause
					.getCompareToMappedValue()));
	
			uiClause.setEntityMapping(createEntityMapping(clause
					.getEntityMapping()));
	
			uiClause.setId(clause.getId());
	
			uiClause.setLayerNumber(clause.getLayerNumber());
	
			uiClause.setOrdering(clause.getOrdering());
	
			uiClause.setGroupNumber(clause.getGroupNumber());
			uiClause.setUiCompareOperator(convertToUiRuleCompareOperatorEnum(clause.getCompareOperator()));
			uiClause.setUiConditionValueType(convertToUiConditionValueTypeEnum(clause.getConditionValueType()));
			uiClause.setUiJoinPrefix(convertToUiRuleClauseJoinPrefixEnum((clause.getJoinPrefix())));
			uiClause.setIgnoreCase(clause.isIgnoreCase());
			
			return uiClause;
		}
		return null;
	}
	
	//****************** Create UiChangeCausingPredicate from ChangeCausingPredicate
	public static UiChangeCausingPredicate createUiChangeCausingPredicate(ChangeCausingPredicate predicate){
		// Only CreatePredicate and UpdatePredicate are recognized; null or any other subtype
		// returns null. Both branches copy id, target mapping, literal value and the converted
		// mapped-value mapping into the matching UI type.
		if(predicate != null){
			if((Object)predicate instanceof CreatePredicate){
				UiCreatePredicate uiCreatePredicate = new UiCreatePredicate();
				uiCreatePredicate.setId( predicate.getId() );
				uiCreatePredicate.setEntityMapping( createEntityMapping( predicate.getEntityMapping() ) );
				uiCreatePredicate.setLiteralValue( predicate.getLiteralValue() );
				uiCreatePredicate.setMappedValue( createEntityMapping( ((CreatePredicate)(Object)predicate).getMappedValue() ) );
				return uiCreatePredicate;
			} else if(predicate instanceof UpdatePredicate){
				UiUpdatePredicate uiUpdatePredicate = new UiUpdatePredicate();
				uiUpdatePredicate.setEntityMapping( createEntityMapping( predicate.getEntityMapping() ) );
				uiUpdatePredicate.setId( predicate.getId() );
				uiUpdatePredicate.setLiteralValue( predicate.getLiteralValue() );
				uiUpdatePredicate.setMappedValue( createEntityMapping( ((UpdatePredicate)predicate).getMappedValue() ) );
				return uiUpdatePredicate;
			}
		}
		return null;
	}
	
	//****************** Create UIProvider from Provider Entity ************************
	public static UIProvider createProvider(Partner provider){
		// Copies id, name, contact and email from any Partner; the active flag is not copied here,
		// whereas createBasicUIProviderList copies active but not contact or email.
		UIProvider uiProvider = new UIProvider();
		uiProvider.setId(provider.getId());
		uiProvider.setName(provider.getName());
		uiProvider.setContact(provider.getContact());
		uiProvider.setEmail(provider.getEmail());
		return uiProvider;
	}
	
	//****************** Create UIPublisher from Publisher Entity ************************
	public static UIPublisher createPublisher(Partner publisher){
		// Same four fields as createProvider, into a UIPublisher; any Partner subtype is accepted.
		UIPublisher uiPublisher = new UIPublisher();
		uiPublisher.setId(publisher.getId());
		uiPublisher.setName(publisher.getName());
		uiPublisher.setContact(publisher.getContact());
		uiPublisher.setEmail(publisher.getEmail());
		return uiPublisher;
	}
	//****************** Creates list of UI Entity Mappings ****************************
	public static List<UiEntityMapping> createUiEntityMappings(List<EntityMapping> mappings){
		// Keeps input order and size; a null entry becomes a null element, and a null list throws
		// on iteration.
		List<UiEntityMapping> list = new ArrayList<UiEntityMapping>();
		for (EntityMapping mapping : mappings) {
			UiEntityMapping uiMapping = createEntityMapping(mapping);
			list.add(uiMapping);
		}
		return list;
	}
	
	
	//****************** Creates UI Entity Mapping ****************************
	private static UiEntityMapping createEntityMapping(EntityMapping mapping){
		// Null in gives null out, which lets callers pass optional mappings such as a clause's
		// compare-to value directly.
		if(mapping != null){
			UiEntityMapping uiMapping = new UiEntityMapping();
			uiMapping.setId(mapping.getId());
			uiMapping.setName(mapping.getName());
			uiMapping.setTableName(mapping.getTableName());
			uiMapping.setColumnName(mapping.getColumnName());
			uiMapping.setAltColumnName1(mapping.getAltColumnName1());
			uiMapping.setAltColumnName2(mapping.getAltColumnName2());
			uiMapping.setAltColumnValue1(mapping.getAltColumnValue1());
			uiMapping.setAltColumnValue2(mapping.getAltColumnValue2());
			// A null data type, and any type other than Int, DateTime or Boolean, both end up as
			// String; e.g. entity Int becomes UI Int, and an unlisted type becomes String.
			EntityMappingDataTypeEnum dataType = EntityMappingDataTypeEnum.String;
			if (mapping.getDataType() != null) {
				switch (mapping.getDataType()) {
				case Int:
					dataType = EntityMappingDataTypeEnum.Int;
					break;
				case DateTime:
					dataType = EntityMappingDataTypeEnum.DateTime;
					break;
				case Boolean:
					dataType = EntityMappingDataTypeEnum.Boolean;
					break;
				default:
					dataType = EntityMappingDataTypeEnum.String;
					break;
				}
				uiMapping.setDataType(dataType);
			} else {
				uiMapping.setDataType(EntityMappingDataTypeEnum.String);
			}
			// The display name is looked up from EntityMappingConstants, keyed by the mapping's
			// name.
			uiMapping.setDisplayName( EntityMappingConstants.getString( mapping.getName() ) );
			uiMapping.setAllowAsCriteria(mapping.isAllowAsCriteria());
			uiMapping.setAllowAsPredicate(mapping.isAllowAsPredicate());
			return uiMapping;
		}
		return null;
	}

	//****************** Converts ValidationGroup to UIValidationGroup ********************************
	public static UiValidationGroup createUiValidationGroup(
			ValidationGroup validationGroup, 
			List<Provider> providers, 
			List<ValidationRule> rules) {
		// Providers are set only when the group has a partner collection, otherwise left unset;
		// the rules list must be non-null and is converted through createUiValidationRuleList.
		UiValidationGroup uiValidationGroup = new UiValidationGroup();
		uiValidationGroup.setId( validationGroup.getId() );
		uiValidationGroup.setEnabled( validationGroup.getEnabled() );
		uiValidationGroup.setName( validationGroup.getName() );
		uiValidationGroup.setUpdateDate( validationGroup.getUpdateDate() );
		if(validationGroup.getPartners()!=null){
			uiValidationGroup.setProviders( ObjectsConverter.createBasicUIProviderList(providers) );
		}
		uiValidationGroup.setRules( createUiValidationRuleList(rules) );
		uiValidationGroup.setGlobal(validationGroup.isGlobal());
		return uiValidationGroup;
	}
	
	//******************* Creates list of UI Providers ***************************
	private static List<UIProvider> createBasicUIProviderList(List<Provider> providers) {
		// Each UI provider gets id, name and active flag only; a null list throws on iteration.
		List<UIProvider> uiProviders = new ArrayList<UIProvider>();
		for (Partner provider : providers) {
			UIProvider uiProvider = new UIProvider();
			uiProvider.setId(provider.getId());
			uiProvider.setName(provider.getName());
			uiProvider.setActive( provider.isActive() );
			uiProviders.add(uiProvider);
		}
		return uiProviders;
	}

	//******************* Creates List of UIValidationRule from ValidationRule ******************
	private static List<UiValidationRule> createUiValidationRuleList(List<ValidationRule> validationRules) {
		// Clauses are added in collection order without sorting; each rule's predicate is cast to
		// LogPredicate and must be non-null, because createUiLogPredicate dereferences it at once.
		List<UiValidationRule> uiRules = new ArrayList<UiValidationRule>();
		for(ValidationRule rule : validationRules){
			UiValidationRule uiRule = new UiValidationRule(rule.getId());
			uiRule.setName( rule.getName() );
			for(Clause clause : rule.getClauses()){
				uiRule.addClause(createUiClause(clause));
			}
			uiRule.setPredicate( createUiLogPredicate( (LogPredicate)rule.getPredicate() ) );
			uiRules.add(uiRule);
		}
		return uiRules;
	}

	//******************* Create UILog Predicate ********************************************
	private static UiLogPredicate createUiLogPredicate(LogPredicate predicate) {
		// The log message goes into the constructor; id and converted error level are set
		// afterwards.
		UiLogPredicate uiPredicate = new UiLogPredicate(predicate.getLogMessage());
		uiPredicate.setId( predicate.getId() );
		uiPredicate.setErrorLevel( convertUiErrorLevel( predicate.getErrorLevel() ) );
		return uiPredicate;
	}

	//******************* Converts Error Level to UIRuleErrorLevelEnum *****************
	private static UiRuleErrorLevelEnum convertUiErrorLevel(RuleErrorLevelEnum errorLevel) {
		// Listed levels map by meaning, any other level maps to Abort, and a null level throws
		// NullPointerException, as any switch on a null enum does.
		switch (errorLevel) {
		case INFO: return UiRuleErrorLevelEnum.Info;
		case WARNING : return UiRuleErrorLevelEnum.Warning;
		case ABORT : return UiRuleErrorLevelEnum.Abort;
		default: return UiRuleErrorLevelEnum.Abort;
		}
	}

	//************************ UI ->  Methods to convert UIObject to Rule Objects **********************
	//************************************************************************************************
	
	//******************* Creates Validation Group Rule **********************************
	public static ValidationGroup createValidationGroup(UiValidationGroup uiValidationGroup, IEntityMappingManager entityManager){
		// Builds a new entity from the UI object; a null id leaves the entity's own default id in
		// place instead of copying null.
		ValidationGroup vGroup = new ValidationGroup();
		if(uiValidationGroup.getId()!=null){
			vGroup.setId( uiValidationGroup.getId() );
		}
		vGroup.setEnabled( uiValidationGroup.getEnabled() );
		vGroup.setName( uiValidationGroup.getName() );
		// Each UI provider is reloaded by id through partnerManager, so the entity holds Provider
		// objects fetched by id rather than UI copies; a null provider list sets partners to null.
		if(uiValidationGroup.getProviders()!=null){
			vGroup.setPartners( getProviderList( uiValidationGroup.getProviders() ) );
		}
		else{
			vGroup.setPartners(null);
		}
		// The UI rules list must be non-null; each rule becomes a ValidationRule with a log
		// predicate.
		vGroup.setRules( createValidationRuleList( uiValidationGroup.getRules(), entityManager ) );
		vGroup.setGlobal( uiValidationGroup.isGlobal() );
		return vGroup;
	}
	
	//******************* Creates Normalization Group Rule **********************************
	public static NormalizationGroup createNormalizationGroup(UiNormalizationGroup uiNormalizationGroup, IEntityMappingManager entityManager){
		// Mirrors createValidationGroup, but partners combine providers and publishers and there
		// are two global flags.
		NormalizationGroup nGroup = new NormalizationGroup();
		if(uiNormalizationGroup.getId()!=null){
			nGroup.setId( uiNormalizationGroup.getId() );
		}
		nGroup.setEnabled( uiNormalizationGroup.getEnabled() );
		nGroup.setName( uiNormalizationGroup.getName() );
		// Providers are added first, then publishers; when neither adds anything, partners are set
		// to null rather than an empty list. E.g. two providers and null publishers give a list of
		// two; both null or both empty give null.
		List<Partner> partnerList = new ArrayList<Partner>();
		if(uiNormalizationGroup.getProviders()!=null){
			partnerList.addAll(getProviderList( uiNormalizationGroup.getProviders() ));
		}
		if(uiNormalizationGroup.getPublishers()!=null){
			partnerList.addAll(getPublisherList( uiNormalizationGroup.getPublishers() ));
		}
		if(partnerList.size()>0){
			nGroup.setPartners( partnerList );
		}
		else{
			nGroup.setPartners(null);
		}
		nGroup.setRules( createNormalizationRuleList( uiNormalizationGroup.getRules(), entityManager ) );
		nGroup.setGlobalForProviders(uiNormalizationGroup.isGlobalForProviders());
		nGroup.setGlobalForPublishers(uiNormalizationGroup.isGlobalForPublishers());
		return nGroup;
	}

	//******************* Creates List of ValidationRules from UIValidationRuleList  *****************
	private static List<ValidationRule> createValidationRuleList(List<UiValidationRule> rules,IEntityMappingManager entityManager) {
		// A rule id of -1 is treated as no id and leaves the entity's default; any other id is
		// copied.
		List<ValidationRule> validationRules = new ArrayList<ValidationRule>();
		for(UiValidationRule rule : rules){
			ValidationRule validationRule = new ValidationRule();
			if( rule.getId() != -1 ){
				validationRule.setId(rule.getId());
			}
			// The name is taken from the UI rule's name; a nameless rule keeps the generated one.
			validationRule.setName(rule.getName() != null ? rule.getName() : validationRule.toString());
			validationRule.setClauses(createClauses(rule.getClauses(), entityManager));
			// The predicate goes to the UiLogPredicate overload and must be non-null.
			validationRule.setPredicate( convertPredicate(rule.getPredicate()) );
			validationRules.add(validationRule);
		}
		return validationRules;
	}

	//******************* Creates List of Normalization Rules from UINormalizationRuleList *******
	private static List<NormalizationRule> createNormalizationRuleList(List<UiNormalizationRule> rules,IEntityMappingManager entityManager) {
		// Same id handling as validation rules; the predicate is cast to UiUpdatePredicate, so a
		// UiCreatePredicate throws ClassCastException, and the ordering is copied so rule order
		// survives.
		List<NormalizationRule> normalizationRules = new ArrayList<NormalizationRule>();
		for(UiNormalizationRule rule : rules){
			NormalizationRule normalizationRule = new NormalizationRule();
			if( rule.getId() != -1 ){
				normalizationRule.setId(rule.getId());
			}
			normalizationRule.setName(rule.getName() != null ? rule.getName() : normalizationRule.toString());
			normalizationRule.setClauses( createClauses(rule.getClauses(), entityManager) );
			normalizationRule.setPredicate( convertPredicate((UiUpdatePredicate)rule.getPredicate(), entityManager) );
			normalizationRule.setOrdering( rule.getOrdering() );
			normalizationRules.add(normalizationRule);
		}
		return normalizationRules;
	}

	//******************* Converts UILog Predicate into Log Predicate ****************
	private static LogPredicate convertPredicate(UiLogPredicate predicate) {
		// Id -1 again means no id; a null error level throws inside convertErrorLevel.
		LogPredicate logPredicate = new LogPredicate();
		if(predicate.getId() != -1){
			logPredicate.setId(predicate.getId());
		}
		logPredicate.setErrorLevel( convertErrorLevel( predicate.getErrorLevel() ) );
		logPredicate.setLogMessage( predicate.getLogMessage() );
		return logPredicate;
	}

	//******************* Converts UIUpdate Predicate to Predicate Entity Object *******
	private static ChangeCausingPredicate convertPredicate(UiUpdatePredicate predicate, IEntityMappingManager entityManager) {
		// Always produces an UpdatePredicate; only the ids of the UI mappings are used, each
		// re-fetched through entityManager, and a null mapping or null value type leaves that
		// property unset.
		UpdatePredicate updatePredicate = new UpdatePredicate();
		if( predicate.getId() != -1 ){
			updatePredicate.setId(predicate.getId());
		}
		if( predicate.getEntityMapping() != null ){
			updatePredicate.setEntityMapping(entityManager.getEntityMapping(predicate.getEntityMapping().getId()));
		}
		updatePredicate.setLiteralValue( predicate.getLiteralValue() );
		if( predicate.getMappedValue() != null ){
			updatePredicate.setMappedValue( entityManager.getEntityMapping(predicate.getMappedValue().getId()) );
		}
		if(predicate.getPredicateValueType() != null ){
			updatePredicate.setPredicateValueType( convertUiPredicateValueType( predicate.getPredicateValueType() ) );
		}
		return updatePredicate;
	}
	//******************* Converts UIPredicateValueTypeEnum to PredicateValueTypeEnum ***
	private static PredicateValueTypeEnum convertUiPredicateValueType(UiPredicateValueTypeEnum uiPredicateValueType) {
		// Listed constants map by name and anything else becomes LITERALVALUE; the caller checks
		// for null before calling.
		switch(uiPredicateValueType){
		case LITERALVALUE : return PredicateValueTypeEnum.LITERALVALUE;
		case MAPPEDVALUE : return PredicateValueTypeEnum.MAPPEDVALUE;
		default: return PredicateValueTypeEnum.LITERALVALUE;
		}
	}

	//******************* Converts Error Level ***************************************
	private static RuleErrorLevelEnum convertErrorLevel(UiRuleErrorLevelEnum errorLevel) {
		// Reverse of convertUiErrorLevel: unlisted levels become ABORT, and null throws
		// NullPointerException.
		switch (errorLevel) {
		case Abort: return RuleErrorLevelEnum.ABORT;
		case Info: return RuleErrorLevelEnum.INFO;
		case Warning: return RuleErrorLevelEnum.WARNING;
		default: return RuleErrorLevelEnum.ABORT;
		}
	}

	//******************* Create Clauses for Rule ************************************
	private static List<Clause> createClauses(List<UiClause> clauses,IEntityMappingManager entityMappingManager) {
		// Each UI clause becomes a new Clause; the entity mapping is required and the compare-to
		// mapping is optional, both re-fetched by id through entityMappingManager.
		List<Clause> dbClauses = new ArrayList<Clause>();
		for(UiClause clause : clauses){
			Clause dbClause = new Clause();
			// Unlike rules and predicates, where -1 means no id, a clause id of 0 means no id
			// here.
			if(clause.getId() != 0){
				dbClause.setId(clause.getId());
			}
			// The compare operator, condition value type and join prefix must each be non-null,
			// since every converter switches on its argument directly.
			dbClause.setCompareOperator(convertCompareOperator(clause.getUiCompareOperator()));
			dbClause.setCompareToLiteralValue(clause.getCompareToLiteralValue());
			if(clause.getCompareToMappedValue() != null){
				dbClause.setCompareToMappedValue(entityMappingManager.getEntityMapping(clause.getCompareToMappedValue().getId()));
			}
			dbClause.setConditionValueType(convertConditionValueType(clause.getUiConditionValueType()));
			// Dereferenced without a check, so every UI clause must carry an entity mapping.
			dbClause.setEntityMapping(entityMappingManager.getEntityMapping(clause.getEntityMapping().getId()));
			dbClause.setJoinPrefix(convertJoinPrefix(clause.getUiJoinPrefix()));
			dbClause.setLayerNumber(clause.getLayerNumber());
			dbClause.setNegate(clause.isNegate());
			dbClause.setOrdering(clause.getOrdering());
			dbClause.setGroupNumber(clause.getGroupNumber());
			dbClause.setIgnoreCase(clause.isIgnoreCase());
			dbClauses.add(dbClause);
		}
		return dbClauses;
	}

	//******************* Converts Clause join prefix **************************************
	private static RuleClauseJoinPrefixEnum convertJoinPrefix(UiRuleClauseJoinPrefixEnum joinPrefix) {
		// And and Or map by name; any other UI prefix, including UI Null, becomes entity Null.
		switch(joinPrefix){
		case And : return RuleClauseJoinPrefixEnum.And;
		case Or : return RuleClauseJoinPrefixEnum.Or;
		default : return RuleClauseJoinPrefixEnum.Null;
		}
	}

	//******************* Converts Condition Value type to ConditionValueTypeEnum ***********
	private static ConditionValueTypeEnum convertConditionValueType(UiConditionValueTypeEnum conditionValueType) {
		// Listed types map by name; anything else becomes value.
		switch(conditionValueType){
		case mappedField : return ConditionValueTypeEnum.mappedField;
		case value : return ConditionValueTypeEnum.value;
		default : return ConditionValueTypeEnum.value; 
		}
	}

	//******************* Converts Rule Compare Operator to RuleCompareOperator Enum *********
	private static RuleCompareOperatorEnum convertCompareOperator(UiRuleCompareOperatorEnum compareOperator) {
		// Each UI operator maps to the entity operator of the same name; anything unlisted becomes
		// Equals.
		switch(compareOperator){
		case Contains : return RuleCompareOperatorEnum.Contains;
		case EndsWith : return RuleCompareOperatorEnum.EndsWith;
		case Equals : return RuleCompareOperatorEnum.Equals;
		case GreaterThan : return RuleCompareOperatorEnum.GreaterThan;
		case GreaterThanEqualsTo : return RuleCompareOperatorEnum.GreaterThanEqualsTo;
		case In : return RuleCompareOperatorEnum.In;
		case IsEmpty : return RuleCompareOperatorEnum.IsEmpty;
		case LessThan : return RuleCompareOperatorEnum.LessThan;
		case LessThanEqualsTo : return RuleCompareOperatorEnum.LessThanEqualsTo;
		case StartsWith : return RuleCompareOperatorEnum.StartsWith;
		default : return RuleCompareOperatorEnum.Equals; 
		}
	}

	//******************* Get Provider from list of UI Providers **************************
	private static List<Partner> getProviderList(List<UIProvider> uiProviders) {
		// One partnerManager lookup per entry, in order; whatever getProvider returns is added as
		// is, with no null check.
		List<Partner> providers = new ArrayList<Partner>();
		for(UIProvider uiProvider : uiProviders){
			Provider provider = partnerManager.getProvider(uiProvider.getId());
			providers.add(provider);
		}
		return providers;
	}
	
	//******************* Get Publishers from list of UI Publishers **************************
	private static List<Partner> getPublisherList(List<UIPublisher> uiPublishers) {
		// Same as getProviderList, using getPublisher for each UI publisher id.
		List<Partner> publishers = new ArrayList<Partner>();
		for(UIPublisher uiPublisher : uiPublishers){
			Publisher publisher = partnerManager.getPublisher(uiPublisher.getId());
			publishers.add(publisher);
		}
		return publishers;
	}
	
	//******************* Create UIAction from ChangeCausingPredicate ***********************
	public static List<EPGUIAction> createEPGUIAction(ChangeCausingPredicate predicate){
		// Only an UpdatePredicate yields actions: a one-element list holding an UPDATE action with
		// the predicate id, a FIELDTYPE parameter set to the literal value and label key UPDATE.
		// Any other predicate, including null, returns null rather than an empty list.
		ArrayList<EPGUIAction> epgUiActions = new ArrayList<EPGUIAction>();
		if(predicate instanceof UpdatePredicate){
			UpdatePredicate update = (UpdatePredicate)predicate;
			EPGUIAction epgAction = new EPGUIAction( EPGNormalizationActionEnum.UPDATE.toString(), update.getId());
			epgAction.addParam(EPGActionParams.FIELDTYPE.toString(), update.getLiteralValue());
			epgAction.setLabelKey(EPGNormalizationActionEnum.UPDATE.toString());
			epgUiActions.add(epgAction);
		}
		else {
			return null;
		}
		
		return epgUiActions;
	}
	
	//******************* Convert from RuleCompareOperatorEnum to UiRuleCompareOperatorEnum
	private static UiRuleCompareOperatorEnum convertToUiRuleCompareOperatorEnum(
			RuleCompareOperatorEnum ruleComparator) {
		// Null gives null; listed constants map by name, and an unlisted one also gives null,
		// unlike the reverse converter, which falls back to Equals.
		UiRuleCompareOperatorEnum uiRuleComparator;
		if(ruleComparator != null) {
			switch (ruleComparator) {
			case Equals:
				uiRuleComparator = UiRuleCompareOperatorEnum.Equals;
				break;
	
			case GreaterThan:
				uiRuleComparator = UiRuleCompareOperatorEnum.GreaterThan;
				break;
	
			case GreaterThanEqualsTo:
				uiRuleComparator = UiRuleCompareOperatorEnum.GreaterThanEqualsTo;
				break;
	
			case LessThan:
				uiRuleComparator = UiRuleCompareOperatorEnum.LessThan;
				break;
	
			case LessThanEqualsTo:
				uiRuleComparator = UiRuleCompareOperatorEnum.LessThanEqualsTo;
				break;
	
			case Contains:
				uiRuleComparator = UiRuleCompareOperatorEnum.Contains;
				break;
	
			case In:
				uiRuleComparator = UiRuleCompareOperatorEnum.In;
				break;
	
			case StartsWith:
				uiRuleComparator = UiRuleCompareOperatorEnum.StartsWith;
				break;
	
			case EndsWith:
				uiRuleComparator = UiRuleCompareOperatorEnum.EndsWith;
				break;
	
			case IsEmpty:
				uiRuleComparator = UiRuleCompareOperatorEnum.IsEmpty;
				break;
	
			default:
				uiRuleComparator = null;
				break;
			}
			
			return uiRuleComparator;
		}
		else {
			return null;
		}
	}
	
	//******************* Convert from ConditionValueTypeEnum to UiConditionValueTypeEnum
	private static UiConditionValueTypeEnum convertToUiConditionValueTypeEnum(
			ConditionValueTypeEnum conditionValueType) {
		// Null gives null; value and mappedField map by name and anything else gives null, while
		// the reverse converter falls back to value.
		UiConditionValueTypeEnum uiConditionValueType;
		if(conditionValueType != null) {
			switch (conditionValueType) {
			case value:
				uiConditionValueType = UiConditionValueTypeEnum.value;
				break;
	
			case mappedField:
				uiConditionValueType = UiConditionValueTypeEnum.mappedField;
				break;
	
			default:
				uiConditionValueType = null;
				break;
			}
			
			return uiConditionValueType;
		}
		else {
			return null;
		}
	}
	
	//******************** Convert from RuleClauseJoinPrefixEnum to UiRuleClauseJoinPrefixEnum
	private static UiRuleClauseJoinPrefixEnum convertToUiRuleClauseJoinPrefixEnum(
			RuleClauseJoinPrefixEnum ruleClauseJoinPrefix) {
		UiRuleClauseJoinPrefixEnum uiRuleClauseJoinPrefix;
		if(ruleClauseJoinPrefix != null) {
			switch (ruleClauseJoinPrefix) {
			// Entity Null shows as And in the UI, so a clause stored with prefix Null and saved
			// back through convertJoinPrefix is stored as And.
			case Null:
				uiRuleClauseJoinPrefix = UiRuleClauseJoinPrefixEnum.And;
				break;
	
			case And:
				uiRuleClauseJoinPrefix = UiRuleClauseJoinPrefixEnum.And;
				break;
	
			case Or:
				uiRuleClauseJoinPrefix = UiRuleClauseJoinPrefixEnum.Or;
				break;
	
			default:
				uiRuleClauseJoinPrefix = UiRuleClauseJoinPrefixEnum.Null;
				break;
			}
			
			return uiRuleClauseJoinPrefix;
		}
		else {
			return null;
		}
	}	

	/**
	 * Type, start date and status are dereferenced without checks and must be non-null; a missing
	 * end date becomes 0. Exceptions from parsing comments or step info propagate to the caller.
	 */
	public static UIExecutionLog createUIJob(JobEntity job) throws Exception {
		UIExecutionLog uiJob = new UIExecutionLog();
		uiJob.setId(job.getId());
		uiJob.setJobType(job.getType().toString());
		uiJob.setPartnerId(job.getPartnerId());
		uiJob.setStartDate(job.getStartDate().getTime());
		uiJob.setEndDate(job.getEndDate() != null? job.getEndDate().getTime() : 0);
		uiJob.setStatus(job.getStatus().toString());
		uiJob.setTaskId(job.getTaskId());
		
		// The duration is set only when both dates are non-zero; e.g. start 1,000,000 and end
		// 1,090,000 give 90,000 ms, shown as "1 minutes 30 seconds ", while a job with no end date
		// gets none.
		if(uiJob.getStartDate() != 0 && uiJob.getEndDate() != 0){
			uiJob.setExecutionTime(getTimeDescription(uiJob.getEndDate() - uiJob.getStartDate()));
		}
		uiJob.setRunOn(job.getRunOn());
		// The comments column holds JSON, parsed into a DTO whose text is passed as the message
		// code to ApplicationContextUtil.getMessage.
		JobCommentsDto dto = getCommentsDto(job.getComments());
		if(dto.getComments() != null && !"".equals(dto.getComments().trim())){
			Object[] args = null;
			// The message arguments are the job's run-on value alone, or, when the DTO names a
			// recovered-from job, that value followed by the recovered job's run-on value.
			if(dto.getRecoveredFrom() == null){
				args = new Object[]{job.getRunOn()};
			}
			else{
				args = new Object[]{job.getRunOn(), jobManager.getJob(dto.getRecoveredFrom()).getRunOn()};
			}
			uiJob.setComments(ApplicationContextUtil.getMessage(dto.getComments(), args));
		}		
		// Starts empty, so null or blank step info yields an empty step list instead of null.
		JobStep[] steps = new JobStep[0];
		if(job.getStepInfo()!=null && !"".equals(job.getStepInfo().trim())){
			steps = (JobStep[])JsonUtil.readArray(job.getStepInfo(), JobStep.class);
		}
		
		List<UIExecutionStep> uisteps = new ArrayList<UIExecutionStep>();
		// Each step's end date, start date and status must be non-null; its duration uses the same
		// formatter, so a step shorter than one second shows "< 1 seconds".
		for(JobStep step : steps){
			UIExecutionStep uiStep = new UIExecutionStep();
			uiStep.setEndDate(step.getEndDate().getTime());
			uiStep.setStartDate(step.getStartDate().getTime());
			uiStep.setName(step.getStepName());
			uiStep.setStatus(step.getStatus().toString());
			uiStep.setExecutionTime(getTimeDescription(uiStep.getEndDate() - uiStep.getStartDate()));
			uisteps.add(uiStep);
		}
		uiJob.setSteps(uisteps);
		
		job.getStepInfo();
		return uiJob;
	}

	/**
	 * Blank comments give an empty DTO without parsing; otherwise the JSON is read into
	 * JobCommentsDto, and malformed JSON throws out of createUIJob.
	 */
	private static JobCommentsDto getCommentsDto(String comments) throws Exception{
		if(StringUtils.isBlank(comments) )
			return new JobCommentsDto();
		return (JobCommentsDto)mapper.readValue(comments, JobCommentsDto.class);
	}
	public static JobFilter createJobFilter(ExecutionLogFilter filter) {
		// Partner id and type go to the constructor and the two dates to setDate as a pair; task
		// id and status are copied as they are.
		JobFilter jobFilter = new JobFilter(filter.getPartnerId(), filter.getPartnerType());
		jobFilter.setDate(filter.getStartDate(), filter.getEndDate());
		jobFilter.setTaskId(filter.getTaskId());
		jobFilter.setStatus(filter.getStatus());
		return jobFilter;
	}

	public static PageFilter createPageFeature(ExecutionLogFilter filter) {
		// Copies page number and size, and passes sort property and direction together to
		// setSortProperty.
		PageFilter pageFilter = new PageFilter();
		pageFilter.setPageNumber(filter.getPageNumber());
		pageFilter.setPageSize(filter.getPageSize());
		pageFilter.setSortProperty(filter.getSortProperty(), filter.isAscending());
		return pageFilter;
	}
	
	/**
	 * Formats a millisecond span as hours, minutes and seconds. Whole days count as hours:
	 * 90,061,000 ms (25 h 1 min 1 s) gives "25 hours 1 minutes 1 seconds ".
	 * Parts equal to zero are left out, and the result keeps a trailing space.
	 */
	private static String getTimeDescription(long time){
		StringBuilder builder = new StringBuilder();
		// Any span below 1000 ms, zero and negative included, returns this fixed text, which,
		// unlike the other results, has no trailing space.
		if(time < 1000 )
			return "< 1 seconds";
		// Hours are not capped while minutes and seconds are taken modulo 60, and leftover
		// milliseconds are dropped; e.g. 3,600,000 ms gives "1 hours " and 60,500 ms gives "1
		// minutes ".
		long hours = (time /(60 * 60 * 1000));
		long minutes = ( time / (60 * 1000) % 60);
		long seconds = ( time / 1000 % 60);
		if(hours > 0)
			builder.append(hours).append(" hours ");
		if(minutes > 0 )
			builder.append(minutes).append(" minutes ");
		if(seconds > 0 )
			builder.append(seconds).append(" seconds ");
		return builder.toString();
	}
}
