package com.sysavio.metadatamanager.search;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The shape of the internal (ECMF) metadata documents that searches and change records need:
 * asset paths from the root (PACKAGE or SERIES), the full select path of a field
 * ({@code ECMFSpec/PACKAGE[1]/TITLE[1]/Fields[1]/Title[1]/DisplayTitle[1]/Value[1]}, a single
 * node indexed [1]) and which nodes may repeat.
 */
public class SearchSchemaHelper {

    public static final String ROOT_ELEMENT = "ECMFSpec";

    /** The asset types and field elements that may occur more than once below their parent. */
    private static final Set<String> REPEATABLE = new HashSet<String>(Arrays.asList(
        "SEASON", "POSTER", "PREVIEW", "BOXCOVER", "TRICK", "BARKER", "DISPLAY", "ENCRYPTED", "AUDIO",
        "LOGICALCLIP", "FILE", "Category", "Genre", "Avail", "Source", "Term", "Group", "OfferGroup",
        "OfferRestriction", "OfferQualityLevel", "CustomField"));

    /** Whether the field is a custom field. */
    public static boolean isCustomField(String xpath) {
        return xpath != null && xpath.contains("/CustomFields/");
    }

    /**
     * The asset path from the root, upper case, without slashes at its ends ("title" gives
     * PACKAGE/TITLE); with indices, [1] after each asset that occurs once. "/" and "//*" (any
     * asset) stay as they are.
     */
    public String getCorrectedAssetPath(String assetPath, boolean withIndices) {
        if ("/".equals(assetPath) || "//*".equals(assetPath)) {
            return assetPath;
        }
        String path = assetPath.trim().toUpperCase().replaceAll("/+", "/").replaceAll("^/|/$", "");
        if (!path.equals("PACKAGE") && !path.startsWith("PACKAGE/") && !path.equals("SERIES")
            && !path.startsWith("SERIES/")) {
            path = "PACKAGE/" + path;
        }
        return withIndices ? index(path.split("/")) : path;
    }

    /** The full select path of the field of the asset, with indices. */
    public String prepareSelectXpath(String assetPath, String fieldXpath) {
        return prepareSelectXpath(assetPath, fieldXpath, true);
    }

    /** The full select path of the field of the asset, e.g. ECMFSpec/PACKAGE/TITLE/Fields/Name. */
    public String prepareSelectXpath(String assetPath, String fieldXpath, boolean withIndices) {
        StringBuilder sb = new StringBuilder(ROOT_ELEMENT).append('/')
            .append(getCorrectedAssetPath(assetPath, withIndices));
        String field = fieldXpath == null ? "" : fieldXpath.trim();
        if (!field.isEmpty()) {
            String[] steps = field.replaceAll("^/", "").split("/");
            sb.append('/').append(withIndices ? index(steps) : String.join("/", steps));
        }
        return sb.toString();
    }

    /** The nodes of the asset path and then of the field's XPath, each with its cardinality. */
    public List<XpathNodeCardinality> getXpathCardinality(String assetPath, String fieldXpath) {
        List<XpathNodeCardinality> nodes = new ArrayList<XpathNodeCardinality>();
        List<String> steps = new ArrayList<String>(Arrays.asList(getCorrectedAssetPath(assetPath, false).split("/")));
        if (fieldXpath != null && !fieldXpath.trim().isEmpty()) {
            steps.addAll(Arrays.asList(fieldXpath.trim().replaceAll("^/", "").split("/")));
        }
        for (String step : steps) {
            nodes.add(new XpathNodeCardinality(step, cardinality(step)));
        }
        return nodes;
    }

    private static int cardinality(String step) {
        // A custom field selected by its name occurs once.
        return REPEATABLE.contains(step) ? XpathNodeCardinality.UNBOUNDED : 1;
    }

    private static String index(String[] steps) {
        StringBuilder sb = new StringBuilder();
        for (String step : steps) {
            if (sb.length() > 0) {
                sb.append('/');
            }
            sb.append(step);
            if (!step.startsWith("@") && !step.contains("[") && cardinality(step) == 1) {
                sb.append("[1]");
            }
        }
        return sb.toString();
    }
}
