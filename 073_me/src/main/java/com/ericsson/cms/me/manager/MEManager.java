/*
 * Coordinates metadata enhancement for titles: it resolves subscription profiles, runs each
 * profile's plugin search against values read from the title's asset, and stores the hits as cache
 * results grouped under a work order request key. Callers then use that key to check for
 * conflicts, to change result statuses (select, ignore or reset), and to turn selected results
 * into typed field values for rules. Profile saves and deletes validate first and register a
 * commit callback that publishes on a Hazelcast topic. The one listener subscribed in initialize()
 * relays each such message to a static list of provider-change listeners shared by all instances.
 * Storage goes through the entity manager bean and plugins through the plugin manager bean, and
 * failures are funnelled through the fail helpers into MetadataEnhancementException.
 */
package com.ericsson.cms.me.manager;

import com.ericsson.cms.me.entity.MECacheResult;
import com.ericsson.cms.me.entity.MEProviderChangedMessage;
import com.ericsson.cms.me.entity.MERequest;
import com.ericsson.cms.me.entity.MESubsProfile;
import com.ericsson.cms.me.enumeration.CacheResultStatus;
import com.ericsson.cms.me.exception.CacheResultException;
import com.ericsson.cms.me.exception.MetadataEnhancementException;
import com.ericsson.cms.me.exception.SubsProfileValidationException;
import com.ericsson.cms.me.i18n.MEServiceMessageBundleUtil;
import com.ericsson.cms.me.i18n.MEServiceMessages;
import com.ericsson.cms.me.jpf.JPFPlugin;
import com.ericsson.cms.me.service.Fields;
import com.ericsson.cms.me.service.IMEEntityManagerLocal;
import com.ericsson.cms.me.service.IMEHazelcastManagerLocal;
import com.ericsson.cms.me.service.IMEManager;
import com.ericsson.cms.me.service.IMEManagerLocal;
import com.ericsson.cms.me.service.IMEManagerRemote;
import com.ericsson.cms.me.service.IMEPlugin;
import com.ericsson.cms.me.service.IMEPluginManagerLocal;
import com.ericsson.cms.me.service.dto.CacheResult;
import com.ericsson.cms.me.service.dto.Duration;
import com.ericsson.cms.me.service.dto.EnhancedField;
import com.ericsson.cms.me.service.dto.FieldDefinition;
import com.ericsson.cms.me.service.dto.Request;
import com.ericsson.cms.me.service.dto.SearchFieldCriteria;
import com.ericsson.cms.me.service.dto.SubscriptionProfile;
import com.ericsson.cms.me.service.dto.SubscriptionProfileParam;
import com.ericsson.cms.me.service.dto.TitleSummary;
import com.ericsson.rules.fieldprovider.fieldvalue.BooleanFieldValue;
import com.ericsson.rules.fieldprovider.fieldvalue.ComplexFieldValue;
import com.ericsson.rules.fieldprovider.fieldvalue.DateFieldValue;
import com.ericsson.rules.fieldprovider.fieldvalue.FieldValue;
import com.ericsson.rules.fieldprovider.fieldvalue.FloatFieldValue;
import com.ericsson.rules.fieldprovider.fieldvalue.LongFieldValue;
import com.ericsson.rules.fieldprovider.fieldvalue.StringFieldValue;
import com.ericsson.rules.fieldprovider.fieldvalue.TimeFieldValue;
import com.ericsson.rules.fieldprovider.metadataenhancement.IMetadataEnhancementProvidersChangeListener;
import com.ericsson.rules.fieldprovider.metadataenhancement.ISubscriptionProfile;
import com.ericsson.rules.fieldprovider.metadataenhancement.ISubscriptionProfileProvider;
import com.ericsson.rules.fieldprovider.metadataenhancement.RuleSetSubscriptionProfile;
import com.hazelcast.core.Message;
import com.hazelcast.core.MessageListener;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.cms.portal.util.transaction.TransactionalRegister;
import com.sysavio.marvin.udt.DataTypes;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.PostConstruct;
import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Remote;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.xml.bind.DatatypeConverter;

import org.apache.log4j.Logger;
import org.springframework.util.CollectionUtils;

/**
 * The manager component for the MetaData Enhancement Service.
 * 
 */
@Remote(IMEManagerRemote.class)
@Local(IMEManagerLocal.class)
@Stateless
@TransactionAttribute
public class MEManager implements IMEManager
{
    /** The logger. */
    private static final Logger        logger                     = new TitleWoContextLogger(Logger.getLogger(MEManager.class));

    /**
     * Upper bound, in characters, on a profile name; validateSubsProfile reports longer names and
     * appends this number to the default message text.
     */
    private static final long          MAX_NAME_LENGTH            = 4000;

    /** The Constant TITLE_NAME_XPATH. */
    private static final String        TITLE_NAME_XPATH           = "/Fields/Title/DisplayTitle/Value";

    /** The Constant TITLE_YEAR_XPATH. */
    private static final String        TITLE_YEAR_XPATH           = "/Fields/CreationInfo/PublicationDate";

    /** The Constant TITLE_TYPE_XPATH. */
    private static final String        TITLE_TYPE_XPATH           = "/Fields/ShowType";

    /** The Constant TITLE_ACTOR_DISPLAYNAME_XPATH. */
    private static final String        TITLE_ACTOR_DISPLAYNAME_XPATH    = "/Fields/Sources/Source/Contact/DisplayName";

    /**
     * Parameter name that forceConflictResolution looks for, case-insensitively, in a profile's
     * params; with value TRUE it makes any non-empty search result of that profile require
     * resolution.
     */
    private static final String        FORCE_CONFLICT_RESOLUTION  = "ForceConflictResolution";

    /**
     * Compared with equalsIgnoreCase, so "TRUE" or "True" match as well.
     */
    private static final String        TRUE                       = "true";

    /**
     * Searched for as a substring of the text of an exception's deepest cause in search(), e.g.
     * "java.io.IOException: ..." matches.
     */
    private static final String        IO_EXCEPTION               = "IOException";

    /**
     * Must be tested before CONNECT_EXCEPTION in search(), since that shorter text is a substring
     * of this one.
     */
    private static final String        ME_CONNECT_EXCEPTION       = "MEConnectException";

    /**
     * Tested last, so it only matches connect failures whose deepest cause text mentions neither
     * IOException nor MEConnectException.
     */
    private static final String        CONNECT_EXCEPTION          = "ConnectException";

    /** The plugin manager. */
    @EJB
    private IMEPluginManagerLocal      mePluginManager;

    /** entity manager. */
    @EJB
    private IMEEntityManagerLocal      entityManager;

    /**
     * Gives access to the provider-changed topic, used both for publishing after profile changes
     * and for the subscription made in initialize().
     */
    @EJB
    private IMEHazelcastManagerLocal   hazelcastManager;

    /** The subscription profile provider. */
    @EJB(name = "cms/SubscriptionProfileProvider/local")
    private ISubscriptionProfileProvider          rulesSubscriptionProfileProvider;

    /**
     * Supplies the Title for the id-based searchEnhancement overload.
     */
    @EJB(name = "cms/TitleManagerProxy/local")
    private ITitleManager                         titleManager;

    /**
     * Static, so every bean instance in this class loader shares one list; copy-on-write lets the
     * notify loop iterate while other threads add or drop listeners, without
     * ConcurrentModificationException.
     */
    private static final Collection<IMetadataEnhancementProvidersChangeListener> metadataEnhancementProvidersChangeListeners = new CopyOnWriteArrayList<>();

    /**
     * Guards initialize() so the topic subscription is made once per class loader rather than once
     * per pooled bean instance.
     */
    private static final AtomicBoolean providerChangeListenerRegistered = new AtomicBoolean(false);

    /**
     * Seeds the shared list with a listener that only logs at debug level, so the list holds an
     * entry from class load onward.
     */
    static
    {
        metadataEnhancementProvidersChangeListeners.add(new IMetadataEnhancementProvidersChangeListener()
        {
            @Override
            public void metadataEnhancementProvidersChanged()
            {
                logger.debug(getClass() + " listener invoked metadataEnhancementProvidersChanged()");
            }
        });
    }

    /**
     * Runs after injection on each bean instance. compareAndSet moves the flag from false to true
     * for the first caller only, and every later instance returns at once. The single Hazelcast
     * listener registered here turns each provider-changed message into one call to every listener
     * in the shared list.
     */
    @PostConstruct
    public void initialize()
    {
        if (!providerChangeListenerRegistered.compareAndSet(false, true))
        {
            return;
        }
        hazelcastManager.addMEProviderChangeListerner(new MessageListener<MEProviderChangedMessage>()
        {
            @Override
            public void onMessage(Message<MEProviderChangedMessage> message)
            {
                notifyMetadataEhancementProvidersChangeListeners();
            }
        });
    }

