/*
 * Runs stored normalization rules as native SQL updates for one provider or one publisher. Each
 * entry point loads its owner through the matching manager and merges in the global groups from
 * the normalization group manager. It then walks the enabled groups and executes each rule's
 * generated SQL through the injected entity manager, in order. Progress, warnings and failures go
 * both to the alarm activity log and to the commons logger. The first rule that fails ends the
 * whole run with a NormalizationRuleException, so a normal return always reports true.
 */
package com.ericsson.cms.epgmgmt.normalizationrules;

import com.ericsson.cms.epgmgmt.entity.Provider;
import com.ericsson.cms.epgmgmt.entity.Publisher;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogComponent;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogSeverity;
import com.ericsson.cms.epgmgmt.entity.rule.NormalizationGroup;
import com.ericsson.cms.epgmgmt.entity.rule.NormalizationRule;
import com.ericsson.cms.epgmgmt.exception.NormalizationRuleException;
import com.ericsson.cms.epgmgmt.service.IAlarmActivityLogManager;
import com.ericsson.cms.epgmgmt.service.INormalizationGroupManager;
import com.ericsson.cms.epgmgmt.service.IProviderManager;
import com.ericsson.cms.epgmgmt.service.IPublisherManager;

import java.util.List;
import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Stateless session bean whose entity manager and four manager fields are filled by the container,
 * so instances must be obtained from the container rather than built with new.
 */
@Local(IEPGRulesNormalizer.class)
@Stateless
public class EPGRulesNormalizer implements IEPGRulesNormalizer {
	private static final Log logger = LogFactory.getLog(EPGRulesNormalizer.class);
	
	@PersistenceContext(unitName="epgmanagerjpaunit")
    private EntityManager entityManager;
	
	@EJB
	private IAlarmActivityLogManager applicationLogger;
	
	@EJB
	private IProviderManager providerManager;
	
	@EJB
	private IPublisherManager publisherManager;
	
	@EJB
	private INormalizationGroupManager normalizationGroupManager;
	
