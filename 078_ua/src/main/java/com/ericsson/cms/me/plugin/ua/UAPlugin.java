/*
 * Turns a subscription profile into a list of cache results by finding the incoming title and
 * choosing which title ids to return, based on buy options and on links between titles and a
 * parent UA title. search unpacks the profile and hands off to doSearch. doSearch branches on
 * whether the incoming title has a linked parent UA title. If it does, the incoming title or the
 * first matching sibling child is returned. If it does not, titles are searched by root id and
 * then by common fields, and processAllUAChildTitles decides when those results include a
 * UA-linked title. Every failure reaches the caller as a CacheResultException.
 */
package com.ericsson.cms.me.plugin.ua;

import com.ericsson.cms.criteria.ExpNode;
import com.ericsson.cms.me.exception.CacheResultException;
import com.ericsson.cms.me.exception.MetadataEnhancementException;
import com.ericsson.cms.me.plugin.exception.MEPluginException;
import com.ericsson.cms.me.service.IMEPlugin;
import com.ericsson.cms.me.service.dto.CacheResult;
import com.ericsson.cms.me.service.dto.SearchFieldCriteria;
import com.ericsson.cms.me.service.dto.SubscriptionProfile;
import com.sysavio.cms.title.search.ITitleSearchService;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.util.binder.AssetType;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Plugin entry point used through IMEPlugin; it keeps no instance state of its own beyond what it
 * inherits, so each search call works only from its profile argument.
 */
public class UAPlugin extends AbstractUAPlugin implements IMEPlugin, Serializable
{
  private static final long serialVersionUID = -4013869730430212074L;

  /*
     * (non-Javadoc)
     * 
     * @see com.ericsson.cms.me.service.IMEPlugin#search(com.ericsson.cms.me.service.dto.SubscriptionProfile)
     */
    @Override
    public List<CacheResult> search( SubscriptionProfile profile ) throws CacheResultException
    {
        // Any exception from unpacking the profile or from doSearch, including a null profile or a
        // MetadataEnhancementException, is logged and wrapped in CacheResultException, so callers
        // see a single checked type.
        try {
            Set<SearchFieldCriteria> criterias = profile.getSearchCriteria();
            Set<String> enhanceFields = convertEnhFieldsToString( profile.getEnhancedFields() );
            Map<String, String> paramMap = convertParamsToMap( profile.getParams() );

            // Criteria pass through unchanged, while enhanced fields become plain strings and
            // params become a key/value map before the search runs.
            return doSearch( criterias, enhanceFields, paramMap );
        } catch ( MEPluginException mpe ) {
            logger.error( mpe.getMessage(), mpe );
            throw new CacheResultException( mpe );
        } catch ( Exception e ) {
            logger.error( e.getMessage(), e );
            throw new CacheResultException( e );
        }
    }

