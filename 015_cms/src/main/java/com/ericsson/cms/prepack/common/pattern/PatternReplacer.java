package com.ericsson.cms.prepack.common.pattern;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * Replacement utility based on definition of Pattern. The character array between
 * patterStartToken(inclusive) and patternEndToken(inclusive) will be replaced with string
 * value of that character array.
 *
 */
public abstract class PatternReplacer {

    /**
     * Replace all tokens inside pattern
     * @param pattern pattern string
     * @param patternStartToken the start token for replacement
     * @param patternEndToken the end token for replacement
     * @return the string after replacement
     */
    public String replacePattern(String pattern, String patternStartToken, String patternEndToken) {
        // An empty list means no start token was followed by an end token, so the input is
        // returned as is.
        List<Integer[]> patternIndexArray = getPatterns(pattern, patternStartToken, patternEndToken);
        if (patternIndexArray.size() > 0) {
            int currentIndex = 0;
            StringBuilder newStringBuilder = new StringBuilder();
            for (Integer[] indexPair : patternIndexArray) {
                int startIndex = indexPair[0];
                int endIndex = indexPair[1];
                // The slice drops both tokens: endIndex points at the first character of the end
                // token.
                String valueToReplace = getValueToReplace(pattern.substring(startIndex + patternStartToken.length(), endIndex));
                newStringBuilder.append(pattern.substring(currentIndex, startIndex));
                newStringBuilder.append(valueToReplace);
                // Resumes copying after the end token that starts at endIndex.
                currentIndex = endIndex + patternEndToken.length();
            }
            // Text after the last match, including an unmatched start token, is copied unchanged.
            newStringBuilder.append(pattern.substring(currentIndex));
            return newStringBuilder.toString();
        } else {
            return pattern;
        }
    }

    /**
     * get all the patterns matching with patternStartToken and patternEndToken
     * @param pattern pattern string
     * @param patternStartToken the start token for replacement
     * @param patternEndToken the end token for replacement
     * @return a list in which each element is a integer array, with the first integer indicating the
     * start index and the second integer indicating the end index of the pattern
     */
    private List<Integer[]> getPatterns(String pattern, String patternStartToken, String patternEndToken) {
        List<Integer[]> patternIndexes = new ArrayList<>();
        int previousIndex;
        int currentIndex = 0;

        // An empty start token is found at the same index forever, so this loop needs non-empty
        // tokens to end.
        while (currentIndex != -1) {
            currentIndex = pattern.indexOf(patternStartToken, currentIndex);
            if (currentIndex > -1) {
                previousIndex = currentIndex;
                // The end token is searched past the start token, so equal tokens pair up.
                currentIndex = pattern.indexOf(patternEndToken, previousIndex + patternStartToken.length());
                if (currentIndex > -1) {
                    // The next start search begins just past this end token, so matches are found
                    // left to right and never nest.
                    patternIndexes.add(new Integer[] { previousIndex, currentIndex });
                    currentIndex += patternEndToken.length();
                }
            }
        }
        return patternIndexes;
    }

    /**
     * get string to replace the specified pattern
     * @param patternValue the value of pattern
     * @return the replaced value that will be ultimately used to replace the specified pattern
     */
    protected abstract String getValueToReplace(String patternValue);

}
