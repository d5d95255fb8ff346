/*
 * Decides, for one request key, whether the titles found in its metadata enhancement cache results
 * should get a new offer title, join an existing one, or neither. It gathers the distinct title
 * ids from every profile's cache results, looks up each title's offers and keeps those whose
 * package type field equals the requested offerTitleType. With more than one title and at most one
 * distinct matching offer, it asks to create an offer when none matched and to update one when an
 * offer did. The response also carries the chosen offer id and the titles not yet tied to it.
 * Service handles are cached lazily in static fields.
 */
package com.ericsson.cms.remote.action.dispatcher;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.me.service.IMEManager;
import com.ericsson.cms.me.service.dto.CacheResult;
import com.ericsson.cms.prepack.ejbservices.EjbServicesProvider;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.FieldBase;
import com.sysavio.metadatamanager.util.binder.AssetType;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

public class OfferTitleAssociationCheckerMessageDispatcher extends AbstractMessageHandler {

    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(OfferTitleAssociationCheckerMessageDispatcher.class));

    private static final String CHILD_TITLE_ID_LIST = "childTitleIdList";

    private static final String CREATE_OFFER = "createOffer";
    private static final String UPDATE_OFFER = "updateOffer";
    private static final String OFFER_TITLE_ID = "offerTitleId";

    private static final String MF_PACKAGE_TYPE = "/Fields/CustomFields/CustomField[@name=MediaFirst_Package_Type]/@value";

    private static IMEManager meManagerService;
    private static ITitleManager titleManagerService;

    @Override
    protected WorkflowMessage performOperation(WorkflowMessage request, WorkflowMessage response) throws Exception {
        Util.validateRequired(request, new String[]{"requestKey", "offerTitleType"});

        response = WorkflowMessageFactory.createAckMessage(request);
        final Long requestKey = Util.getLongValue(request, "requestKey");
        final String offerTitleType = Util.getStringValueTrimmed(request, "offerTitleType");

        if (logger.isDebugEnabled()) {
            logger.debug("start to process [" + offerTitleType + "] type");
        }

        IMEManager meManager = getMEManager();
        ITitleManager titleManager = getTitleManager();
        // Without either service the answer is no create, no update, no offer and no child titles.
        if (meManager == null || titleManager == null) {
            logger.error("The TitleManager or MEManager is not available");
            response.putValue(CREATE_OFFER, false);
            response.putValue(UPDATE_OFFER, false);
            response.putValue(OFFER_TITLE_ID, null);
            response.putValue(CHILD_TITLE_ID_LIST, Collections.emptyList());
            return response;
        }

        // get all titles of cache result (those titles which can be chosen in the metadata enhancement profile)
        List<CacheResult> cacheResults = meManager.getResultProfiles(String.valueOf(requestKey)).stream()
                .map(item -> meManager.getMetadataEnhancements(item.getName(), String.valueOf(requestKey)))
                .flatMap(Collection::stream)
                .filter(Objects::nonNull)
                .collect(Collectors.toList());

        if (logger.isDebugEnabled()) {
            cacheResults.stream().forEach(cacheResult -> logger.debug("found cache result: " + cacheResult.getId()));
        }

        List<String> titleIds = new ArrayList<>();
        // A title returned by more than one profile is only listed once.
        for (CacheResult cr : cacheResults) {
            String titleId = cr.getId();
            if (titleId != null && !titleIds.contains(titleId)) {
                titleIds.add(titleId);
            }
        }

        // for title in the Metadata Enhancement Profile, if has the same type offer, add the related title-offer pair to a map
        Map<String, String> matchedTitleOfferMap = new HashMap<>();
        // The list sits beside the title-keyed map so that one offer matched by several titles
        // counts once below, while different offers are counted apart.
        List<String> matchedOfferIds = new ArrayList<>();
        for (String titleId : titleIds) {
            List<Map.Entry<String, String>> pairs = getTitleOfferPair(titleId);
            if (pairs == null) {
                continue;
            }

            for (Map.Entry<String, String> pair : pairs) {
                // A title linked to several matching offers keeps only the last of them in the
                // map, but every one of them goes into the list.
                if (isMatchedOfferTitleType(pair.getValue(), offerTitleType)) {
                    matchedTitleOfferMap.put(pair.getKey(), pair.getValue());
                    matchedOfferIds.add(pair.getValue());
                }
            }
        }

        if (logger.isDebugEnabled()) {
            matchedTitleOfferMap.forEach((key, value) -> logger.debug("found offer id [" + value + "] for title [" + key + "]"));
        }

        // True when two or more different offers matched; in that case neither create nor update
        // is asked for.
        boolean hasDifferentMatchedOfferId = matchedOfferIds.stream().distinct().collect(Collectors.counting()) > 1;
        boolean createOffer = false;
        boolean updateOffer = false;
        // For example, titles T1, T2 and T3 with only T1 in a matching offer O1 give update,
        // offerTitleId O1 and child titles T2 and T3. With no matching offer the answer is create
        // with all three titles as children, and a single title gives neither.
        if (titleIds.size() > 1 && !hasDifferentMatchedOfferId) {
            if (matchedTitleOfferMap.isEmpty()) {
                createOffer = true;
                updateOffer = false;
            } else {
                createOffer = false;
                updateOffer = true;
            }
        } else {
            createOffer = false;
            updateOffer = false;
        }

        response.putValue(CREATE_OFFER, createOffer);
        response.putValue(UPDATE_OFFER, updateOffer);
        // When update is set, all map values are the same offer. Otherwise HashMap order decides
        // which offer is reported, or null when none matched.
        String offerId = matchedTitleOfferMap.values().stream().filter(Objects::nonNull).findFirst().orElse(null);
        response.putValue(OFFER_TITLE_ID, offerId);
        // Child titles are those with no matching offer, in first-seen order, and they are listed
        // even when neither flag is set.
        List<String> childTitleList = titleIds.stream().filter(key -> matchedTitleOfferMap.get(key) == null).collect(Collectors.toList());
        response.putValue(CHILD_TITLE_ID_LIST, childTitleList);

        if (logger.isDebugEnabled()) {
            logger.debug(String.format("process type [%s] end, result: {createOffer: %b, updateOffer: %b, offerTitleId: %s, childTitleList: [%s]}",
                    offerTitleType, createOffer, updateOffer, offerId, childTitleList.stream().collect(Collectors.joining(","))));
        }

        return response;
    }

    /**
     * Resolves a title id to its first asset of the given type, or to null when the title has
     * none.
     */
    private Asset getFirstAssetByTitleIdAndType(String titleId, String assetType) {
        return getTitleManager().get(Long.valueOf(titleId)).getAssets(assetType).stream().findFirst().orElse(null);
    }

    /**
     * Pairs the title with each of its offer ids. A blank id or a failed lookup gives an empty
     * list, never null.
     */
    private List<Map.Entry<String, String>> getTitleOfferPair(String titleId) {
        if (titleId == null || titleId.trim().isEmpty()) {
            return Collections.emptyList();
        }

        List<Long> offerIds = getOfferIdFromTitleId(titleId);
        List<Map.Entry<String, String>> pairs = new ArrayList<>();
        for (long offerId : offerIds) {
            pairs.add(new AbstractMap.SimpleEntry<>(titleId, String.valueOf(offerId)));
        }

        return pairs;
    }

    private List<Long> getOfferIdFromTitleId(String titleId) {
        List<Long> offerIds;
        try {
            offerIds = getTitleManager().getOfferIds(Long.parseLong(titleId));
        } catch (Exception e) {
            logger.warn("failed to get offerId of title[" + titleId + "]", e);
            offerIds = Collections.emptyList();
        }

        return offerIds;
    }

    /**
     * The offer id is looked up as a title id. It matches only when the offer's first TITLE asset
     * has a package type value exactly equal, case included, to the requested type; a missing
     * asset or field counts as no match.
     */
    private boolean isMatchedOfferTitleType(String offerTitleId, String offerTitleType) {
        return Optional.ofNullable(getFirstAssetByTitleIdAndType(offerTitleId, AssetType.TITLE.name()))
                .map(offerPackage -> offerPackage.getFirstField(MF_PACKAGE_TYPE))
                .map(FieldBase::getValue)
                .filter(type -> type.equals(offerTitleType))
                .isPresent();
    }

    /**
     * Fetched lazily and cached in a static field; a null from the provider is retried on the next
     * call.
     */
    private static IMEManager getMEManager() {
        if (meManagerService == null) {
            meManagerService = EjbServicesProvider.getMEManager();
        }
        return meManagerService;
    }

    private static ITitleManager getTitleManager() {
        if (titleManagerService == null) {
            titleManagerService = EjbServicesProvider.getTitleManager();
        }
        return titleManagerService;
    }

}