    /**
     * Carry out search process.
     * 
     * @param criterias
     * @param enhancedFields
     * @param params
     * @return
     * @throws MEPluginException
     */
    private List<CacheResult> doSearch( Set<SearchFieldCriteria> criterias, Set<String> enhancedFields,
            Map<String, String> params ) throws MEPluginException
    {
        // The title long id is read from the criteria; a null or whitespace-only value stops the
        // search, because every later branch needs the incoming title.
        String titleLongId = getTitleLongId( criterias );
        if ( (titleLongId == null) || (titleLongId.trim().isEmpty()) ) {
            String errStr = "search: Title Long Id cannot be NULL or EMPTY!!!";
            logger.error( errStr );
            throw new MEPluginException( errStr );
        } else {
            // A long id that resolves to no numeric title id is treated as an error rather than as
            // an empty result.
            Long incomingTitleId = getTitleIdByTitleLongId( titleLongId );
            if ( incomingTitleId == null ) {
                String errStr = "search: The incoming Title Id cannot be NULL!!!";
                logger.error( errStr );
                throw new MEPluginException( errStr );
            }
            Title incomingTitle = getTitleManager().get( incomingTitleId );

            // 1. Get the Buyoption by current profile
            String currentProfileBuyOption = getBuyOption( params );
            // The profile's buy option drives every choice below and is compared
            // case-insensitively with each title's buy option.
            logger.info( "search: currentProfileBuyOption = " + currentProfileBuyOption );
            // 2. Check if the incoming title is associated with UATitle
            Long uaTitleId = getLinkedParentUATitleId( incomingTitle );

            // A non-null parent id means the incoming title is a child of a UA title, so the
            // result is chosen among that UA's children and no search is run.
            if ( uaTitleId != null ) { // The incoming title is associated with UA

                logger.info( "search: The incoming Title is associated with UA!! incomingTitleId = "
                        + incomingTitleId.toString() );
                // The case-insensitive match means, for example, profile "hd" and title "HD" are
                // treated as equal, and only the incoming title is returned.
                if ( currentProfileBuyOption.equalsIgnoreCase( getBuyOption( incomingTitle ) ) ) { // the
                                                                                                  // buy
                                                                                                  // option
                                                                                                  // of
                                                                                                  // current
                                                                                                  // profile
                                                                                                  // equals
                                                                                                  // the
                                                                                                  // buy
                                                                                                  // option
                                                                                                  // of
                                                                                                  // incoming
                                                                                                  // title
                                                                                                  // id
                    logger.info( "search: current Profile BuyOption equals the buy option of incoming title id!!! incomingTitleId = "
                            + incomingTitleId );
                    List<Long> titleIds = new ArrayList<Long>();
                    titleIds.add( incomingTitleId );
                    // The false flag is passed on every path except the one in
                    // processAllUAChildTitles where the incoming title itself matches.
                    return createCacheResultList( titleIds, enhancedFields, false );

                } else { // the buy option of current profile NOT equals the buy option of incoming
                         // title id, we need to get all other child title of UA comparing the buy
                         // option
                    List<Long> titleIds;
                    // get the all other child title of this UA
                    List<Long> childTitleIds = getUAAllChildTitleIds( uaTitleId );

                    // Children are checked in ChildTitleLinks order, and the loop stops at the
                    // first match. For example, with children [A, B, C], profile "X", A = "Y" and
                    // B = "x", only B is returned and C is never checked.
                    for ( Long titleId : childTitleIds ) {
                        if ( currentProfileBuyOption.equalsIgnoreCase( getBuyOptionbyTitleId( titleId ) ) ) {
                            logger.info( "search: current Profile BuyOption equals the buy option of title id. titleid = "
                                    + titleId );
                            titleIds = new ArrayList<Long>();
                            titleIds.add( titleId );
                            return createCacheResultList( titleIds, enhancedFields, false );
                        }
                    }
                    // When no child matches the profile's buy option, the result is an empty list
                    // rather than null.
                    return new ArrayList<CacheResult>();
                }

            } else { // the incoming title NOT associated with UA
                // Inside this branch any exception, including MEPluginException from the helpers,
                // is rethrown as MetadataEnhancementException with the cause kept; search then
                // wraps it once more.
                try {
                    ITitleSearchService service = getTitleSearchService();

                    // Starting with an empty list lets the isEmpty check below work when the root
                    // id search is skipped.
                    List<Long> titleIds = new ArrayList<Long>();
                    // 3.2 if need search on root id
                    // get root id fields from criterias
                    if ( !checkRootIdEmpty( criterias ) ) {
                        // The root id search runs only when the criteria carry root id values.
                        titleIds = searchByTMSRootId( criterias, params, service );
                    }
                    // 3.3 not found result by TMSId, need search by profile
                    if ( titleIds.isEmpty() && IsCommonSearchCriteriaExisted( criterias ) ) {
                        // The common-field search is a fallback: it runs only when the root id
                        // search was skipped or found nothing, and only if common criteria exist.
                        // Its result replaces the empty list.
                        titleIds = searchByCommonFields( criterias, params, service );
                    }// end for if (titleIds.isEmpty())

                    // The null test also covers a helper returning null instead of an empty list.
                    if ( (titleIds == null || titleIds.isEmpty()) ) {
                        logger.info( "search: No title match the criterias with UA ME Plugin!!! The incoming title id = "
                                + incomingTitleId.toString() );

                        return new ArrayList<CacheResult>();
                    }
                    // When none of the found titles is UA-linked, all of them are returned in
                    // search order with the flag false.
                    if ( !checkExistedUA( titleIds ) ) { // check if there is UA existed in the
                                                         // search result titles
                        logger.info( "checkExistedUA: there is NO UA existed in the search result titles" );

                        return createCacheResultList( titleIds, enhancedFields,false );
                    } else {
                        // At least one found title is UA-linked, so the choice depends on the
                        // incoming title's own buy option.
                        return processAllUAChildTitles( enhancedFields, incomingTitleId,
                                currentProfileBuyOption, titleIds );

                    } // if(!checkExistedUA(titleIds))

                } catch ( Exception e ) {
                    // The message keeps the cause's text, and the cause itself is attached for the
                    // log written by search.
                    String msg = "Failed to search for titles: " + e.getMessage();
                    throw new MetadataEnhancementException( msg, e );
                }
            } // if(uaTitleId != null)
        } // if(titleLongId.isNullOrEmpty())
    }

