/*
 * Converts EPG data between the back-end entity objects (schedules, programs, stations, providers,
 * publishers, activity logs, validation and normalization groups, rules, clauses, predicates,
 * entity mappings) and the client-side model objects, in both directions. Back-end-to-UI methods
 * copy fields into new UI objects, translate each back-end enum to its UI counterpart, and descend
 * from groups to rules to clauses and predicates to entity mappings. UI-to-back-end methods build
 * new entities but do not convert referenced providers, publishers or entity mappings from the UI
 * objects; they reload them by id through the two static managers or the IEntityMappingManager the
 * caller passes in. Ids are copied back only when the UI side marks them as assigned: non-null for
 * groups, not -1 for rules and predicates, not 0 for clauses. All methods are static, and the only
 * shared state is the two manager references.
 */
package com.ericsson.cms.epgmgmt.server;

import com.ericsson.cms.epgmgmt.client.model.UIActivityLog;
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
import com.ericsson.cms.epgmgmt.entity.EpgAlarmActivityLog;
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
import com.ericsson.cms.epgmgmt.service.IEntityMappingManager;
import com.ericsson.cms.epgmgmt.service.IProviderManager;
import com.ericsson.cms.epgmgmt.service.IPublisherManager;
import com.sysavio.neptune.util.InjectionUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Utility class, used to convert back-end objects to client objects (UI) and
 * client objects to backend objects.
 * */
public class ObjectsConverter {
	/**
	 * Looked up once, when the class is first initialised, and shared by every call;
	 * getProviderList resolves each UI provider id back to a back-end Provider through it.
	 */
	private static IProviderManager providerManager = (IProviderManager) InjectionUtil.injectInstance("cms/ProviderManager/local", IProviderManager.class);
	/**
	 * Looked up once at class initialisation like providerManager; getPublisherList uses it to
	 * reload each UI publisher by id.
	 */
	private static IPublisherManager publisherManager = (IPublisherManager) InjectionUtil.injectInstance("cms/PublisherManager/local", IPublisherManager.class);