    @Override
    public boolean searchEnhancement(final Collection<Long> subscriptionProfileIds, final Long titleId, final String workOrderRequestKey)
            throws MetadataEnhancementException
    {
        // Rejects a null id before the title lookup; whatever titleManager.get returns, including
        // null, is handed on to the Title overload.
        if (titleId == null)
        {
            MetadataEnhancementException mee = fail("TitleId cannot be null");
            logger.error(mee, mee);
            throw mee;
        }
        return searchEnhancement(subscriptionProfileIds, titleManager.get(titleId), workOrderRequestKey);
    }

    /**
     * Searches for matches of the title with the MEPlugins of the given
     * subscription profiles (or of the profiles the rules provide for the
     * title) and saves the results under the work order request key.
     * 
     * @param subscriptionProfileIds
     * @param title
     * @param workOrderRequestKey
     * @return true if conflict resolution is required
     * @throws MetadataEnhancementException
     */
    public boolean searchEnhancement(Collection<Long> subscriptionProfileIds, final Title title, final String workOrderRequestKey)
            throws MetadataEnhancementException
    {
        logger.debug("searchEnhancement entered");
        boolean isConflictResolutionRequired = false;
        try
        {
            // A set collects the results of all profiles so that one Request is saved at the end;
            // nothing is stored when every profile returns null or an empty list.
            final Set<CacheResult> results = new HashSet<>();
            if (workOrderRequestKey == null || workOrderRequestKey.isEmpty())
            {
                final MetadataEnhancementException mee = fail("Undefined work order request key");
                logger.error(mee, mee);
                throw mee;
            }
            // When the caller gives no ids, the rules provider picks the profiles for this title;
            // an empty answer from it is an error too.
            if (subscriptionProfileIds == null || subscriptionProfileIds.isEmpty())
            {
                subscriptionProfileIds = this.rulesSubscriptionProfileProvider.getSubscriptionProfiles(title);
                if (subscriptionProfileIds == null || subscriptionProfileIds.isEmpty())
                {
                    final MetadataEnhancementException mee = fail("Undefined Subscription profiles");
                    logger.error(mee, mee);
                    throw mee;
                }
            }
            // An earlier request with the same key is deleted first, so repeating a search
            // replaces its results instead of adding to them.
            if (this.requestExists(workOrderRequestKey))
            {
                logger.info("Request '" + workOrderRequestKey + "' already existed, deleting it");
                this.deleteRequest(workOrderRequestKey);
            }
            for (final Long profileId : subscriptionProfileIds)
            {
                // The argument is a Long, so the Long overload (findProfileById) is chosen. The
                // first profile that is missing or has no plugin aborts the whole call before
                // anything is saved.
                final SubscriptionProfile profile = this.getSubscriptionProfile(profileId);
                if (profile == null)
                {
                    final MetadataEnhancementException mee = fail("Subscription profile does not exist");
                    logger.error(mee, mee);
                    throw mee;
                }
                final String pluginName = profile.getPluginName();
                if (pluginName == null || pluginName.isEmpty())
                {
                    final MetadataEnhancementException mee = fail("Subscription profile plugin is undefined");
                    logger.error(mee, mee);
                    throw mee;
                }
                // search() returns null when the plugin returns no list; such a profile adds
                // nothing and leaves the conflict flag as it was.
                final List<CacheResult> conflicts = this.search(profile, title, pluginName, workOrderRequestKey);
                if (conflicts == null)
                {
                    continue;
                }
                // Example: profile A returns one hit and has no ForceConflictResolution param, and
                // profile B returns three hits. A's hit is marked SELECTED and the flag stays
                // false; B's three hits make the flag true. With ForceConflictResolution=true on
                // A, A alone would set the flag, while its single hit is still marked SELECTED.
                // The isEmpty guard keeps an empty list from ever forcing resolution.
                final boolean forceConflictResolution = !conflicts.isEmpty() && this.forceConflictResolution(profile);
                isConflictResolutionRequired = isConflictResolutionRequired || (conflicts.size() > 1) || forceConflictResolution;
                // Only a profile with exactly one hit is auto-selected; hits of profiles with
                // several keep the status the plugin gave them, for later resolution.
                if (conflicts.size() == 1)
                {
                    for (final CacheResult cr : conflicts)
                    {
                        // Single result profiles are automatically resolved
                        cr.setStatus(CacheResultStatus.SELECTED.toString());
                    }
                }
                results.addAll(conflicts);
            }
            if (!CollectionUtils.isEmpty(results))
            {
                final Request requestResult = new Request();
                requestResult.setRequestKey(workOrderRequestKey);
                requestResult.setCacheResults(results);

                // Each result gets a back reference to the shared Request before the request is
                // saved.
                for (final CacheResult cacheResult : results)
                {
                    cacheResult.setRequest(requestResult);
                }
                requestResult.setTitle(title);
                this.saveRequest(requestResult);
            }
            else
            {
                logger.info("Search returned no results - no request/results entries created.");
            }
            logger.debug("Is conflict resolution required:" + isConflictResolutionRequired);
        }
        catch (final MetadataEnhancementException mee)
        {
            // Exceptions of the service type pass through unchanged; any other exception is
            // wrapped once and logged by the next handler.
            throw mee;
        }
        catch (final Exception e)
        {
            final MetadataEnhancementException mee = fail(e);
            logger.error(mee, mee);
            throw mee;
        }
        logger.warn("searchEnhancement exited");
        return isConflictResolutionRequired;
    }

    /**
     * Returns true only when some param is named ForceConflictResolution and has the value true,
     * both compared ignoring case; a null profile gives false. getParams() is iterated directly,
     * so it must return a collection.
     */
    private boolean forceConflictResolution(final SubscriptionProfile profile)
    {
        if (profile != null)
        {
            for (SubscriptionProfileParam spp : profile.getParams())
                if (FORCE_CONFLICT_RESOLUTION.equalsIgnoreCase(spp.getName()) && TRUE.equalsIgnoreCase(spp.getValue()))
                    return true;
        }
        return false;
    }

    /**
     * Converts the DTO to entities, then points each cache result at the stored profile with the
     * same id, taken from a map of all stored profiles that is built first. The saved results
     * therefore refer to profiles loaded by the entity manager rather than to the profile objects
     * produced by toMeRequest(). A result whose profile id is not stored ends up with a null
     * profile. A null request does nothing.
     */
    private void saveRequest(final Request requestResult)
    {
        if (requestResult != null)
        {
            MERequest meRequest = null;
            MECacheResult meCacheResult = null;
            MESubsProfile meSubsProfile = null;
            final Map<Long, MESubsProfile> profiles = new HashMap<>();
            try
            {
                for (final MESubsProfile msp : this.entityManager.getMeSubsProfiles())
                {
                    profiles.put(msp.getId(), msp);
                }
                meRequest = requestResult.toMeRequest();
                for (final MECacheResult mcr : meRequest.getMeCacheResults())
                {
                    meCacheResult = mcr;
                    // Only the id of the converted profile is used, as the key into the map of
                    // stored profiles.
                    meSubsProfile = mcr.getMeSubsProfile();
                    final Long profileId = meSubsProfile.getId();
                    meSubsProfile = profiles.get(profileId);
                    meCacheResult.setMeSubsProfile(meSubsProfile);
                    meCacheResult.setMeRequest(meRequest);
                }
                this.entityManager.saveMeRequest(meRequest);
            }
            catch (final MetadataEnhancementException mee)
            {
                throw mee;
            }
            catch (final Exception e)
            {
                // The request key is known only once toMeRequest() has succeeded, hence the null
                // guard in the message.
                final MetadataEnhancementException mee = fail("Error saving request[" + (meRequest == null ? null : meRequest.getRequestKey()) + "]: ",
                        e);
                logger.error(mee, mee);
                throw mee;
            }
        }
    }