    /**
     * Handles results that include a UA-linked title. If the incoming title's buy option matches
     * the profile, only the incoming title is returned, with the flag true. Otherwise the first
     * found title that has a non-empty LinkedParentTitle value is returned, or an empty list if
     * none has one.
     */
    private List<CacheResult> processAllUAChildTitles( Set<String> enhancedFields, Long incomingTitleId,
            String currentProfileBuyOption, List<Long> titleIds ) throws MEPluginException
    {
        // Starting empty means that falling out of the loop below with no linked title returns an
        // empty list, not null.
        List<CacheResult> cacheResults = new ArrayList<CacheResult>();
        // 3.4.0 the incoming title is available for the current profile?
        if ( !currentProfileBuyOption.equalsIgnoreCase( getBuyOptionbyTitleId( incomingTitleId ) ) ) { // the
                                                                                                      // buy
                                                                                                      // option
                                                                                                      // of
                                                                                                      // current
                                                                                                      // profile
                                                                                                      // NOT
                                                                                                      // equals
                                                                                                      // the
                                                                                                      // buy
                                                                                                      // option
                                                                                                      // of
                                                                                                      // incoming
                                                                                                      // title
                                                                                                      // id
            logger.info( "search: a UA title existed in the search result and current profile buy option DOES NOT equals the buy option of incoming title id!!! incomingTitleId = "
                    + incomingTitleId );
            // 3.4.1 return the first result title linked to a UA parent
            for ( Long titleId : titleIds ) {
                Title title = getTitleManager().get( titleId );
                // Only the first TITLE asset is inspected; the code expects every found title to
                // have at least one.
                Asset titleAsset = (Asset) title.getAssets( AssetType.TITLE.name() )
                        .get( 0 );
                // A field that is present but has an empty value does not count as a parent link;
                // both checks must pass before the title is chosen.
                if ( titleAsset.getField( "/Fields/CustomFields/CustomField[@name=LinkedParentTitle]/@value" ) != null ) {
                    if ( !titleAsset.getField( "/Fields/CustomFields/CustomField[@name=LinkedParentTitle]/@value" )
                            .getValue().isEmpty() ) {
                        // Get the UA title
                        logger.info( "search: a UA title existed with titleid = "
                                + titleId );
                        List<Long> childTitleIds = new ArrayList<Long>();
                        childTitleIds.add( titleId );
                        cacheResults = createCacheResultList( childTitleIds,
                                enhancedFields, false );
                        // Titles later in the list are never examined once one linked title is
                        // found.
                        return cacheResults;
                    }
                }
            }

            return cacheResults;
        } else {
            logger.info( "search: a UA title existed in the search result and current Profile BuyOption equals the buy option of incoming title id!!! incomingTitleId = "
                    + incomingTitleId );
            List<Long> childTitleIds = new ArrayList<Long>();
            childTitleIds.add( incomingTitleId );
            // This is the only call that passes true, and it happens only when the incoming title
            // both matches the profile and appears alongside UA-linked results.
            cacheResults = createCacheResultList( childTitleIds, enhancedFields, true );
            return cacheResults;
        }// if pass the buy option check
    }