	/**
	 * Copies every schedule attribute field by field into a new UiSchedule. The only translation
	 * is the live/tape/delay mode, which moves from the back-end enum to LiveTapeDelayEnum. A null
	 * schedule throws NullPointerException at the first getter.
	 */
	public static UiSchedule createUiSchedule(Schedule schedule) {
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
		// Defaults to Live, so a schedule whose getLiveTapeDelay() returns null still ends with
		// setLiveTapeDelay(Live). The default branch below also leaves Live in place for any
		// back-end constant not listed.
		LiveTapeDelayEnum playMode=LiveTapeDelayEnum.Live;
		// Checked first because switching on a null enum throws NullPointerException.
		if (schedule.getLiveTapeDelay()!=null){
			switch (schedule.getLiveTapeDelay()) {
			case Delay:
				playMode = LiveTapeDelayEnum.Delay;
				break;
			case Live:
				playMode = LiveTapeDelayEnum.Live;
				break;
			case Tape:
				playMode = LiveTapeDelayEnum.Tape;			
				break;
			default:
				break;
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

	/**
	 * Copies the program's descriptive, rating, genre, date and user-data fields one to one into a
	 * new UiProgram, with no type or enum translation; a null program throws NullPointerException.
	 */
	public static UiProgram createUiProgram(Program program) {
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

	/**
	 * Create station that holds only basic info of a station
	 * 
	 * @param station
	 *            - backend station
	 * @return ui station
	 */
	public static UiStation createBasicUiStation(Station station) {
		// Only name, id, call sign and affiliation are copied; every other UiStation field keeps
		// its default.
		UiStation uiStation = new UiStation();
		uiStation.setStationName(station.getStationName());
		uiStation.setStationId(station.getStationId());
		uiStation.setCallSign(station.getCallSign());
		uiStation.setAffiliation(station.getAffiliation());
		return uiStation;
	}

	/**
	 * Create basic ui validation group from back-end object.
	 * 
	 * @param validationGroup
	 *            Data base object
	 */
	public static UiValidationGroup createBasicValidationGroup(ValidationGroup validationGroup) {
		// Copies only id, enabled flag, name and update date; providers, rules and the global flag
		// stay unset, unlike createUiValidationGroup.
		UiValidationGroup uiValidationGroup = new UiValidationGroup();
		uiValidationGroup.setId(validationGroup.getId());
		uiValidationGroup.setEnabled(validationGroup.getEnabled());
		uiValidationGroup.setName(validationGroup.getName());
		uiValidationGroup.setUpdateDate(validationGroup.getUpdateDate());
		return uiValidationGroup;
	}
	
	/**
	 * Convert back-end activity log to ui object.
	 * 
	 * @param aal
	 *            Data base object
	 */
	public static UIActivityLog createUIActivityLog(EpgAlarmActivityLog aal) {
		UIActivityLog uiActivityLog = new UIActivityLog();
		// Severity and component are passed on as their toString text and the activity date as the
		// getTime() result of the created date, so a null severity, component or created date
		// throws NullPointerException here.
		uiActivityLog.setSeverity(aal.getSeverity().toString());
		uiActivityLog.setComponent(aal.getComponent().toString());
		uiActivityLog.setActivityDate(aal.getCreatedDate().getTime());
		uiActivityLog.setDescription(aal.getDescription());
		return uiActivityLog;
	}

	/**
	 * Convert back-end normalization group to UI basic representation.
	 * 
	 * @param normalizationGroup
	 *            Data base object
	 */
	public static UiNormalizationGroup createBasicUiNormalizationGroup(NormalizationGroup normalizationGroup) {
		// Same four fields as createBasicValidationGroup; the global flags, providers, publishers
		// and rules are not filled in.
		UiNormalizationGroup uiNormalizationGroup = new UiNormalizationGroup();
		uiNormalizationGroup.setId(normalizationGroup.getId());
		uiNormalizationGroup.setEnabled(normalizationGroup.getEnabled());
		uiNormalizationGroup.setName(normalizationGroup.getName());
		uiNormalizationGroup.setUpdateDate(normalizationGroup.getUpdateDate());
		return uiNormalizationGroup;
	}

	/**
	 * Convert complete normalization group to UI representation.
	 * 
	 * @param normalizationGroup
	 *            Complete normalization group object
	 */
	public static UiNormalizationGroup createFullNormalizationGroup(NormalizationGroup normalizationGroup, List<Provider> providers, List<Publisher> publishers,
			List<NormalizationRule> rules) {
		// The group entity supplies the scalar fields and the two global flags, while the
		// provider, publisher and rule lists are built from the arguments, not from the entity's
		// own collections.
		UiNormalizationGroup uiNormalizationGroup = new UiNormalizationGroup();
		uiNormalizationGroup.setId(normalizationGroup.getId());
		uiNormalizationGroup.setEnabled(normalizationGroup.getEnabled());
		uiNormalizationGroup.setName(normalizationGroup.getName());

		uiNormalizationGroup.setUpdateDate(normalizationGroup.getUpdateDate());
		uiNormalizationGroup.setIsGlobalForProviders(normalizationGroup.isGlobalForProviders());
		uiNormalizationGroup.setIsGlobalForPublishers(normalizationGroup.isGlobalForPublishers());

		// The entity's provider collection only decides whether a provider list is set at all;
		// when it is null the UI group keeps its default and the providers argument is not read.
		// When it is non-null, the providers argument must be non-null because it is iterated.
		if (normalizationGroup.getProviders() != null) {
			uiNormalizationGroup.setProviders(createBasicUIProviderList(providers));
		}
		
		if (normalizationGroup.getPublishers() != null) {
			List<UIPublisher> listPublishers = new ArrayList<UIPublisher>();
			// Each publisher goes through createPublisher, so contact and email are included,
			// whereas the providers above carry only id, name and active flag.
			for (Publisher publisher : publishers) {
				listPublishers.add(createPublisher(publisher));
			}
			uiNormalizationGroup.setPublishers(listPublishers);
		}

		uiNormalizationGroup.setUpdateDate(normalizationGroup.getUpdateDate());
		List<UiNormalizationRule> listNormalizationRule = new ArrayList<UiNormalizationRule>();
		// Rules are converted in the order of the rules list; an empty list gives an empty rule
		// list and a null list throws NullPointerException.
		for (NormalizationRule rule : rules) {
			listNormalizationRule.add(createUiNormalizationRule(rule));
		}
		uiNormalizationGroup.setRules(listNormalizationRule);
		return uiNormalizationGroup;
	}

	/**
	 * Create UI normalization rule from back-end object.
	 * 
	 * @param rule
	 *            normalization rule object
	 * @return UI object
	 */
	public static UiNormalizationRule createUiNormalizationRule(NormalizationRule rule) {
		UiNormalizationRule uiRule = new UiNormalizationRule();
		uiRule.setId(rule.getId());
		uiRule.setName(rule.getName());
		// The rule's predicate is cast to ChangeCausingPredicate, so any other predicate type
		// throws ClassCastException; a null predicate passes the cast and becomes a null UI
		// predicate.
		uiRule.setPredicate(ObjectsConverter.createUiChangeCausingPredicate((ChangeCausingPredicate) rule.getPredicate()));
		uiRule.setOrdering(rule.getOrdering());
		List<UiClause> listUiClauses = new ArrayList<UiClause>();
		for (Clause clause : rule.getClauses()) {
			listUiClauses.add(createUiClause(clause));
		}
		// Sorted by UiClause's natural ordering, so the client gets clauses in that order whatever
		// order getClauses() returned. The validation path in createUiValidationRuleList adds
		// clauses without sorting.
		Collections.sort(listUiClauses);
		uiRule.setClauses(listUiClauses);
		return uiRule;
	}

	/**
	 * Create UI clause from back-end object.
	 * 
	 * @param clause
	 *            clause object from database
	 */
	private static UiClause createUiClause(Clause clause) {
		// A null clause converts to null instead of throwing; callers add that null to their list
		// unchanged.
		if (clause != null) {
			UiClause uiClause = new UiClause();
			uiClause.setNegate(clause.isNegate());
			uiClause.setCompareToLiteralValue(clause.getCompareToLiteralValue());
			// Both mapping references go through createEntityMapping, which returns null for a
			// missing mapping, so a clause with no compare-to mapping gets a null mapped value.
			uiClause.setCompareToMappedValue(createEntityMapping(clause.getCompareToMappedValue()));
			uiClause.setEntityMapping(createEntityMapping(clause.getEntityMapping()));
			uiClause.setId(clause.getId());
			uiClause.setLayerNumber(clause.getLayerNumber());
			uiClause.setOrdering(clause.getOrdering());
			uiClause.setGroupNumber(clause.getGroupNumber());
			// The three enum fields use the convertToUi helpers, each of which returns null for a
			// null back-end value.
			uiClause.setUiCompareOperator(convertToUiRuleCompareOperatorEnum(clause.getCompareOperator()));
			uiClause.setUiConditionValueType(convertToUiConditionValueTypeEnum(clause.getConditionValueType()));
			// A back-end Null join prefix comes back as And; see
			// convertToUiRuleClauseJoinPrefixEnum.
			uiClause.setUiJoinPrefix(convertToUiRuleClauseJoinPrefixEnum(clause.getJoinPrefix()));
			uiClause.setIgnoreCase(clause.isIgnoreCase());
			return uiClause;
		} else {
			return null;
		}

	}

	/**
	 * Create UI change causing predicate from back-end database object.
	 * 
	 * @param predicate
	 *            change causing predicate
	 */
	public static UiChangeCausingPredicate createUiChangeCausingPredicate(ChangeCausingPredicate predicate) {
		// Only CreatePredicate and UpdatePredicate are recognised; a null predicate or any other
		// ChangeCausingPredicate subtype falls through to the final return null.
		if (predicate != null) {
			if (predicate instanceof CreatePredicate) {
				UiCreatePredicate uiCreatePredicate = new UiCreatePredicate();
				uiCreatePredicate.setId(predicate.getId());
				uiCreatePredicate.setEntityMapping(createEntityMapping(predicate.getEntityMapping()));
				uiCreatePredicate.setLiteralValue(predicate.getLiteralValue());
				// The mapped value is read through the subtype cast, while id, entity mapping and
				// literal value are read through the ChangeCausingPredicate type.
				uiCreatePredicate.setMappedValue(createEntityMapping(((CreatePredicate) predicate).getMappedValue()));
				return uiCreatePredicate;

			} else if (predicate instanceof UpdatePredicate) {
				UiUpdatePredicate uiUpdatePredicate = new UiUpdatePredicate();
				uiUpdatePredicate.setEntityMapping(createEntityMapping(predicate.getEntityMapping()));
				uiUpdatePredicate.setId(predicate.getId());
				uiUpdatePredicate.setLiteralValue(predicate.getLiteralValue());
				// Same field set as the create branch, read through the UpdatePredicate cast, but
				// the result is a UiUpdatePredicate.
				uiUpdatePredicate.setMappedValue(createEntityMapping(((UpdatePredicate) predicate).getMappedValue()));
				return uiUpdatePredicate;
			}
		}
		return null;
	}

	/**
	 * Convert provider object from database to user interface object
	 * 
	 * @param provider
	 */
	public static UIProvider createProvider(Provider provider) {
		// Copies id, name, contact and email; the active flag is not set here, unlike the provider
		// entries built by createBasicUIProviderList.
		UIProvider uiProvider = new UIProvider();
		uiProvider.setId(provider.getId());
		uiProvider.setName(provider.getName());
		uiProvider.setContact(provider.getContact());
		uiProvider.setEmail(provider.getEmail());
		return uiProvider;
	}

	/**
	 * Convert publisher object from database to user interface object
	 * 
	 * @param publisher
	 */
	public static UIPublisher createPublisher(Publisher publisher) {
		UIPublisher uiPublisher = new UIPublisher();
		uiPublisher.setId(publisher.getId());
		uiPublisher.setName(publisher.getName());
		uiPublisher.setContact(publisher.getContact());
		uiPublisher.setEmail(publisher.getEmail());
		return uiPublisher;
	}

	/**
	 * Create UI entity mapping from entity mappings.
	 * 
	 * @param mappings
	 *            entity mappings
	 * @return list of UI mappings
	 */
	public static List<UiEntityMapping> createUiEntityMappings(List<EntityMapping> mappings) {
		List<UiEntityMapping> list = new ArrayList<UiEntityMapping>();
		// Each mapping is converted by createEntityMapping in list order; a null element becomes a
		// null entry and a null list throws NullPointerException.
		for (EntityMapping mapping : mappings) {
			UiEntityMapping uiMapping = createEntityMapping(mapping);
			list.add(uiMapping);
		}
		return list;
	}

	/**
	 * Create UI entity mapping from entity mapping.
	 * 
	 * @param mapping
	 *            entity mapping object
	 * @return UI entity mapping object
	 */
	private static UiEntityMapping createEntityMapping(EntityMapping mapping) {
		if (mapping != null) {
			UiEntityMapping uiMapping = new UiEntityMapping();
			uiMapping.setId(mapping.getId());
			uiMapping.setName(mapping.getName());
			uiMapping.setTableName(mapping.getTableName());
			uiMapping.setColumnName(mapping.getColumnName());
			uiMapping.setAltColumnName1(mapping.getAltColumnName1());
			uiMapping.setAltColumnName2(mapping.getAltColumnName2());
			uiMapping.setAltColumnValue1(mapping.getAltColumnValue1());
			uiMapping.setAltColumnValue2(mapping.getAltColumnValue2());
			// String is the fallback type, used both when the back-end data type is null and for
			// any constant other than Boolean, DateTime or Int. For example, a mapping typed Int
			// becomes Int, and one with no data type becomes String.
			EntityMappingDataTypeEnum dataType = EntityMappingDataTypeEnum.String;
			if (mapping.getDataType() != null) {
				switch (mapping.getDataType()) {
				case Boolean:
					dataType = EntityMappingDataTypeEnum.Boolean;
					break;
				case DateTime:
					dataType = EntityMappingDataTypeEnum.DateTime;
					break;
				case Int:
					dataType = EntityMappingDataTypeEnum.Int;
					break;
				default:
					dataType = EntityMappingDataTypeEnum.String;
					break;
				}
				uiMapping.setDataType(dataType);
			} else {
				uiMapping.setDataType(EntityMappingDataTypeEnum.String);
			}
			// The display name is looked up by the mapping's name through EntityMappingConstants,
			// not copied from a field of the mapping.
			uiMapping.setDisplayName(EntityMappingConstants.getString(mapping.getName()));
			uiMapping.setAllowAsCriteria(mapping.isAllowAsCriteria());
			uiMapping.setAllowAsPredicate(mapping.isAllowAsPredicate());
			return uiMapping;
		} else {
			return null;
		}
	}

	/**
	 * Create UI validation group from back-end validation group. This UI
	 * validation group will contain providers and associated rules.
	 * 
	 * @param validationGroup
	 *            back-end validation group object from database
	 * @return UI validation group
	 */
	public static UiValidationGroup createUiValidationGroup(ValidationGroup validationGroup, List<Provider> providers, List<ValidationRule> rules) {
		// Scalar fields and the global flag come from the entity, while providers and rules come
		// from the lists passed in.
		UiValidationGroup uiValidationGroup = new UiValidationGroup();
		uiValidationGroup.setId(validationGroup.getId());
		uiValidationGroup.setEnabled(validationGroup.getEnabled());
		uiValidationGroup.setName(validationGroup.getName());
		uiValidationGroup.setUpdateDate(validationGroup.getUpdateDate());
		// As in createFullNormalizationGroup, the entity's provider collection only decides
		// whether the providers argument is converted; a null collection leaves the UI group's
		// providers unset.
		if (validationGroup.getProviders() != null) {
			uiValidationGroup.setProviders(createBasicUIProviderList(providers));
		}		
		// Rules are converted unconditionally, so the rules argument must be non-null.
		uiValidationGroup.setRules(createUiValidationRuleList(rules));
		uiValidationGroup.setGlobal(validationGroup.isGlobal());
		return uiValidationGroup;
	}

	/**
	 * Create UI providers for UI validation group.
	 * 
	 * @param providers
	 *            list of providers associated with validation group
	 * @return list of UI providers
	 */
	private static List<UIProvider> createBasicUIProviderList(List<Provider> providers) {
		// Each UI provider carries only id, name and active flag; contact and email stay unset,
		// unlike createProvider.
		List<UIProvider> uiProviders = new ArrayList<UIProvider>();
		for (Provider provider : providers) {
			UIProvider uiProvider = new UIProvider();
			uiProvider.setId(provider.getId());
			uiProvider.setName(provider.getName());
			uiProvider.setActive(provider.isActive());
			uiProviders.add(uiProvider);
		}
		return uiProviders;
	}

	/**
	 * Create list of UI validation rules.
	 * 
	 * @param validationRules
	 *            list of back-end validation rules
	 * @return list of UI validation rules
	 */
	private static List<UiValidationRule> createUiValidationRuleList(List<ValidationRule> validationRules) {
		List<UiValidationRule> uiRules = new ArrayList<UiValidationRule>();
		for (ValidationRule rule : validationRules) {
			// The rule id goes into the UiValidationRule constructor rather than a setter.
			UiValidationRule uiRule = new UiValidationRule(rule.getId());
			uiRule.setName(rule.getName());
			// Clauses are appended in the order getClauses() yields them, with no sort; a null
			// clause becomes a null entry through createUiClause.
			for (Clause clause : rule.getClauses()) {
				uiRule.addClause(createUiClause(clause));
			}
			// The predicate is cast to LogPredicate and then dereferenced by createUiLogPredicate,
			// so each validation rule must carry a non-null LogPredicate; another type throws
			// ClassCastException and null throws NullPointerException.
			uiRule.setPredicate(createUiLogPredicate((LogPredicate) rule.getPredicate()));
			uiRules.add(uiRule);
		}
		return uiRules;
	}

	/**
	 * Create UI version of log predicate from database object.
	 * 
	 * @param predicate
	 *            predicate object
	 * @return UI log predicate
	 */
	private static UiLogPredicate createUiLogPredicate(LogPredicate predicate) {
		// The log message goes into the constructor; id and error level are set afterwards.
		UiLogPredicate uiPredicate = new UiLogPredicate(predicate.getLogMessage());
		uiPredicate.setId(predicate.getId());
		uiPredicate.setErrorLevel(convertUiErrorLevel(predicate.getErrorLevel()));
		return uiPredicate;
	}

	/**
	 * Convert back-end enumeration to UI enumeration.
	 * 
	 * @param errorLevel
	 *            back-end error level
	 * @return UI error level enum
	 */
	private static UiRuleErrorLevelEnum convertUiErrorLevel(RuleErrorLevelEnum errorLevel) {
		// Switching on a null level throws NullPointerException, so the predicate must have an
		// error level. Back-end ABORT maps to Abort, INFO to Info and WARNING to Warning.
		switch (errorLevel) {
		case ABORT:
			return UiRuleErrorLevelEnum.Abort;
		case INFO:
			return UiRuleErrorLevelEnum.Info;
		case WARNING:
			return UiRuleErrorLevelEnum.Warning;
		// Any back-end level without its own case is shown as Abort.
		default:
			return UiRuleErrorLevelEnum.Abort;
		}
	}

	/**
	 * Create back-end validation group object from UI validation group.
	 * 
	 * @param uiValidationGroup
	 *            UI validation group
	 * @param entityManager
	 *            entity manager service reference
	 * @return back-end validation group object
	 */
	public static ValidationGroup createValidationGroup(UiValidationGroup uiValidationGroup, IEntityMappingManager entityManager) {
		ValidationGroup vGroup = new ValidationGroup();
		// A null id marks a group that has no stored id yet, so the new entity's id is left as
		// ValidationGroup's constructor set it.
		if (uiValidationGroup.getId() != null) {
			vGroup.setId(uiValidationGroup.getId());
		}		
		vGroup.setEnabled(uiValidationGroup.getEnabled());
		vGroup.setName(uiValidationGroup.getName());
		// Providers are reloaded by id through providerManager rather than built from the UI
		// objects, so only each UIProvider's id is used; a null UI list is passed on as null.
		if(uiValidationGroup.getProviders() != null)
		{
			vGroup.setProviders(getProviderList(uiValidationGroup.getProviders()));
		}
		else
			vGroup.setProviders(null);
		
		// Rules and their clauses are rebuilt with entityManager reloading every referenced entity
		// mapping by id; getRules() must be non-null because it is iterated.
		vGroup.setRules(createValidationRuleList(uiValidationGroup.getRules(), entityManager));
		vGroup.setGlobal(uiValidationGroup.isGlobal());
		return vGroup;
	}

	/**
	 * Create back-end normalization group object from UI normalization group.
	 * 
	 * @param uiNormalizationGroup
	 *            UI normalization group
	 * @param entityManager
	 *            entity manager service reference
	 * @return back-end normalization group object
	 */
	public static NormalizationGroup createNormalizationGroup(UiNormalizationGroup uiNormalizationGroup, IEntityMappingManager entityManager) {
		NormalizationGroup nGroup = new NormalizationGroup();
		if (uiNormalizationGroup.getId() != null) {
			nGroup.setId(uiNormalizationGroup.getId());
		}	
		nGroup.setEnabled(uiNormalizationGroup.getEnabled());
		nGroup.setName(uiNormalizationGroup.getName());
		
		// Providers and publishers follow the same rule as in createValidationGroup: a null UI
		// list stays null, otherwise each element is reloaded by id through the static manager for
		// its type.
		if(uiNormalizationGroup.getProviders() != null)
		{
			nGroup.setProviders(getProviderList(uiNormalizationGroup.getProviders()));
		}
		else
			nGroup.setProviders(null);

		if(uiNormalizationGroup.getPublishers() != null)
		{
			nGroup.setPublishers(getPublisherList(uiNormalizationGroup.getPublishers()));
		}
		else
			nGroup.setPublishers(null);
		
		// Each rule's predicate must be a UiUpdatePredicate; see createNormalizationRuleList.
		nGroup.setRules(createNormalizationRuleList(uiNormalizationGroup.getRules(), entityManager));
		nGroup.setGlobalForProviders(uiNormalizationGroup.isGlobalForProviders());
		nGroup.setGlobalForPublishers(uiNormalizationGroup.isGlobalForPublishers());
		return nGroup;
	}

	/**
	 * Create back-end validation rules from UI validation rules.
	 * 
	 * @param rules
	 *            UI validation rules
	 * @param entityManager
	 *            entity manager service reference
	 * @return list of back-end validation rules
	 */
	private static List<ValidationRule> createValidationRuleList(List<UiValidationRule> rules, IEntityMappingManager entityManager) {
		List<ValidationRule> validationRules = new ArrayList<ValidationRule>();
		for (UiValidationRule rule : rules) {
			ValidationRule validationRule = new ValidationRule();
			// -1 marks a UI rule with no stored id; for example a rule with id -1 leaves the
			// entity id unset, while id 42 is copied across.
			if (rule.getId() != -1L) {
				validationRule.setId(rule.getId());
			}
			// A rule without a name gets the new entity's toString() text, so the name is never
			// left null.
			validationRule.setName(rule.getName() != null ? rule.getName() : validationRule.toString());
			validationRule.setClauses(createClauses(rule.getClauses(), entityManager));
			// Calls the one-argument overload, which always builds a LogPredicate; a null UI
			// predicate throws NullPointerException there.
			validationRule.setPredicate(ObjectsConverter.convertPredicate(rule.getPredicate()));
			validationRules.add(validationRule);
		}
		return validationRules;
	}

	/**
	 * Create back-end normalization rules from UI normalization rules.
	 * 
	 * @param rules
	 *            UI normalization rules
	 * @param entityManager
	 *            entity manager service reference
	 * @return list of back-end normalization rules
	 */
	private static List<NormalizationRule> createNormalizationRuleList(List<UiNormalizationRule> rules, IEntityMappingManager entityManager) {
		List<NormalizationRule> normalizationRules = new ArrayList<NormalizationRule>();
		for (UiNormalizationRule rule : rules) {
			NormalizationRule normalizationRule = new NormalizationRule();
			// Same -1 convention for a rule with no stored id as in createValidationRuleList.
			if (rule.getId() != -1L) {
				normalizationRule.setId(rule.getId());
			}
			normalizationRule.setName(rule.getName() != null ? rule.getName() : normalizationRule.toString());
			normalizationRule.setClauses(createClauses(rule.getClauses(), entityManager));
			// The UI predicate is cast to UiUpdatePredicate, so normalization rules carry only
			// update predicates back to the entity; a UiCreatePredicate throws ClassCastException,
			// and a null predicate throws NullPointerException inside convertPredicate.
			normalizationRule.setPredicate(ObjectsConverter.convertPredicate((UiUpdatePredicate) rule.getPredicate(), entityManager));
			normalizationRule.setOrdering(rule.getOrdering());
			normalizationRules.add(normalizationRule);
		}
		return normalizationRules;
	}

	/**
	 * Convert UI predicate object to back-end log predicate. 
	 * @param predicate	UI predicate object
	 * @return database log predicate object
	 */
	private static LogPredicate convertPredicate(UiLogPredicate predicate) {
		LogPredicate logPredicate = new LogPredicate();
		// -1 is the UI marker for a predicate with no stored id; any other value is copied.
		if (predicate.getId() != -1L) {
			logPredicate.setId(predicate.getId());
		}
		
		// The UI error level must be non-null, since convertErrorLevel switches on it.
		logPredicate.setErrorLevel(convertErrorLevel(predicate.getErrorLevel()));
		logPredicate.setLogMessage(predicate.getLogMessage());
		return logPredicate;
	}

	/**
	 * Convert UI predicate object to back-end update predicate. 
	 * @param predicate	UI predicate object
	 * @param entityManager	entity manager service reference
	 * @return database update predicate object
	 */
	private static ChangeCausingPredicate convertPredicate(UiUpdatePredicate predicate, IEntityMappingManager entityManager) {
		UpdatePredicate updatePredicate = new UpdatePredicate();
		if (predicate.getId() != -1L) {
			updatePredicate.setId(predicate.getId());
		}

		// Entity mappings are reloaded through entityManager by id instead of being converted from
		// the UI object, so only the UI mapping's id is used; a null UI mapping leaves the
		// reference unset.
		if (predicate.getEntityMapping() != null) {
			updatePredicate.setEntityMapping(entityManager.getEntityMapping(predicate.getEntityMapping().getId()));
		}

		updatePredicate.setLiteralValue(predicate.getLiteralValue());

		// The mapped value is reloaded by id in the same way and left unset when the UI side has
		// none.
		if (predicate.getMappedValue() != null) {
			updatePredicate.setMappedValue(entityManager.getEntityMapping(predicate.getMappedValue().getId()));
		}

		// A null value type is skipped, leaving the UpdatePredicate's default, because
		// convertUiPredicateValueType would throw NullPointerException on it.
		if (predicate.getPredicateValueType() != null) {
			updatePredicate.setPredicateValueType(convertUiPredicateValueType(predicate.getPredicateValueType()));
		}
	    return updatePredicate;
	}	
	
	/**
	 * Maps the UI predicate value type to the back-end constant of the same name; LITERALVALUE is
	 * also the result for any constant without its own case. A null argument throws
	 * NullPointerException at the switch, which is why convertPredicate checks for null first.
	 */
	private static PredicateValueTypeEnum convertUiPredicateValueType(UiPredicateValueTypeEnum uiPredicateValueType) {
		switch (uiPredicateValueType) {
		case LITERALVALUE:
			return PredicateValueTypeEnum.LITERALVALUE;
		case MAPPEDVALUE:
			return PredicateValueTypeEnum.MAPPEDVALUE;
		default:
			return PredicateValueTypeEnum.LITERALVALUE;
		}
	}

	/**
	 * Convert UI error level to back-end error level.
	 * 
	 * @param errorLevel
	 *            UI error level
	 * @return back-end error level
	 */
	private static RuleErrorLevelEnum convertErrorLevel(UiRuleErrorLevelEnum errorLevel) {
		// Reverse of convertUiErrorLevel: Abort, Info and Warning map to ABORT, INFO and WARNING,
		// and any other constant to ABORT; a null level throws NullPointerException.
		switch (errorLevel) {
		case Abort:
			return RuleErrorLevelEnum.ABORT;
		case Info:
			return RuleErrorLevelEnum.INFO;
		case Warning:
			return RuleErrorLevelEnum.WARNING;
		default:
			return RuleErrorLevelEnum.ABORT;
		}
	}

	/**
	 * Create database clauses from UI clauses.
	 * 
	 * @param clauses
	 *            UI clauses
	 * @param entityMappingManager
	 *            entity mapping manager service
	 * @return back-end clauses
	 */	
	private static List<Clause> createClauses(List<UiClause> clauses, IEntityMappingManager entityMappingManager) {
		// Builds one back-end clause per UI clause, in list order; a null list throws
		// NullPointerException.
		List<Clause> dbClauses = new ArrayList<Clause>();
		for (UiClause clause : clauses) {
			Clause dbClause = new Clause();
			// Clauses use 0, not the -1 used by rules and predicates, to mark a missing id; a
			// UiClause with id 0 leaves the entity id unset, while one with id 7 keeps 7.
			if (clause.getId() != 0L) {
				dbClause.setId(clause.getId());
			}
			// The compare operator, condition value type and join prefix must be non-null, because
			// each converter switches on its argument.
			dbClause.setCompareOperator(convertCompareOperator(clause.getUiCompareOperator()));
			dbClause.setCompareToLiteralValue(clause.getCompareToLiteralValue());
			// The compare-to mapping is optional and is reloaded by id only when the UI clause has
			// one.
			if (clause.getCompareToMappedValue() != null) {
				dbClause.setCompareToMappedValue(entityMappingManager.getEntityMapping(clause.getCompareToMappedValue().getId()));
			}
			dbClause.setConditionValueType(convertConditionValueType(clause.getUiConditionValueType()));
			// The clause's own entity mapping is not checked for null, so every UI clause must
			// reference one; it is reloaded by id through entityMappingManager.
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

	/**
	 * Convert UI rule clause join prefix to back-end join prefix.
	 * 
	 * @param joinPrefix
	 *            UI join prefix
	 * @return back-end join prefix
	 */
	private static RuleClauseJoinPrefixEnum convertJoinPrefix(UiRuleClauseJoinPrefixEnum joinPrefix) {
		// And and Or map across by name; any other UI constant, such as Null, becomes the back-end
		// Null prefix.
		switch (joinPrefix) {
		case And:
			return RuleClauseJoinPrefixEnum.And;
		case Or:
			return RuleClauseJoinPrefixEnum.Or;
		default:
			return RuleClauseJoinPrefixEnum.Null;
		}
	}

	/**
	 * Convert UI condition value type to back-end condition value type.
	 * 
	 * @param conditionValueType
	 *            UI condition value type
	 * @return back-end condition value type enum
	 */
	private static ConditionValueTypeEnum convertConditionValueType(UiConditionValueTypeEnum conditionValueType) {
		// mappedField and value map across by name and any other constant falls back to value; a
		// null argument throws NullPointerException.
		switch (conditionValueType) {
		case mappedField:
			return ConditionValueTypeEnum.mappedField;
		case value:
			return ConditionValueTypeEnum.value;
		default:
			return ConditionValueTypeEnum.value;
		}
	}

	/**
	 * Convert rule compare operator from UI to back-end.
	 * 
	 * @param compareOperator
	 *            UI rule compare operator
	 * @return back-end compare operator
	 */
	private static RuleCompareOperatorEnum convertCompareOperator(UiRuleCompareOperatorEnum compareOperator) {
		// Each listed UI operator maps to the back-end constant of the same name; an operator
		// without its own case falls back to Equals, and null throws NullPointerException.
		switch (compareOperator) {
		case Contains:
			return RuleCompareOperatorEnum.Contains;
		case EndsWith:
			return RuleCompareOperatorEnum.EndsWith;
		case Equals:
			return RuleCompareOperatorEnum.Equals;
		case GreaterThan:
			return RuleCompareOperatorEnum.GreaterThan;
		case GreaterThanEqualsTo:
			return RuleCompareOperatorEnum.GreaterThanEqualsTo;
		case In:
			return RuleCompareOperatorEnum.In;
		case IsEmpty:
			return RuleCompareOperatorEnum.IsEmpty;
		case LessThan:
			return RuleCompareOperatorEnum.LessThan;
		case LessThanEqualsTo:
			return RuleCompareOperatorEnum.LessThanEqualsTo;
		case StartsWith:
			return RuleCompareOperatorEnum.StartsWith;
		default:
			return RuleCompareOperatorEnum.Equals;
		}
	}

	/**
	 * Convert UI providers to back-end providers.
	 * 
	 * @param uiProviders
	 *            UI providers
	 * @return back-end providers
	 */
	private static List<Provider> getProviderList(List<UIProvider> uiProviders) {
		List<Provider> providers = new ArrayList<Provider>();
		for (UIProvider uiProvider : uiProviders) {
			// One providerManager lookup per element, in list order; whatever getProvider returns
			// for the id is added without a check.
			Provider provider = providerManager.getProvider(uiProvider.getId());
			providers.add(provider);
		}
		return providers;
	}

	/**
	 * Convert UI publishers to back-end publishers.
	 * 
	 * @param uiPublishers
	 *            UI publishers
	 * @return back-end publishers
	 */
	private static List<Publisher> getPublisherList(List<UIPublisher> uiPublishers) {
		List<Publisher> publishers = new ArrayList<Publisher>();
		for (UIPublisher uiPublisher : uiPublishers) {
			// One publisherManager lookup per element, in list order; the result is added without
			// a check.
			Publisher publisher = publisherManager.getPublisher(uiPublisher.getId());
			publishers.add(publisher);
		}
		return publishers;
	}

	/**
	 * Describes a normalization predicate as client-side actions. Only an UpdatePredicate gives a
	 * result: a one-element list holding an UPDATE action keyed by the predicate id, whose
	 * FIELDTYPE parameter carries the literal value and whose label key is also UPDATE. A null
	 * predicate or any other subtype, CreatePredicate included, returns null rather than an empty
	 * list, so callers must check for null.
	 */
	public static List<EPGUIAction> createEPGUIAction(ChangeCausingPredicate predicate) {
		ArrayList<EPGUIAction> epgUiActions = new ArrayList<EPGUIAction>();
		if (predicate != null) {
			if (predicate instanceof UpdatePredicate) {
				UpdatePredicate update = (UpdatePredicate) predicate;
				EPGUIAction epgAction = new EPGUIAction(EPGNormalizationActionEnum.UPDATE.toString(), update.getId());
				epgAction.addParam(EPGActionParams.FIELDTYPE.toString(), update.getLiteralValue());
				epgAction.setLabelKey(EPGNormalizationActionEnum.UPDATE.toString());
				epgUiActions.add(epgAction);
				return epgUiActions;
			}
		}
		return null;
	}

	/**
	 * Turns the back-end compare operator into the UI constant of the same name; null input, or a
	 * constant without its own case, yields null rather than a default, so a clause can reach the
	 * client with no operator.
	 */
	private static UiRuleCompareOperatorEnum convertToUiRuleCompareOperatorEnum(RuleCompareOperatorEnum ruleComparator) {
		if (ruleComparator != null) {
			UiRuleCompareOperatorEnum uiRuleComparator;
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
		} else
			return null;
	}
	
	/**
	 * Back-end value and mappedField become the UI constants of the same name; null input or any
	 * other constant yields null.
	 */
	private static UiConditionValueTypeEnum convertToUiConditionValueTypeEnum(ConditionValueTypeEnum conditionValueType) {
		if (conditionValueType != null) {
			UiConditionValueTypeEnum uiConditionValueType;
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
		} else
			return null;
	}
	
	/**
	 * Maps the back-end join prefix to the UI one; null input returns null.
	 */
	private static UiRuleClauseJoinPrefixEnum convertToUiRuleClauseJoinPrefixEnum(RuleClauseJoinPrefixEnum ruleClauseJoinPrefix) {
		if (ruleClauseJoinPrefix != null) {
			UiRuleClauseJoinPrefixEnum uiRuleClauseJoinPrefix;
			switch (ruleClauseJoinPrefix) {
			// A back-end Null prefix is shown as And; for example a clause stored with Null comes
			// back as And, and convertJoinPrefix then stores it as And, not Null.
			case Null:
				uiRuleClauseJoinPrefix = UiRuleClauseJoinPrefixEnum.And;
				break;
			case And:
				uiRuleClauseJoinPrefix = UiRuleClauseJoinPrefixEnum.And;
				break;
			case Or:
				uiRuleClauseJoinPrefix = UiRuleClauseJoinPrefixEnum.Or;
				break;
			// Only back-end constants without their own case reach the UI Null prefix.
			default:
				uiRuleClauseJoinPrefix = UiRuleClauseJoinPrefixEnum.Null;
				break;
		}
		return uiRuleClauseJoinPrefix;
		} else
			return null;
	}
}