    /**
     * Resolves the profile's criteria against the title, checks the plugin's required fields, then
     * initializes and runs the plugin. The profile passed in is changed: its criteria are replaced
     * by the resolved values, and both the plugin and every returned CacheResult see that changed
     * profile.
     */
    private List<CacheResult> search(final SubscriptionProfile profile, final Title title, final String pluginName, final String workOrderRequestKey)
    {
        List<CacheResult> results = null;
        try
        {
            // Before resolution, each criterion's value is an XPath into the title asset.
            // Afterwards it is the value found there, and a criterion with no match is dropped.
            final Set<SearchFieldCriteria> identifierKeys = profile.getSearchCriteria();
            final Set<SearchFieldCriteria> metadataValues = this.getMetadataValues(title, identifierKeys);
            profile.setSearchCriteria(metadataValues);
            this.validateRequiredValues(pluginName, profile.getSearchCriteria());
            // The plugin's initialize() is called on every search, before search(profile).
            final IMEPlugin plugin = this.mePluginManager.getMEPlugin(pluginName);
            plugin.initialize();
            results = plugin.search(profile);
            // An empty or null result list is returned as it is, without profile links.
            if (!CollectionUtils.isEmpty(results))
            {
                for (final CacheResult cacheResult : results)
                {
                    cacheResult.setProfile(profile);
                }
            }
        }
        catch (final MetadataEnhancementException mee)
        {
            throw mee;
        }
        catch (final Exception e)
        {
            // Errors are classified by the text of the deepest cause: IOException maps to the
            // localized provider-failure message, MEConnectException to the cause's own message,
            // ConnectException to the localized timeout message, and anything else to a generic
            // wrap.
            if (this.lastCause(e).contains(IO_EXCEPTION))
            {
                MetadataEnhancementException mee = fail(
                        MEServiceMessageBundleUtil.getMEMessage("search.failed.provider", MEServiceMessages.getString("search.failed.provider")));
                logger.error(mee, e);
                throw mee;
            }
            else if (this.lastCause(e).contains(ME_CONNECT_EXCEPTION))
            {
                // Uses the message of the direct cause as the error text, not that of the deepest
                // cause.
                MetadataEnhancementException mee = fail(e.getCause().getMessage());
                logger.error(mee, e);
                throw mee;
            }
            else if (this.lastCause(e).contains(CONNECT_EXCEPTION))
            {
                MetadataEnhancementException mee = fail(MEServiceMessageBundleUtil.getMEMessage("search.connection.timeout",
                        MEServiceMessages.getString("search.connection.timeout")));
                logger.error(mee, e);
                throw mee;
            }
            else
            {
                // The fallback keeps the profile, title, plugin and request key in the message so
                // the failed search can be traced.
                final MetadataEnhancementException mee = fail("search(profile=" + (profile == null ? null : profile.getName()) + ", title=" + title + ", plugin="
                        + pluginName + ", request=" + workOrderRequestKey + ") failed with: ", e);
                logger.error(mee, mee);
                throw mee;
            }
        }

        return results;
    }

    /**
     * Throws an exception if all the fields marked as 'required' by a plugin
     * are not satisfied.
     * 
     * @param pluginName
     * @param criteria
     */
    private void validateRequiredValues(final String pluginName, final Set<SearchFieldCriteria> criteria)
    {
        // Mappings come from the plugin manager, keyed by plugin name. Only their values, sets of
        // Fields, are examined, and null sets are skipped.
        final HashMap<String, Set<Fields>> pluginFields = this.getECMFFieldMappings(pluginName);
        final Set<String> missingValues = new HashSet<>();
        final Collection<Set<Fields>> pluginMappings = pluginFields.values();
        if (pluginMappings != null)
        {
            for (final Set<Fields> mappingFields : pluginMappings)
            {
                if (mappingFields == null)
                {
                    continue;
                }
                for (final Fields f : mappingFields)
                {
                    final String fname = f.getName();
                    if (f.isRequired())
                    {
                        // With no criteria at all, every required field counts as missing.
                        if (criteria == null)
                        {
                            missingValues.add(fname);
                        }
                        else
                        {
                            boolean found = false;
                            for (final SearchFieldCriteria sfc : criteria)
                            {
                                // A criterion matches a required field when the criterion's
                                // display name equals the mapping field's name; the first
                                // criterion that matches decides.
                                final String sfcname = sfc.getField().getDisplayName();
                                final String sfcvalue = sfc.getValue();
                                if (fname.equals(sfcname))
                                {
                                    found = true;
                                    // Example: a required field Title with criteria {Title=" "} is
                                    // missing, because the trimmed value is empty; with no Title
                                    // criterion at all it is missing too.
                                    if (sfcvalue == null || sfcvalue.trim().length() < 1)
                                    {
                                        missingValues.add(fname);
                                    }
                                    break;
                                }
                            }
                            if (!found)
                            {
                                missingValues.add(fname);
                            }
                        }
                    }
                }
            }
        }
        // All missing names are gathered before throwing, so one error lists every gap, ending
        // with the set text, e.g. "[Title]".
        if (!missingValues.isEmpty())
        {
            String defaultValue = MEServiceMessages.getString("search.miss.required.fields");
            final MetadataEnhancementException mee = fail(
                    MEServiceMessageBundleUtil.getMEMessage("search.miss.required.fields", defaultValue) + missingValues.toString());
            logger.error(mee, mee);

            throw mee;
        }
    }

    /**
     * Converts a plugin result into an entity, links it to the stored request found by key when a
     * key is given, and to the given profile when that is not null. A null result gives null.
     */
    @Override
    public MECacheResult toMeCacheResult(MESubsProfile profile, long titleId, String requestKey, CacheResult result) throws CacheResultException
    {
        MECacheResult mcr = null;

        if (result != null)
        {
            mcr = result.toMeCacheResult();
            if (requestKey != null)
            {
                MERequest meRequest = entityManager.getMeRequest(requestKey);
                mcr.setMeRequest(meRequest);
            }

            if (profile != null)
            {
                mcr.setMeSubsProfile(profile);
            }
        }

        return mcr;
    }

    /**
     * Delegates to the four-argument form with -1 as the title id.
     */
    @Override
    public MECacheResult toMeCacheResult(MESubsProfile profile, String requestKey, CacheResult result) throws CacheResultException
    {
        return toMeCacheResult(profile, -1, requestKey, result);
    }

    /**
     * Looks the profile up by name; returns null when no profile has that name.
     */
    @Override
    public SubscriptionProfile getSubscriptionProfile(final String profileName) throws MetadataEnhancementException
    {
        SubscriptionProfile result = null;
        final MESubsProfile meSubsProfile = this.entityManager.getMeSubsProfile(profileName);
        if (meSubsProfile != null)
        {
            result = new SubscriptionProfile(meSubsProfile);
        }
        return result;
    }

    /**
     * Looks the profile up by Long id through findProfileById. Callers passing a Long, such as
     * searchEnhancement and filterSubscriptionProfileIdsByPluginNames, reach this overload.
     */
    @Override
    public SubscriptionProfile getSubscriptionProfile(final Long profileId) throws MetadataEnhancementException
    {
        SubscriptionProfile result = null;
        final MESubsProfile meSubsProfile = this.entityManager.findProfileById(profileId);
        if (meSubsProfile != null)
        {
            result = new SubscriptionProfile(meSubsProfile);
        }
        return result;
    }

    /**
     * Primitive-long overload, reached only with a long argument; it uses a different
     * entity-manager lookup and the static converter.
     */
    @Override
    public SubscriptionProfile getSubscriptionProfile(final long id) throws MetadataEnhancementException
    {
        return SubscriptionProfile.toSubscriptionProfile(this.entityManager.getMeSubsProfile(id));
    }

    /**
     * Validation runs first and throws on any problem, so nothing is saved for an invalid profile;
     * each validation error is logged on its own line before the exception is rethrown.
     */
    @Override
    public void saveSubscriptionProfile(SubscriptionProfile profile) throws SubsProfileValidationException, MetadataEnhancementException
    {
        try
        {
            this.validateSubsProfile(profile);
            if (profile != null)
            {
                final MESubsProfile meSubsProfile = profile.toMESubsProfile();
                entityManager.saveMeSubsProfile(meSubsProfile);
                // Publishing is handed to a callback registered for commit rather than done
                // inline. The message is then turned into listener notifications by the
                // subscription made in initialize().
                TransactionalRegister.getInstance()
                        .registerCommitCallback(t -> hazelcastManager.getMEProviderChangedTopic().publish(new MEProviderChangedMessage()));
            }
        }
        catch (final SubsProfileValidationException spve)
        {
            logger.warn("Validation failed for profile '" + (profile == null ? null : profile.getName()) + "'");
            for (final String error : spve.getValidationErrors())
            {
                logger.warn(error);
            }
            throw spve;
        }
    }

    /**
     * A null id, or a profile still used by a rule, stops the delete with a localized message; the
     * rule check is made before anything is deleted.
     */
    @Override
    public void deleteSubscriptionProfile(Long id) throws MetadataEnhancementException
    {
        if (id == null)
        {
            String defaultValue = MEServiceMessages.getString("delete.subscription.profile.id.null");
            MetadataEnhancementException mee = fail(
                    MEServiceMessageBundleUtil.getMEMessage("delete.subscription.profile.id.null", defaultValue));
            logger.error(mee, mee);
            throw mee;
        }
        else if (profileInUseByRule(id))
        {
            String defaultValue = MessageFormat.format(MEServiceMessages.getString("delete.rules.using.profile"), id);
            MetadataEnhancementException mee = fail(
                    MEServiceMessageBundleUtil.getMEMessageWithParameters("delete.rules.using.profile", defaultValue, id));
            logger.error(mee, mee);
            throw mee;
        }

        try
        {
            entityManager.deleteMeSubsProfile(id);
            // On success, a provider-changed message is published at commit, as in
            // saveSubscriptionProfile.
            TransactionalRegister.getInstance()
            .registerCommitCallback(t -> hazelcastManager.getMEProviderChangedTopic().publish(new MEProviderChangedMessage()));
        }
        catch (final MetadataEnhancementException mee)
        {
            throw mee;
        }
        catch (final Exception e)
        {
            final MetadataEnhancementException mee = fail("deleteSubscriptionProfile() failed with: ", e);
            logger.error(mee, mee);
            throw mee;
        }
    }

