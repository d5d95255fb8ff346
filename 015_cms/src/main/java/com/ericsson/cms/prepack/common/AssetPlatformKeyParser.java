/*
 * Rewrites a platform key by passing the left and right platform tokens to a PatternReplacer.
 */
package com.ericsson.cms.prepack.common;

import com.ericsson.cms.prepack.common.pattern.PatternReplacer;

public class AssetPlatformKeyParser {

    public String parsePlatformKey(String platformKey, final String separator) {
        PatternReplacer replacer = new PatternReplacer() {
            @Override
            protected String getValueToReplace(String patternKey) {
                // For each pattern key, this turns every separator into the separator replacer.
                // The separator is read as a regex, so "-" is literal.
                return patternKey.replaceAll(separator, MetadataFieldConstants.PLATFORM_KEY_SEPARATOR_REPLACER);
            }
        };
        return replacer.replacePattern(platformKey, MetadataFieldConstants.PLATFORM_LEFT_TOKEN,
                MetadataFieldConstants.PLATFORM_RIGHT_TOKEN);
    }

}
