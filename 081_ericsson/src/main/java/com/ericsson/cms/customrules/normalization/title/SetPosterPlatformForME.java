/*
 * Writes the configured "imageType_aspectRatio" key into the Platform field of one poster per
 * title. runRule validates both parameters, then getAssets narrows the title's posters to those
 * whose image type and aspect ratio match the key, ignoring case. updatePlatform then walks the
 * comma-separated provider priority list and writes the key into the poster of the first provider
 * that has exactly one match.
 */
package com.ericsson.cms.customrules.normalization.title;

import com.ericsson.cms.customrules.NameLookup;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.cms.rules.customrules.CustomNormalizationRule;
import com.sysavio.cms.rules.customrules.CustomRuleParameter;
import com.sysavio.marvin.udt.RuleResults;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.util.binder.AssetType;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class SetPosterPlatformForME implements CustomNormalizationRule {

    private static final String SET_POSTER_PLATFORM_FOR_ME = "SetPosterPlatformForME";
    private static final Logger LOGGER = new TitleWoContextLogger(Logger.getLogger(SetPosterPlatformForME.class));
    private static final String IMAGE_TYPE_ASPECT_RATIO = "ImageTypeWithAspectRatio";
    private static final String PROVIDER_PRIORITY = "ProviderPriority";

    public String getName(Locale locale) {
        return NameLookup.lookupValue(SET_POSTER_PLATFORM_FOR_ME, locale);
    }

    public List<CustomRuleParameter> getParameters(Locale locale) {
        ArrayList<CustomRuleParameter> crp = new ArrayList<>();
        // Expects one underscore-separated pair, which runRule parses into an image type and an
        // aspect ratio.
        crp.add(new CustomRuleParameter(IMAGE_TYPE_ASPECT_RATIO, "Image Type_Aspect Ratio",
                CustomRuleParameter.ParameterDataType.STRING));
        crp.add(new CustomRuleParameter(PROVIDER_PRIORITY, "Provider Priority", CustomRuleParameter.ParameterDataType.STRING));
        return crp;
    }

    @Override
    public RuleResults runRule(Map<String, Object> parameters, Title title) {
        LOGGER.info(String.format("Running rule %s for Title %s", SET_POSTER_PLATFORM_FOR_ME, title.getId()));
        RuleResults result = new RuleResults(title);

        String key = (String) parameters.get(IMAGE_TYPE_ASPECT_RATIO);
        String priority = (String) parameters.get(PROVIDER_PRIORITY);
        LOGGER.debug("Key : " + key);
        LOGGER.debug("Priority: " + priority);

        // A blank priority or a malformed key returns an unmodified result without touching any
        // asset.
        if (StringUtils.isBlank(priority)) {

            LOGGER.warn("The input provider priority is empty.");
            return result;
        }

        // String.split drops trailing empty parts, so "box_" yields one part and is rejected,
        // while "box_16x9" yields imageType "box" and aspectRatio "16x9".
        if (StringUtils.isBlank(key) || key.split("_").length != 2) {

            LOGGER.warn("The parameter imageType_aspectRatio is invalid.");
            return result;
        }

        String imageType = key.split("_")[0];
        String aspectRatio = key.split("_")[1];

        List<Asset> assets = getAssets(title, imageType, aspectRatio);
        LOGGER.debug("Match asset info :" + assets);
        updatePlatform(assets, priority.split(","), key);

        // Reported as modified once the parameters are valid, whether or not a poster was updated.
        result.setModified(true);
        return result;
    }

    private List<Asset> getAssets(Title title, String imageType, String aspectRatio) {

        List<Asset> assets = title.getAssets(AssetType.POSTER.name());
        // Posters that lack either field or hold a blank value are excluded before the
        // comparisons, so getValue is never called on a missing field.
        return assets.stream().filter(e ->
                isNotEmptyField(e, "/Fields/PosterImageType") && isNotEmptyField(e, "/Fields/Image/AspectRatio")
                        && e.getField("/Fields/PosterImageType").getValue().equalsIgnoreCase(imageType)
                        && e.getField("/Fields/Image/AspectRatio").getValue().equalsIgnoreCase(aspectRatio))
                .collect(Collectors.toList());
    }

    private void updatePlatform(List<Asset> assets, String[] topPriority, String key) {

        // Providers are tried from first to last; one with no matching poster falls through to the
        // next, and if none match, nothing is written.
        for (int i = 0; i < topPriority.length; i++) {

            // Entries are trimmed, so "A, B" yields providers "A" and "B"; the name comparison
            // ignores case.
            String provideName = topPriority[i].trim();
            List<Asset> matchAssets = assets.stream()
                    .filter(e -> isNotEmptyField(e, "/Fields/ProviderInfo/Name") && e
                            .getField("/Fields/ProviderInfo/Name").getValue().equalsIgnoreCase(provideName))
                    .collect(Collectors.toList());
            // Two or more posters from the same provider are ambiguous; the exception propagates
            // out of runRule before any poster is updated.
            if (matchAssets.size() > 1) {

                String msg = String.format(
                        "The asset with the provide name of %s and imageType_aspectRatio of %s matched more than one, which did not meet expectations.",
                        provideName, key);
                throw new IllegalArgumentException(msg);
            } else if (matchAssets.size() == 1) {

                matchAssets
                        .forEach(e -> e.updateFieldValue("/Fields/CustomFields/CustomField[@name=Platform]/@value", key));
                // Stops at the first provider with a single match, so posters of lower-priority
                // providers keep their platform.
                return;
            }
        }

    }

    /**
     * A field counts as present only when it exists and its value is not blank.
     */
    private boolean isNotEmptyField(Asset asset, String fieldXpath) {

        return asset.getField(fieldXpath) != null && StringUtils.isNotBlank(asset.getField(fieldXpath).getValue());
    }
}