    /**
     * Each listener runs in its own try block, so a failing listener is logged and the rest are
     * still called.
     */
    private void notifyMetadataEhancementProvidersChangeListeners()
    {
        for (IMetadataEnhancementProvidersChangeListener listener : metadataEnhancementProvidersChangeListeners)
        {
            try
            {
                listener.metadataEnhancementProvidersChanged();
            }
            catch (Exception e)
            {
                logger.warn("ME Providers Changed listener call failed - ignored.", e);
            }
        }
    }

    /**
     * Passes the call straight to the rules provider.
     */
    public Collection<RuleSetSubscriptionProfile> getAllRulesUsingThisProfile(Long profileId)
    {
        return rulesSubscriptionProfileProvider.getAllRulesUsingThisProfile(profileId);
    }

    /**
     * Checks whether any rule uses the profile.
     * 
     * @param id
     * @return
     */
    private boolean profileInUseByRule(Long id)
    {
        logger.info("validateDeleteSubscriptionProfile() entered");
        logger.info("validating if rules is using the profile with id:" + id);
        boolean isRulesUsing = false;
        try
        {
            // An id with no stored profile counts as unused, so the delete goes on to the entity
            // manager.
            MESubsProfile profile = entityManager.findProfileById(id);
            if (profile != null)
            {
                Collection<RuleSetSubscriptionProfile> rulesSet = rulesSubscriptionProfileProvider.getAllRulesUsingThisProfile(id);
                // Any rule set in the returned collection marks the profile as in use; the
                // collection must not be null.
                if (!rulesSet.isEmpty())
                {
                    isRulesUsing = true;
                }
            }
        }
        catch (final MetadataEnhancementException mee)
        {
            throw mee;
        }
        catch (final Exception e)
        {
            final MetadataEnhancementException mee = fail("Exception while validating if rules is using this profile: ", e);
            logger.error(mee, mee);
            throw mee;
        }
        logger.info("isRulesUsing:" + isRulesUsing);
        logger.info("validateDeleteSubscriptionProfile() exiting ");
        return isRulesUsing;
    }

    /**
     * Utility method that selects the the metadata values identified by
     * keywords.
     * 
     * @param title
     * @param identifierKeys
     * @return
     */
    private Set<SearchFieldCriteria> getMetadataValues(final Title title, final Set<SearchFieldCriteria> identifierKeys)
    {
        final Asset titleAsset = title.getAsset();
        Set<SearchFieldCriteria> metadataValues = null;

        // Returns null when the title has no asset or the profile has no criteria. In that case
        // validation gets null criteria, and every required field counts as missing.
        if (titleAsset != null && identifierKeys != null)
        {
            metadataValues = new HashSet<>();
            for (final SearchFieldCriteria identifierKey : identifierKeys)
            {
                // The key's value is the XPath to read. Its asset type defaults to "PACKAGE/TITLE"
                // and is split on '/' into the path ["PACKAGE", "TITLE"].
                final String path = identifierKey.getValue();
                String assetType = identifierKey.getAssetType();
                assetType = assetType == null ? "PACKAGE/TITLE" : assetType;
                final List<Field> fields = titleAsset.getAllFieldsForXpath(Arrays.asList(assetType.split("/")), path);
                if (fields != null && !fields.isEmpty())
                {
                    // Only the first matching field is used, even when the XPath matches several.
                    final String val = fields.get(0).getValue();
                    final SearchFieldCriteria metadataValue = new SearchFieldCriteria();
                    metadataValue.setField(identifierKey.getField());
                    metadataValue.setValue(val);
                    metadataValues.add(metadataValue);
                }
                else
                {
                    logger.warn("field is null in MEManager.getMetadataValues()");
                }
            }
        }
        return metadataValues;
    }

    /**
     * Wraps each stored profile. Returns null only when the entity manager returns null, and an
     * empty list when no profiles are stored.
     */
    @Override
    public List<SubscriptionProfile> getMESubscriptionProfiles() throws MetadataEnhancementException
    {
        List<SubscriptionProfile> result = null;
        final List<MESubsProfile> meProfiles = this.entityManager.getMeSubsProfiles();
        if (meProfiles != null)
        {
            result = new ArrayList<>();
            for (final MESubsProfile meProfile : meProfiles)
            {
                result.add(new SubscriptionProfile(meProfile));
            }
        }
        return result;
    }

    /**
     * Returns the same profiles typed as the rules interface; the checked exception is rethrown
     * unchecked, since this method declares none.
     */
    @Override
    public List<ISubscriptionProfile> getSubscriptionProfiles()
    {
        List<ISubscriptionProfile> result = null;
        List<SubscriptionProfile> profiles;
        try
        {
            profiles = this.getMESubscriptionProfiles();
        }
        catch (final MetadataEnhancementException e)
        {
            throw new RuntimeException(e);
        }
        if (profiles != null)
        {
            result = new ArrayList<>();
            result.addAll(profiles);
        }
        return result;
    }

    /**
     * true if the profile is valid.
     * 
     * @param profile
     * @return
     * @throws MetadataEnhancementException
     */
    @Override
    public boolean validateSubsProfile(final SubscriptionProfile profile) throws SubsProfileValidationException, MetadataEnhancementException
    {
        // Every check adds to one list, so the caller gets all problems at once. The method either
        // throws or returns true.
        final List<String> validationErrors = new ArrayList<>();
        boolean valid = true;

        if (profile != null)
        {
            final String profileName = profile.getName();
            if (profileName == null || profileName.trim().length() < 1)
            {
                valid = false;
                String defaultValue = MEServiceMessages.getString("save.profile.name.required");
                validationErrors.add(MEServiceMessageBundleUtil.getMEMessage("save.profile.name.required", defaultValue));
            }
            else // check profile name validity
            {
                // An id below 1, including a missing id, marks a new profile. Only new profiles
                // are checked for a name clash; stored profiles (id 1 or more) skip that check.
                long profileId = -1;
                try
                {
                    if(profile.getId() != null)
                    {
                        profileId = profile.getId();
                    }
                }
                catch (NumberFormatException e)
                {
                    logger.debug("Profile ID is not a valid long value (" + profile.getId() + ")");
                }
                if (profileName.length() > MAX_NAME_LENGTH)
                {
                    valid = false;
                    String defaultValue = MEServiceMessages.getString("save.profile.name.exceed") + " " + MAX_NAME_LENGTH;
                    validationErrors.add(MEServiceMessageBundleUtil.getMEMessage("save.profile.name.exceed", defaultValue));
                }

                // Example: a new profile named "Movies" fails with the exists message when
                // "Movies" is already stored, while the stored profile, saved again with its own
                // id, passes.
                if (profileId < 1 && this.getSubscriptionProfile(profileName) != null)
                {
                    valid = false;
                    String defaultValue = MessageFormat.format(MEServiceMessages.getString("save.profile.name.exists"), profileName);
                    validationErrors.add(MEServiceMessageBundleUtil.getMEMessageWithParameters("save.profile.name.exists", defaultValue, profileName));
                }
            }
            final String pluginName = profile.getPluginName();
            if (pluginName == null || pluginName.trim().length() < 1)
            {
                valid = false;
                String defaultValue = MEServiceMessages.getString("save.plugin.name.required");
                validationErrors.add(MEServiceMessageBundleUtil.getMEMessage("save.plugin.name.required", defaultValue));
            }

            // Names are counted against a list that also contains each criterion's own name, so a
            // count above 1 means a repeat. Example: criteria named Title, Year, Title give Title
            // a count of 2. The break reports only the first repeat found. A null or empty set is
            // an error of its own.
            Set<SearchFieldCriteria> fieldCriteria = profile.getSearchCriteria();
            List<String> fieldNames = new ArrayList<>();
            if (!CollectionUtils.isEmpty(fieldCriteria))
            {
                for (SearchFieldCriteria criteria : fieldCriteria)
                {
                    fieldNames.add(criteria.getField().getName());
                }
                for (SearchFieldCriteria criteria : fieldCriteria)
                {
                    int fieldCount = 0;
                    for (String field : fieldNames)
                    {
                        if (criteria.getField().getName().equals(field))
                        {
                            fieldCount++;
                        }
                    }
                    if (fieldCount > 1)
                    {
                        valid = false;
                        String defaultValue = MEServiceMessages.getString("save.duplicated.search.field");
                        validationErrors.add(criteria.getField().getName() + " " + MEServiceMessageBundleUtil.getMEMessage("save.duplicated.search.field", defaultValue));
                        break;
                    }
                }
            }
            else
            {
                valid = false;
                String defaultValue = MEServiceMessages.getString("save.search.field.mapping.need");
                validationErrors.add(MEServiceMessageBundleUtil.getMEMessage("save.search.field.mapping.need", defaultValue));
            }

            // Applies the same duplicate check to enhanced fields, by definition name; at least
            // one enhanced field is required.
            Set<EnhancedField> enhancedFields = profile.getEnhancedFields();
            List<String> enhancedFieldNames = new ArrayList<>();
            if (!CollectionUtils.isEmpty(enhancedFields))
            {
                for (EnhancedField enhancedField : enhancedFields)
                {
                    enhancedFieldNames.add(enhancedField.getFieldDefinition().getName());
                }
                for (EnhancedField enhancedField : enhancedFields)
                {
                    int fieldCount = 0;
                    for (String field : enhancedFieldNames)
                    {
                        if (enhancedField.getFieldDefinition().getName().equals(field))
                        {
                            fieldCount++;
                        }
                    }
                    if (fieldCount > 1)
                    {
                        valid = false;
                        String defaultValue = MEServiceMessages.getString("save.duplicated.enhancement.field");
                        validationErrors.add(enhancedField.getFieldDefinition()
                                .getName() + " " + MEServiceMessageBundleUtil.getMEMessage("save.duplicated.enhancement.field", defaultValue));
                        break;
                    }
                }
            }
            else
            {
                valid = false;
                String defaultValue = MEServiceMessages.getString("save.enhanced.field.need");
                validationErrors.add(MEServiceMessageBundleUtil.getMEMessage("save.enhanced.field.need", defaultValue));
            }

            // A parameter value with a leading or trailing space is rejected; inner spaces are
            // allowed and a null value passes.
            final Set<SubscriptionProfileParam> profileParams = profile.getParams();

            if (profileParams != null)
            {
                for (final SubscriptionProfileParam curParam : profileParams)
                {
                    final String paramValue = curParam.getValue();
                    if (paramValue != null && (paramValue.startsWith(" ") || paramValue.endsWith(" ")))
                    {
                        String defaultValue = MEServiceMessages.getString("save.contains.whitespace");
                        validationErrors.add(curParam.getName() + " " + MEServiceMessageBundleUtil.getMEMessage("save.contains.whitespace", defaultValue));
                        valid = false;
                    }
                }
            }
            // The plugin's own validation runs last, even when earlier checks failed, and its
            // errors join the list; an unknown plugin skips this step.
            final IMEPlugin plugin = this.mePluginManager.getMEPlugin(profile.getPluginName());
            if (plugin != null)
            {
                try
                {
                    plugin.validateProfile(profile);
                }
                catch (SubsProfileValidationException spve)
                {
                    logger.warn("Profile validation failed.", spve);
                    valid = false;
                    validationErrors.addAll(spve.getValidationErrors());
                }
            }
        }
        else
        {
            // A null profile is reported as a validation error rather than causing a null pointer.
            valid = false;
            String defaultValue = MEServiceMessages.getString("save.profile.isnull");
            validationErrors.add(MEServiceMessageBundleUtil.getMEMessage("save.profile.isnull", defaultValue));
        }
        if (!valid)
        {
            throw new SubsProfileValidationException(validationErrors);
        }
        return valid;
    }