	/**
	 * A missing provider and an empty group collection are not errors: both log a warning and
	 * return true. Any failure after the lookup reaches the outer catch blocks and leaves as a
	 * NormalizationRuleException.
	 */
	public boolean applyProviderNormalizationRules(long providerId) throws NormalizationRuleException {
		if (logger.isDebugEnabled()) {
			logger.debug("applyProviderNormalizationRules(long) - start");
		}
		
		// Never reassigned, so true is the only value this method returns; failures are reported
		// by throwing instead.
		boolean result = true;
		
		try {
			Provider provider = providerManager.getProvider(providerId);
			if (provider == null) {
				// no provider, no work
				applicationLogger.log(PluginLogSeverity.WARNING, PluginLogComponent.NORMALIZATION_RULES, String.format("Applying normalization rules on provider %d - no provider found in database.", providerId));  
				logger.warn(String.format("applyProviderNormalizationRules(long) - no provider found for given provider %d", providerId));
				return result;
			}
			
			// The global provider groups are added into the same collection object the provider
			// hands back, so the loop below covers linked and global groups together.
			Set<NormalizationGroup> normalizationGrps = provider.getNormalizationGroups();
			normalizationGrps.addAll(normalizationGroupManager.getAllGlobalForProviders());
			
			// Disabled groups still count toward this size test, so a provider whose groups are
			// all disabled passes this check and then applies nothing.
			if (normalizationGrps == null || normalizationGrps.size() == 0) {
				// nothing to apply, finish
				applicationLogger.log(PluginLogSeverity.WARNING, PluginLogComponent.NORMALIZATION_RULES, String.format("Applying normalization rules on provider %d - no normalization rule groups either configured or enabled.", providerId));  
				logger.warn(String.format("applyProviderNormalizationRules(long) - no normalization rule groups found for given provider %d", providerId));
				return result;
			}
				
			for (NormalizationGroup nGrp: normalizationGrps) {
				// A disabled group is skipped with no log entry at all, unlike an enabled group
				// with no rules.
				if (nGrp.getEnabled()) {
					List<NormalizationRule> normalizationRules = nGrp.getRules();
					// A null or empty rule list only produces a warning, and the loop moves on to
					// the next group.
					if (normalizationRules != null && normalizationRules.size() != 0) {
						applicationLogger.log(PluginLogSeverity.INFORMATION, PluginLogComponent.NORMALIZATION_RULES, String.format("Applying normalization rules on provider %d - started applying normalization rules from group %s.", providerId,nGrp.getName()));
						String normalizationQuery = null;
						Query query = null;
						
						for (NormalizationRule nRule : normalizationRules) {
							try {
							
								// The provider path passes false when asking the rule for its SQL,
								// while the publisher path passes true for the same call.
								normalizationQuery = nRule.getRuleAsSqlString(false);
								if (logger.isDebugEnabled()) {
									logger.debug(String.format("applyProviderNormalizationRules(long) - Applying normalization rules on provider %d - normalization rule %s, query generate - %s.", providerId, nRule.getName(), normalizationQuery));   
								}
								System.out.println(" Test >>>> " + normalizationQuery);
								// Each rule runs as its own native update at once, in list order,
								// so a later rule works on rows already changed by earlier ones.
								query = entityManager.createNativeQuery(normalizationQuery);
								query.executeUpdate();
								
							} catch (RuntimeException rtEx) {
								// log error and stop; the failed update leaves the transaction unusable
								String errorMsg = String.format("Applying normalization rules on provider %d - normalization rule %s failed.", providerId, nRule.getName());
								applicationLogger.log(PluginLogSeverity.ERROR, PluginLogComponent.NORMALIZATION_RULES, errorMsg); 
								logger.error("applyProviderNormalizationRules(long) - "+errorMsg, rtEx);
								// The message names both the owner id and the rule, so the
								// activity log shows which rule stopped the run.
								throw new NormalizationRuleException(errorMsg, rtEx);
							}
							
						} // end of for (NormalizationRule nRule : normalizationRules)
						
						applicationLogger.log(PluginLogSeverity.INFORMATION, PluginLogComponent.NORMALIZATION_RULES, String.format("Applying normalization rules on provider %d - completed applying normalization rules from group %s.", providerId,nGrp.getName()));
						
					} else {
						// no normalization rules found
						applicationLogger.log(PluginLogSeverity.WARNING, PluginLogComponent.NORMALIZATION_RULES, String.format("Applying normalization rules on provider %d - no rules configured for normalization rule group %s.", providerId,nGrp.getName()));
					}
					
				} // end of if (nGrp.getEnabled())
					
			}
			
		} catch (NormalizationRuleException nEx) {
			// This exception was already written to the activity log where it was built, so here
			// only the commons logger records it before it is rethrown unchanged.
			logger.error(String.format("applyProviderNormalizationRules(long) - exception found while applying normalization rules for given provider %d ", providerId), nEx);
			throw nEx;
		} catch (Exception ex) {
			// Any other exception, for example from the manager lookups or a null collection, is
			// logged to both logs and wrapped, with the original kept as the cause.
			applicationLogger.log(PluginLogSeverity.ERROR, PluginLogComponent.NORMALIZATION_RULES, String.format("Applying normalization rules on provider %d - error found while applying normalization rules. error message - %s.", providerId,ex.getMessage()));
			logger.error(String.format("applyProviderNormalizationRules(long) - exception found while applying normalization rules for given provider %d ", providerId), ex);
			throw new NormalizationRuleException(ex.getMessage(), ex);
		}
		
		if (logger.isDebugEnabled()) { 
			logger.debug("applyProviderNormalizationRules(long) - end");
		}
		return result;
	}