    /**
     * @param criterias
     * @param params
     * @param service
     * @return
     * @throws MEPluginException
     * @throws ParseException
     */
    private List<Long> searchByCommonFields( Set<SearchFieldCriteria> criterias, Map<String, String> params,
            ITitleSearchService service ) throws MEPluginException, ParseException
    {

        // Builds one expression from the common criteria and params, runs it, and then filters the
        // ids with the full criteria as well as the params.
        List<Long> titleIds;
        logger.info( "search title by common search" );
        ExpNode commonSearchFields = buildCommonSearchCriteria( criterias, params );

        // launch search by common fields
        titleIds = service.getTitleIds( commonSearchFields );
        logger.info( "common search Done! titleIds:" + titleIds.toString() );
        // Unlike the root id path, the common-field hits are filtered again against the criteria
        // themselves.
        titleIds = filterTitle( titleIds, criterias, params );
        logger.info( "Filter titleIds: " + titleIds.toString() );
        return titleIds;
    }

    /**
     * @param criterias
     * @param params
     * @param service
     * @return
     * @throws MEPluginException
     */
    private List<Long> searchByTMSRootId( Set<SearchFieldCriteria> criterias, Map<String, String> params,
            ITitleSearchService service ) throws MEPluginException
    {
        // Builds a root id expression from the criteria and params and runs it through the same
        // title search service as the common-field path.
        List<Long> titleIds;
        logger.info( "search title by root id" );
        ExpNode rootIdSearchFields = buildRootIdSearchFields( criterias, params );

        // launch search by tms id
        titleIds = service.getTitleIds( rootIdSearchFields );
        logger.info( "rootId search Done! titleIds:" + titleIds.toString() );
        // only filter by language and avail
        titleIds = filterTitle( titleIds, null, params );
        logger.info( "Filter titleIds: " + titleIds.toString() );
        return titleIds;
    }

    /**
     * Get the all child titles by ua id.
     * 
     * @param uaTitleId
     * @return
     * @throws MEPluginException
     */
    private List<Long> getUAAllChildTitleIds( Long uaTitleId ) throws MEPluginException
    {
        // Loads the UA title; if it is null the result is an empty list, and the caller's loop
        // then finds no match.
        Title uaTitle = getTitleManager().get( uaTitleId );
        List<Long> childTitleIds = new ArrayList<Long>();

        if ( uaTitle != null ) {
            // ChildTitleLinks is multi-valued, so getFields returns one field per linked child,
            // read from the first TITLE asset.
            List<Field> childTitlePackageAssetIdFields = ((Asset) uaTitle.getAssets( AssetType.TITLE.name() )
                    .get( 0 )).getFields( "/Fields/CustomFields/CustomField[@name=ChildTitleLinks]/@value" );
            // A UA title with no child links is treated as an error, unlike a child link that
            // simply resolves to no title.
            if ( (childTitlePackageAssetIdFields == null) || (childTitlePackageAssetIdFields.isEmpty()) ) {
                String errStr = "getAllChildTitleIdsbyOneTitleId: Get the child title id fields by ua title id fail !!!";
                logger.error( errStr );
                throw new MEPluginException( errStr );
            }

            // Each link value is looked up as a PackageAssetID. Order is kept and unresolved links
            // are skipped, so links [P1, P2, P3] with P2 missing give [id(P1), id(P3)].
            for ( Field f : childTitlePackageAssetIdFields ) {
                List<Long> matchedTitleIds = getTitleIdsbySearchField( "PackageAssetID",
                        f.getValue() );
                if ( (matchedTitleIds != null) && (!matchedTitleIds.isEmpty()) ) {
                    // If several titles share the same package asset id, only the first id
                    // returned by the lookup is kept.
                    childTitleIds.add( matchedTitleIds.get( 0 ) );
                } else {
                    logger.warn( "Title not exists, Package Asset id =  " + f.getValue() );
                }
            }
        }

        // The returned ids can include the incoming title itself, since it is one of this UA's
        // children.
        return childTitleIds;
    }

}