    /**
     * Reads one enhanced field from the SELECTED results of a profile within a request, converting
     * each value to the FieldValue type of the field's data type. Returns null when the profile is
     * not found, any argument is null, or the field is not among the profile's enhanced fields.
     * Returns an empty list when no selected result holds the field. A collection value yields one
     * FieldValue per element, and conversions that give null are dropped.
     */
    @Override
    public Collection<FieldValue<?>> getFieldValues(final Long subscriptionProfileId, final String fieldName, final String requestKey)
    {
        Collection<FieldValue<?>> result = null;
        logger.info("getFieldValues(profileId=" + subscriptionProfileId + ", fieldName=" + fieldName + ", requestKey=" + requestKey);
        try
        {
            MESubsProfile meSubsProfile = this.entityManager.findProfileById(subscriptionProfileId);
            if (meSubsProfile == null)
            {
                return result;
            }
            final SubscriptionProfile subscriptionProfile = SubscriptionProfile.toSubscriptionProfile(meSubsProfile);
            final Set<EnhancedField> enhancedFields = subscriptionProfile.getEnhancedFields();
            if (subscriptionProfileId != null && fieldName != null && requestKey != null)
            {

                // Two values come from the definition: the data type, which picks the conversion,
                // and a string used as the time unit for numeric TIME values.
                FieldDefinition definition = null;
                DataTypes datatype = null;
                String mappingType = null;
                if (enhancedFields != null)
                {
                    for (final EnhancedField enhancedField : enhancedFields)
                    {
                        if (fieldName.equals(enhancedField.getFieldDefinition().getName()))
                        {
                            definition = enhancedField.getFieldDefinition();
                            datatype = definition.getDataType();
                            mappingType = definition.getDatatype();
                            break;
                        }
                    }
                }
                if (datatype != null)
                {
                    final Set<MECacheResult> meCacheResults = this.entityManager.getMeCacheResults(subscriptionProfileId, requestKey);
                    if (meCacheResults != null)
                    {
                        result = new ArrayList<>();
                        for (final MECacheResult meCacheResult : meCacheResults)
                        {
                            // Only SELECTED results contribute; results with any other status are
                            // skipped.
                            if (CacheResultStatus.SELECTED.toString().equals(meCacheResult.getStatus()))
                            {
                                Object fieldResult = null;
                                try
                                {
                                    CacheResult cacheResult = CacheResult.toCacheResult(meCacheResult);
                                    Map<String, Object> otherMetadata = cacheResult.getOtherMetadata();
                                    fieldResult = otherMetadata.get(fieldName);
                                    if (fieldResult != null)
                                    {
                                        if (fieldResult instanceof Collection)
                                        {
                                            for (final Object value : (Collection<?>) fieldResult)
                                            {
                                                FieldValue<?> timeFieldValue;
                                                // Example: a TIME field with unit "minutes" and
                                                // metadata value 95 goes from Number to 95.0, then
                                                // to a Duration of 95 minutes, then to a
                                                // TimeFieldValue built from toHHmmss(). A String
                                                // value is parsed by Duration.getDuration instead.
                                                // Other types go through getFieldValue.
                                                if (DataTypes.TIME.equals(datatype))
                                                {
                                                    timeFieldValue = getTimeFieldValue(getDuration(value, mappingType));
                                                }
                                                else
                                                {
                                                    timeFieldValue = getFieldValue(datatype, value);
                                                }
                                                if (timeFieldValue != null)
                                                    result.add(timeFieldValue);
                                            }
                                        }
                                        else
                                        {
                                            FieldValue<?> timeFieldValue;
                                            if (DataTypes.TIME.equals(datatype))
                                            {
                                                timeFieldValue = getTimeFieldValue(getDuration(fieldResult, mappingType));
                                            }
                                            else
                                            {
                                                timeFieldValue = getFieldValue(datatype, fieldResult);
                                            }
                                            if (timeFieldValue != null)
                                                result.add(timeFieldValue);
                                        }
                                    }
                                }
                                catch (final MetadataEnhancementException mee)
                                {
                                    throw mee;
                                }
                                catch (final Exception e)
                                {
                                    // The message carries the field, the result's title and year,
                                    // and the raw value, so a bad value can be traced to its
                                    // source.
                                    final MetadataEnhancementException mee = fail("getFieldValues() failed - definition=" + (definition == null ? null
                                            : definition.getDisplayName()) + " selectedResult=" + (meCacheResult == null ? null
                                                    : meCacheResult.getTitle() + "/" + meCacheResult.getYear()) + " datatype=" + datatype + " fieldResult="
                                                            + fieldResult + ": ",
                                                            e);
                                    logger.error(mee, mee);
                                    throw mee;
                                }
                            }
                        }
                    }
                }
            }
        }
        catch (final MetadataEnhancementException mee)
        {
            throw mee;
        }
        return result;
    }

    /**
     * Returns null for a null duration, which the caller then leaves out of the result.
     */
    private TimeFieldValue getTimeFieldValue(final Duration d)
    {
        TimeFieldValue result = null;
        if (d != null)
        {
            result = new TimeFieldValue(d.toHHmmss());
        }
        return result;
    }

    /**
     * A String is parsed as duration text and a Number is read in the given unit; any other type
     * gives null.
     */
    private Duration getDuration(final Object o, final String mappingType)
    {
        Duration result = null;
        if (o != null)
        {
            if (o instanceof String)
            {
                result = this.getDuration((String) o);
            }
            else if (o instanceof Number)
            {
                result = this.getDuration(this.doubleOf(o), mappingType);
            }
        }
        return result;
    }