	/**
	 * Follows the same flow as the provider method, but draws groups from the publisher plus the
	 * global publisher groups and asks each rule for its SQL with true.
	 */
	public boolean applyPublisherNormalizationRules(long publisherId) throws NormalizationRuleException {
		if (logger.isDebugEnabled()) {
			logger.debug("applyPublisherNormalizationRules(long) - start");
		}
		
		boolean result = true;
		
		try {
			Publisher publisher = publisherManager.getPublisher(publisherId);
			if (publisher == null) {
				// no publisher, no work
				applicationLogger.log(PluginLogSeverity.WARNING, PluginLogComponent.NORMALIZATION_RULES, String.format("Applying normalization rules on publisher %d - no publisher found in database.", publisherId));  
				logger.warn(String.format("applyPublisherNormalizationRules(long) - no publisher found for given publisher %d", publisherId));
				return result;
			}
			List<NormalizationGroup> normalizationGrps = publisher.getNormalizationGroup();
			// This is a list, so a group that is both linked to the publisher and returned as
			// global is visited once per occurrence, and its rules run each time.
			normalizationGrps.addAll(normalizationGroupManager.getAllGlobalForPublishers());
			
			if (normalizationGrps == null || normalizationGrps.size() == 0) {
				// nothing to apply, finish
				applicationLogger.log(PluginLogSeverity.WARNING, PluginLogComponent.NORMALIZATION_RULES, String.format("Applying normalization rules on publisher %d - no normalization rule groups either configured or enabled.", publisherId));  
				logger.warn(String.format("applyPublisherNormalizationRules(long) - no normalization rule groups found for given publisher %d", publisherId));
				return result;
			}
				
			for (NormalizationGroup nGrp: normalizationGrps) {
				if (nGrp.getEnabled()) {
					List<NormalizationRule> normalizationRules = nGrp.getRules();
					if (normalizationRules != null && normalizationRules.size() != 0) {
						applicationLogger.log(PluginLogSeverity.INFORMATION, PluginLogComponent.NORMALIZATION_RULES, String.format("Applying normalization rules on publisher %d - started applying normalization rules from group %s.", publisherId,nGrp.getName()));
						String normalizationQuery = null;
						Query query = null;
						
						for (NormalizationRule nRule : normalizationRules) {
							try {
							
								normalizationQuery = nRule.getRuleAsSqlString(true);
								if (logger.isDebugEnabled()) {
									logger.debug(String.format("applyPublisherNormalizationRules(long) - Applying normalization rules on publisher %d - normalization rule %s, query generate - %s.", publisherId, nRule.getName(), normalizationQuery));
								}
								query = entityManager.createNativeQuery(normalizationQuery);
								query.executeUpdate();
								
							} catch (RuntimeException rtEx) {
								// log error and stop; the failed update leaves the transaction unusable
								String errorMsg = String.format("Applying normalization rules on publisher %d - normalization rule %s failed.", publisherId, nRule.getName());
								applicationLogger.log(PluginLogSeverity.ERROR, PluginLogComponent.NORMALIZATION_RULES, errorMsg); 
								logger.error("applyPublisherNormalizationRules(long) - "+errorMsg, rtEx);
								throw new NormalizationRuleException(errorMsg, rtEx);
								
							}
							
						} // end of for (NormalizationRule nRule : normalizationRules)
						
						applicationLogger.log(PluginLogSeverity.INFORMATION, PluginLogComponent.NORMALIZATION_RULES, String.format("Applying normalization rules on publisher %d - completed applying normalization rules from group %s.", publisherId,nGrp.getName()));
						
					} else {
						// no normalization rules found
						applicationLogger.log(PluginLogSeverity.WARNING, PluginLogComponent.NORMALIZATION_RULES, String.format("Applying normalization rules on publisher %d - no rules configured for normalization rule group %s.", publisherId,nGrp.getName()));
					}
					
				} // end of if (nGrp.getEnabled())
					
			}
			
		} catch (NormalizationRuleException nEx) {
			logger.error(String.format("applyPublisherNormalizationRules(long) - exception found while applying normalization rules for given publisher %d ", publisherId), nEx);
			throw nEx;
		} catch (Exception ex) {
			applicationLogger.log(PluginLogSeverity.ERROR, PluginLogComponent.NORMALIZATION_RULES, String.format("Applying normalization rules on publisher %d - error found while applying normalization rules. error message - %s.", publisherId,ex.getMessage()));
			logger.error(String.format("applyPublisherNormalizationRules(long) - exception found while applying normalization rules for given publisher %d ", publisherId), ex);
			throw new NormalizationRuleException(ex.getMessage(), ex);
		}
		
		if (logger.isDebugEnabled()) {
			logger.debug("applyPublisherNormalizationRules(long) - end");
		}
		return result;
	}
	
}
