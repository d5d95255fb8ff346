/*
 * Sets the Check_MF_Cache custom field of the title's first TITLE asset to "true" when the title
 * has any DISPLAY asset or is linked to at least one offer, and to "false" otherwise. Both
 * branches mark the result as modified. If the offer lookup throws TitleValidationException, the
 * error is logged and the result is returned unmodified.
 */
package com.ericsson.cms.customrules.normalization.title;

import com.ericsson.cms.customrules.NameLookup;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.cms.rules.customrules.CustomNormalizationRule;
import com.sysavio.cms.rules.customrules.CustomRuleParameter;
import com.sysavio.marvin.udt.RuleResults;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.util.binder.AssetType;
import com.sysavio.watchpoint.pmm.core.TitleValidationException;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * This rule used to determine whether to get mediafirst cache information during title sync
 */
public class DetermineCheckMFCache implements CustomNormalizationRule {

    private static final Logger LOGGER = new TitleWoContextLogger(Logger.getLogger(DetermineCheckMFCache.class));
    private static final String DETERMINE_CHECK_MF_CACHE = "DetermineCheckMFCache";// NOSONAR
    private static final String CHECK_MF_FIELD_XPATH = "/Fields/CustomFields/CustomField[@name=Check_MF_Cache]/@value";


    @Override
    public String getName(Locale locale) {
        return NameLookup.lookupValue(DETERMINE_CHECK_MF_CACHE, locale);
    }

    @Override
    public List<CustomRuleParameter> getParameters(Locale locale) {
        ArrayList<CustomRuleParameter> crp = new ArrayList<CustomRuleParameter>();
        return crp;
    }

    @Override
    public RuleResults runRule(Map<String, Object> parameters, Title title) {
        LOGGER.debug(String.format("Running rule %s for Title %s", DETERMINE_CHECK_MF_CACHE, title.getId()));

        RuleResults result = new RuleResults(title);

        try {
            Asset titleAsset = title.getAssets(AssetType.TITLE.name()).get(0);
            // The DISPLAY asset check runs first, so when it succeeds the title manager is not
            // asked for offers. The title must have a TITLE asset, because get(0) is not guarded.
            if (titleHasDisplayAsset(title) || titleAssociateWithOffer(title)) {
                titleAsset.updateFieldValue(CHECK_MF_FIELD_XPATH, "true");
                result.setModified(true);
                return result;
            } else {
                // The field is written as "false" rather than left unset, so every successful run
                // stores an explicit value.
                titleAsset.updateFieldValue(CHECK_MF_FIELD_XPATH, "false");
                result.setModified(true);
                return result;
            }
        } catch (TitleValidationException e) {
            // The field is left as it was, and the result is unmodified.
            LOGGER.error(String.format("Error occur when determining whether to get MF cache for title: %s", title.getId()));
            return result;
        }
    }

    private boolean titleAssociateWithOffer(Title title) throws TitleValidationException {
        // Offers are looked up by the title's original id, not by getId(). A null or empty list
        // means no offer.
        List<Long> offerIds = TitleManagerHelper.getTitleManager().getOfferIds(title.getOriginalId());
        return offerIds != null && !offerIds.isEmpty();
    }

    private boolean titleHasDisplayAsset(Title title) {
        List<Asset> displayAssets = title.getAssets(AssetType.DISPLAY.name());
        return displayAssets != null && !displayAssets.isEmpty();
    }

}