    /**
     * Text that cannot be parsed is logged and yields null, which getFieldValues then drops.
     */
    private Duration getDuration(final String s)
    {
        Duration result = null;
        if (s != null)
        {
            try
            {
                result = Duration.getDuration(s);
            }
            catch (final ParseException e)
            {
                logger.warn("Failed to get duration.", e);
            }
        }
        return result;
    }

    /**
     * The number is taken in the named unit, compared ignoring case. A unit other than hours,
     * minutes or seconds still returns a new Duration with no unit set, not null. A null number or
     * null unit returns null.
     */
    private Duration getDuration(final Double d, final String mappingType)
    {
        Duration result = null;
        if (d != null && mappingType != null)
        {
            result = new Duration();
            if ("hours".equalsIgnoreCase(mappingType))
            {
                result.setHours(d);
            }
            else if ("minutes".equalsIgnoreCase(mappingType))
            {
                result.setMinutes(d);
            }
            else if ("seconds".equalsIgnoreCase(mappingType))
            {
                result.setSeconds(d);
            }
        }
        return result;
    }

    /**
     * A Number is widened and a String parsed; any other type, or a string that is not a number,
     * gives null.
     */
    private Double doubleOf(final Object o)
    {
        if (o != null)
        {
            if (o instanceof Number)
            {
                return this.doubleOf((Number) o);
            }
            if (o instanceof String)
            {
                return this.doubleOf((String) o);
            }
        }
        return null;
    }

    private Double doubleOf(final Number n)
    {
        return new Double(n.doubleValue());
    }

    /**
     * Any parse failure, including a null string, gives null instead of an exception.
     */
    private Double doubleOf(final String s)
    {
        try
        {
            return new Double(s);
        }
        catch (final Exception e)
        {
            return null;
        }
    }

    /**
     * Returns null when getFieldValues does; otherwise one string per value, in the same order.
     */
    @Override
    public Collection<String> getFieldValuesAsStrings(final Long profileId, final String fieldName, final String requestKey)
    {
        Collection<String> result = null;
        final Collection<FieldValue<?>> fieldValues = this.getFieldValues(profileId, fieldName, requestKey);
        if (fieldValues != null)
        {
            result = new ArrayList<>();
            for (final FieldValue<?> fieldValue : fieldValues)
            {
                result.add(this.toString(fieldValue));
            }
        }
        return result;
    }

    /**
     * Class.toString adds a "class " prefix, so a long value 42 reads "class
     * <package>.LongFieldValue=42".
     */
    private String toString(final FieldValue<?> fieldValue)
    {
        return fieldValue.getClass() + "=" + fieldValue.getValue();
    }

    /**
     * Non-string values are turned into text first; e.g. an Integer 42 becomes "42" and, for LONG,
     * a LongFieldValue of 42. A null value gives null.
     */
    private FieldValue<?> getFieldValue(final DataTypes datatype, final Object value)
    {
        FieldValue<?> result = null;
        if (value != null)
        {
            String val = null;
            if (value instanceof String)
            {
                val = (String) value;
            }
            else
            {
                val = value + "";
            }
            // Blank text yields null for every type except STRING, which keeps it as it is.
            if (val.trim().length() > 0 || datatype.equals(DataTypes.STRING))
            {
                try
                {
                    switch (datatype)
                    {
                        case LONG:
                            result = new LongFieldValue(Long.parseLong(val));
                            break;
                        case FLOAT:
                            result = new FloatFieldValue(Float.parseFloat(val));
                            break;
                        case BOOLEAN:
                            result = new BooleanFieldValue(Boolean.parseBoolean(val));
                            break;
                        case STRING:
                            result = new StringFieldValue(val);
                            break;
                        case DATE:
                            result = new DateFieldValue(this.formatDate(val));
                            break;
                        case TIME:
                            result = new TimeFieldValue(val);
                            break;
                        case COMPLEX:
                            result = new ComplexFieldValue(val);
                            break;
                    }
                }
                catch (final Exception e)
                {
                    // A parse failure, e.g. "4.5" for LONG or "true" for DATE, is wrapped with the
                    // datatype and raw value in the message.
                    throw fail("Conversion failed for defined datatype value: datatype=" + datatype + " value=" + value + " cause:", e);
                }
            }
        }
        return result;
    }

    /**
     * Expects yyyy-MM-dd. A new formatter is made per call, since SimpleDateFormat instances are
     * not thread-safe. parse reads only a leading match and the formatter is lenient by default,
     * so trailing text after the date is ignored.
     */
    private Date formatDate(final String date) throws ParseException
    {
        final String datePattern = "yyyy-MM-dd";
        final DateFormat formatter = new SimpleDateFormat(datePattern);
        final Date d = formatter.parse(date);
        return d;
    }

    /**
     * Returns a new list of the profile's results for the request, or null, not an empty list,
     * when there are none.
     */
    @Override
    public List<CacheResult> getConflictsToResolve(final Long profileId, final String requestKey) throws MetadataEnhancementException
    {
        List<CacheResult> conflicts = null;

        final Set<MECacheResult> meCacheResults = this.entityManager.getMeCacheResults(profileId, requestKey);
        if (meCacheResults != null)
        {
            conflicts = new ArrayList<>();
            for (final MECacheResult meCacheResult : meCacheResults)
            {
                conflicts.add(new CacheResult(meCacheResult));
            }
        }
        return CollectionUtils.isEmpty(conflicts) ? null : new ArrayList<>(conflicts);
    }

    /**
     * When any profile of the request needs resolution, returns the profiles of all the request's
     * results, not only those in conflict; otherwise returns null.
     */
    @Override
    public Set<SubscriptionProfile> getProfilesInConflict(final String requestKey) throws MetadataEnhancementException
    {
        Set<SubscriptionProfile> result = null;
        if (this.requiresConflictResolution(requestKey))
        {
            result = this.toSubscriptionProfile(this.entityManager.getMeSubsProfiles(this.entityManager.getMeCacheResults(requestKey)));
        }
        return result;
    }

    /**
     * Returns null for null input. Duplicates collapse only as far as SubscriptionProfile's
     * equality allows.
     */
    private Set<SubscriptionProfile> toSubscriptionProfile(final Set<MESubsProfile> meSubscriptionProfiles)
    {
        Set<SubscriptionProfile> result = null;
        if (meSubscriptionProfiles != null)
        {
            result = new HashSet<>();
            for (final MESubsProfile meSubscriptionProfile : meSubscriptionProfiles)
            {
                result.add(new SubscriptionProfile(meSubscriptionProfile));
            }
        }
        return result;
    }

    /**
     * Groups the request's results by a profile wrapper built for each result. Results share a
     * group only when those wrappers are equal under SubscriptionProfile's equals and hashCode. A
     * null key returns null; a key with no results returns an empty map.
     */
    @Override
    public Map<SubscriptionProfile, Set<CacheResult>> getConflictsToResolve(final String requestKey) throws MetadataEnhancementException
    {
        Map<SubscriptionProfile, Set<CacheResult>> result = null;
        if (requestKey != null)
        {
            result = new HashMap<>();
            final Set<MECacheResult> requestResults = this.entityManager.getMeCacheResults(requestKey);
            if (requestResults != null)
            {
                for (final MECacheResult requestResult : requestResults)
                {
                    final SubscriptionProfile profile = new SubscriptionProfile(requestResult.getMeSubsProfile());
                    Set<CacheResult> profileResult = result.get(profile);
                    if (profileResult == null)
                    {
                        profileResult = new HashSet<>();
                        result.put(profile, profileResult);
                    }
                    profileResult.add(new CacheResult(requestResult));
                }
            }
        }
        return result;
    }

    /**
     * Returns the names of all plugins known to the plugin manager, in the set's iteration order.
     */
    @Override
    public List<String> getAllPlugins()
    {
        logger.debug("Entering getAllPlugins()");
        List<String> pluginsList = new ArrayList<>();
        Set<JPFPlugin> plugins = mePluginManager.getJPFPlugins();
        for (JPFPlugin plugin : plugins)
        {
            pluginsList.add(plugin.getName());
        }
        logger.debug("Plugins Name List: " + pluginsList.toString());
        logger.debug("Exting getAllPlugins()");
        return pluginsList;
    }

    /**
     * Returns null for a null or empty name; validateRequiredValues reads the returned map without
     * a null check.
     */
    @Override
    public HashMap<String, Set<Fields>> getECMFFieldMappings(final String pluginName)
    {
        if (pluginName != null && !pluginName.isEmpty())
        {
            return this.mePluginManager.getECMFFieldMappings(pluginName);
        }
        return null;
    }

    /**
     * Java serialization of the title, encoded as Base64 text; toTitle reverses it, so the whole
     * Title object graph must be serializable.
     */
    @Override
    public String toString(final Title title) throws IOException
    {
        final ByteArrayOutputStream bos = new ByteArrayOutputStream();
        final ObjectOutputStream oos = new ObjectOutputStream(bos);
        oos.writeObject(title);
        oos.flush();
        oos.close();
        return DatatypeConverter.printBase64Binary(bos.toByteArray());
    }

    /**
     * Decodes the Base64 text and deserializes it. The text must come from toString(Title) with
     * compatible classes, or ClassNotFoundException or an IOException is thrown.
     */
    @Override
    public Title toTitle(final String title) throws IOException, ClassNotFoundException
    {
        final ByteArrayInputStream bis = new ByteArrayInputStream(DatatypeConverter.parseBase64Binary(title));
        final ObjectInputStream ois = new ObjectInputStream(bis);
        final Title result = (Title) ois.readObject();
        ois.close();
        return result;
    }

    @Override
    public boolean requestExists(final String requestKey)
    {
        return this.entityManager.meRequestExists(requestKey);
    }

    /**
     * Rebuilds the request DTO with its results; returns null when no request has the key.
     */
    @Override
    public Request getRequest(final String requestKey)
    {
        final MERequest meRequest = this.entityManager.getMeRequest(requestKey);
        if (meRequest == null)
        {
            return null;
        }
        final Request request = new Request(meRequest);
        final HashMap<MESubsProfile, SubscriptionProfile> profiles = new HashMap<>();
        if (meRequest.getMeCacheResults() != null)
        {
            final Set<CacheResult> cacheResults = new HashSet<>();
            request.setCacheResults(cacheResults);
            for (final MECacheResult meCacheResult : meRequest.getMeCacheResults())
            {
                final MESubsProfile meSubsProfile = meCacheResult.getMeSubsProfile();
                final CacheResult cacheResult = new CacheResult(meCacheResult);
                // One profile wrapper is made per stored profile entity and shared by all of its
                // results, with the map keyed by the entity object.
                if (profiles.get(meSubsProfile) != null)
                {
                    cacheResult.setProfile(profiles.get(meSubsProfile));
                }
                else
                {
                    cacheResult.setProfile(new SubscriptionProfile(meSubsProfile));
                    profiles.put(meSubsProfile, cacheResult.getProfile());
                }
                cacheResults.add(cacheResult);
            }
        }
        return request;
    }

    /**
     * Returns the named profile's results for the request; null when either argument is null, the
     * profile is unknown, or the entity manager returns no set.
     */
    @Override
    public List<CacheResult> getMetadataEnhancements(final String subscriptionProfileName, final String requestKey)
            throws MetadataEnhancementException
    {
        List<CacheResult> results = null;
        if (subscriptionProfileName != null && requestKey != null)
        {
            final MESubsProfile profile = this.entityManager.getMeSubsProfile(subscriptionProfileName);
            if (profile != null)
            {
                final Set<MECacheResult> meCacheResults = this.entityManager.getMeCacheResults(profile.getId(), requestKey);
                if (meCacheResults != null)
                {
                    results = new ArrayList<>();
                    for (final MECacheResult meCacheResult : meCacheResults)
                    {
                        results.add(new CacheResult(meCacheResult));
                    }
                }
            }
        }
        return results;
    }

    /**
     * Returns the profiles that have at least one result under the key, or null when the entity
     * manager returns none.
     */
    @Override
    public Collection<SubscriptionProfile> getResultProfiles(final String requestKey) throws MetadataEnhancementException
    {
        Collection<SubscriptionProfile> result = null;

        final Set<MESubsProfile> meSubsProfiles = this.entityManager.getMeSubsProfiles(this.entityManager.getMeCacheResults(requestKey));
        if (meSubsProfiles != null)
        {
            result = new HashSet<>();
            for (final MESubsProfile meSubsProfile : meSubsProfiles)
            {
                result.add(new SubscriptionProfile(meSubsProfile));
            }
        }

        return result;
    }

    /**
     * Passes the call straight to the entity manager.
     */
    public Collection<Long> getResultProfileIds(final String requestKey) throws MetadataEnhancementException
    {
        return this.entityManager.getMeCacheResultsProfileIds(requestKey);
    }

    /**
     * Resolution is required when the profile has more than one result and
     * every result has a status other than AVAILABLE.
     */
    @Override
    public boolean requiresConflictResolution(final Long profileId, final String requestKey) throws MetadataEnhancementException
    {
        // Returns true only when there are at least two results and every one of them has a null
        // or AVAILABLE status; the first other status ends the check with false. Example:
        // AVAILABLE, AVAILABLE gives true; AVAILABLE, SELECTED gives false; a single result gives
        // false.
        final Set<MECacheResult> meCacheResults = this.entityManager.getMeCacheResults(profileId, requestKey);
        if (meCacheResults != null && meCacheResults.size() > 1)
        {
            for (final MECacheResult meCacheResult : meCacheResults)
            {
                if (meCacheResult.getStatus() != null && !CacheResultStatus.AVAILABLE.toString().equals(meCacheResult.getStatus()))
                {
                    return false;
                }
            }
            return true;
        }

        return false;
    }

    @Override
    public boolean requiresConflictResolution(final String requestKey) throws MetadataEnhancementException
    {
        // True as soon as one profile of the request needs resolution; a null id list gives false.
        final Collection<Long> profileIds = this.entityManager.getMeCacheResultsProfileIds(requestKey);
        if (profileIds != null)
        {
            for (final Long profileId : profileIds)
            {
                if (this.requiresConflictResolution(profileId, requestKey))
                {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void deleteRequest(final String requestKey) throws MetadataEnhancementException
    {
        // Exceptions of the service type pass through; any other exception is wrapped and logged.
        try
        {
            this.entityManager.deleteMeRequest(requestKey);
        }
        catch (final Exception e)
        {
            if (e instanceof MetadataEnhancementException)
            {
                throw (MetadataEnhancementException) e;
            }
            final MetadataEnhancementException mee = fail("deleteRequest(" + requestKey + ") failed: ", e);
            logger.error(mee, mee);
            throw mee;
        }
    }

    @Override
    public TitleSummary getRequestTitleSummary(final String requestKey) throws MetadataEnhancementException
    {
        // Alias of getRequestTitle.
        return this.getRequestTitle(requestKey);
    }

    @Override
    public TitleSummary getRequestTitle(final String requestKey) throws MetadataEnhancementException
    {
        logger.debug("Entering getRequestTitle()");
        TitleSummary titleSummary = null;
        // Deserializes the title stored with the request and reads the name, year, show type and a
        // contact display name through the XPath constants. A missing request is an error, while a
        // title without TITLE assets returns null.
        final MERequest request = this.entityManager.getMeRequest(requestKey);
        try
        {
            if (request == null)
            {
                final MetadataEnhancementException mee = fail("Request title not found: " + requestKey);
                logger.error(mee, mee);
                throw mee;
            }
            final String serializedTitle = request.getTitle();
            final Title title = this.toTitle(serializedTitle);
            // Only the first TITLE asset is read.
            final List<Asset> assets = title.getAssets("TITLE");
            if (assets == null || assets.isEmpty())
            {
                return null;
            }
            final Asset titleAsset = assets.get(0);
            final String titleName = this.getTitleFieldValue(titleAsset, TITLE_NAME_XPATH);
            final String year = this.getTitleFieldValue(titleAsset, TITLE_YEAR_XPATH);
            final String type = this.getTitleFieldValue(titleAsset, TITLE_TYPE_XPATH);
            final String actors  = this.getTitleFieldValue(titleAsset, TITLE_ACTOR_DISPLAYNAME_XPATH);
            titleSummary = new TitleSummary(titleName, year, type, actors);
        }
        catch (final MetadataEnhancementException mee)
        {
            throw mee;
        }
        catch (final Exception e)
        {
            final MetadataEnhancementException mee = fail("getRequestTitle(" + requestKey + ") failed: ", e);
            logger.error(mee, mee);
            throw mee;
        }
        logger.debug(titleSummary.toString());
        logger.debug("Exiting getRequestTitle()");
        return titleSummary;
    }

    /**
     * Get a field value from an asset.
     * 
     * @param titleAsset
     * @param fieldName
     * @return
     */
    private String getTitleFieldValue(final Asset titleAsset, final String fieldName)
    {
        // Returns null when the asset has no field at that path.
        final Field field = titleAsset.getField(fieldName);
        if (field == null)
        {
            return null;
        }
        return field.getValue();
    }

    @Override
    public void updateMeCacheResultStatus(final String requestKey, final Long subscriptionProfileId, final Long meCacheResultId, final String status)
            throws MetadataEnhancementException
    {
        // Sets statuses for one profile's results within the request. Example: profile 7 with
        // results 11, 12 and 13, given SELECTED for id 12, ends with 12 SELECTED and 11 and 13
        // AVAILABLE; IGNORED marks all three IGNORED, whatever id is passed. Results of other
        // profiles keep their status. A missing request returns without error.
        logger.debug("Entering updateMeCacheResultStatus()");
        if (requestKey == null || requestKey.isEmpty())
        {
            final MetadataEnhancementException mee = fail("Can not update cache result status, null request key");
            logger.error(mee, mee);
            throw mee;
        }
        logger.debug("updating status for: requestKey:" + requestKey + " SubscriptionProfileId: " + subscriptionProfileId + "  CacheResultId: "
                + meCacheResultId + " Status:" + status);

        try
        {

            final MERequest meRequest = this.entityManager.getMeRequest(requestKey);
            if (meRequest == null)
            {
                return;
            }
            final Set<MECacheResult> updatedCache = new HashSet<>();
            final Set<MECacheResult> results = meRequest.getMeCacheResults();
            if (results != null)
            {
                for (final MECacheResult cache : results)
                {
                    // With a null profile id no status changes, but the request is still rewritten
                    // and saved.
                    if (subscriptionProfileId != null && subscriptionProfileId.equals(cache.getMeSubsProfile().getId()))
                    {
                        if (CacheResultStatus.IGNORED.toString().equals(status))
                        {
                            cache.setStatus(status);
                        }
                        else if (meCacheResultId != null && meCacheResultId.equals(cache.getId()))
                        {
                            cache.setStatus(status);
                        }
                        else
                        {
                            // Every other result of the profile is reset to AVAILABLE, so at most
                            // one result per profile keeps the chosen status.
                            cache.setStatus(CacheResultStatus.AVAILABLE.toString());
                        }
                    }
                    cache.setMeRequest(meRequest);
                    updatedCache.add(cache);
                }
            }
            // The result set is emptied and refilled with the same entities, each relinked to the
            // request, before updateMeRequest runs.
            meRequest.getMeCacheResults().clear();
            meRequest.getMeCacheResults().addAll(updatedCache);
            this.entityManager.updateMeRequest(meRequest);
            logger.debug("updateMeCacheResultStatus(" + requestKey + ") success");

        }
        catch (final MetadataEnhancementException mee)
        {
            throw mee;
        }
        catch (final Exception e)
        {
            final MetadataEnhancementException mee = fail("updateMeCacheResultStatus(" + requestKey + ") failed: ", e);
            logger.error(mee, mee);
            throw mee;
        }
        logger.debug("Exiting updateMeCacheResultStatus()");
    }

    @Override
    public void updateMeCacheResultStatus(final String requestKey, final String status) throws MetadataEnhancementException
    {
        // Sets one status on every result of the request, whatever its profile. An empty key or
        // status is rejected, and an unknown key does nothing.
        logger.debug("Exiting updateMeCacheResultStatus()");
        if (requestKey == null || requestKey.isEmpty())
        {
            final MetadataEnhancementException mee = fail("Can not update cache result status, null request key");
            logger.error(mee, mee);
            throw mee;
        }
        if (status == null || status.isEmpty())
        {
            final MetadataEnhancementException mee = fail("Can not set null status in cache for request key(" + requestKey + ")");
            logger.error(mee, mee);
            throw mee;
        }
        logger.debug("updating status for: requestKey:" + requestKey + "  Status:" + status);

        try
        {

            final MERequest meRequest = this.entityManager.getMeRequest(requestKey);
            if (meRequest != null)
            {
                final Set<MECacheResult> updatedCache = new HashSet<>();
                final Set<MECacheResult> results = meRequest.getMeCacheResults();
                if (results != null)
                {
                    for (final MECacheResult cache : results)
                    {
                        // The same status is applied to every result, with no per-profile or
                        // per-id filter.
                        cache.setStatus(status);
                        cache.setMeRequest(meRequest);
                        updatedCache.add(cache);
                    }

                }
                meRequest.getMeCacheResults().clear();
                meRequest.getMeCacheResults().addAll(updatedCache);
                this.entityManager.updateMeRequest(meRequest);
                logger.debug("updateMeCacheResultStatus(" + requestKey + ") success");
            }
        }
        catch (final MetadataEnhancementException mee)
        {
            throw mee;
        }
        catch (final Exception e)
        {
            final MetadataEnhancementException mee = fail("updateMeCacheResultStatus(" + requestKey + ")", e);
            logger.error(mee, mee);
            throw mee;
        }
        logger.debug("Exiting updateMeCacheResultStatus()");
    }

    @Override
    public Set<String> getPluginProfileParameters(final String pluginName)
    {
        // Returns null when the plugin is not found.
        final IMEPlugin plugin = this.mePluginManager.getMEPlugin(pluginName);
        if (plugin != null)
        {
            return plugin.getSupportedProfileParams();
        }
        return null;
    }

    public Set<String> getProfileFieldsUsed(Long profileId)
    {
        // Union of the field identifiers of all rule sets that use the profile; rule sets without
        // identifiers add nothing.
        Set<String> fieldNames = new HashSet<>();
        Collection<RuleSetSubscriptionProfile> ruleSets = getAllRulesUsingThisProfile(profileId);

        for (RuleSetSubscriptionProfile ruleSet : ruleSets)
        {
            if (ruleSet.getFieldIdentifiers() != null)
            {
                fieldNames.addAll(ruleSet.getFieldIdentifiers());
            }
        }
        return fieldNames;
    }

    /**
     * Keeps the profiles of the given plug-ins (all, when none is named) whose enhanced fields
     * include every given field.
     */
    @Override
    public List<Long> filterSubscriptionProfileIdsByPluginNames(final Collection<Long> profileIds, final Collection<String> pluginNames,
            final Collection<String> fields) throws MetadataEnhancementException
    {
        // A null or empty id list gives an empty list. Without plugin names all ids go on; with
        // names, the entity manager filters them. Each remaining profile must then have every name
        // in fields among its enhanced field names. Example: profile 1 enhances Title and Year and
        // profile 2 only Title; with fields [Title, Year], ids [1, 2] give [1].
        if (CollectionUtils.isEmpty(profileIds))
        {
            return new ArrayList<>();
        }
        final List<Long> ids = CollectionUtils.isEmpty(pluginNames) ? new ArrayList<>(profileIds)
                : this.entityManager.filterProfileIdsByPluginNames(profileIds, pluginNames, null);
        if (CollectionUtils.isEmpty(fields))
        {
            return ids;
        }
        final List<Long> result = new ArrayList<>();
        for (final Long id : ids)
        {
            // An id with no stored profile has no field names, so it is dropped here.
            final SubscriptionProfile profile = this.getSubscriptionProfile(id);
            final Set<String> fieldNames = new HashSet<>();
            if (profile != null && profile.getEnhancedFields() != null)
            {
                for (final EnhancedField enhancedField : profile.getEnhancedFields())
                {
                    fieldNames.add(enhancedField.getFieldDefinition().getName());
                }
            }
            if (fieldNames.containsAll(fields))
            {
                result.add(id);
            }
        }
        return result;
    }

    /**
     * Common failure handler
     * 
     * @param message
     */
    private MetadataEnhancementException fail(final String message)
    {
        return new MetadataEnhancementException(message);
    }

    /**
     * Prefixes "Unexpected exception: " and the exception's toString; the two-argument form then
     * appends the deepest cause.
     */
    private MetadataEnhancementException fail(final Exception e)
    {
        return this.fail("Unexpected exception: " + e, e);
    }

    /**
     * An exception that is already of the service type is returned as it is, so wrapping never
     * nests it. Otherwise the text is the message, a space and the deepest cause's toString.
     */
    private MetadataEnhancementException fail(final String message, final Exception e)
    {
        if(e instanceof MetadataEnhancementException)
            return (MetadataEnhancementException)e;
        return new MetadataEnhancementException(message + " " + lastCause(e), e);
    }

    /**
     * Returns the last cause of a chain of exceptions
     * 
     * @param e
     * @return
     */
    private String lastCause(final Throwable e)
    {
        // Follows getCause() down to the last link of the chain and returns that throwable's
        // toString(), its class name and message. Null input gives null.
        String cause = null;
        if (e != null)
        {
            if (e.getCause() != null)
            {
                cause = this.lastCause(e.getCause());
            }
            else
            {
                cause = e.toString();
            }
        }
        return cause;
    }

    @Override
    public void addMetadataEnhancementProvidersChangeListener(final IMetadataEnhancementProvidersChangeListener listener)
    {
        try
        {
            // Adds to the static list shared by all instances, so the listener stays registered
            // after the bean instance that added it is gone, until it is dropped.
            metadataEnhancementProvidersChangeListeners.add(listener);
        }
        catch (final NullPointerException npe)
        {
            logger.warn("Failed to add provider change listener.", npe);
        }
    }

    @Override
    public void dropMetadataEnhancementProvidersChangeListener(final IMetadataEnhancementProvidersChangeListener listener)
    {
        try
        {
            // Removal goes by equals, so the same listener, or an equal one, must be passed; an
            // unknown listener leaves the list as it is.
            metadataEnhancementProvidersChangeListeners.remove(listener);
        }
        catch (NullPointerException | ClassCastException | UnsupportedOperationException e)
        {
            logger.warn("Cannot remove provider change listener.", e);
        }

    }
}
