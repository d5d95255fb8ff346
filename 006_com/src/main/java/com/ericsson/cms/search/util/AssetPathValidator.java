package com.ericsson.cms.search.util;

import com.sysavio.metadatamanager.model.Group;
import com.sysavio.metadatamanager.model.Item;

import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Checks and corrects the asset path of a search predicate for the index searched: the asset
 * types from the root down, upper case, without a leading slash, starting at the index's root
 * (PACKAGE for titles and site titles, SERIES for series, SERIES/SEASON for seasons); a path that
 * leaves out the root gets it, e.g. "title" becomes "PACKAGE/TITLE". Each type must be one of the
 * metadata model's group and item types, else the path is refused.
 */
public final class AssetPathValidator {

    private static final AssetPathValidator INSTANCE = new AssetPathValidator();

    private static final Set<String> TYPES = Stream.concat(Stream.of(Group.GroupType.values()), Stream.of(Item.ItemType.values()))
            .map(Enum::name).collect(Collectors.toSet());

    private AssetPathValidator() {
    }

    public static AssetPathValidator getInstance() {
        return INSTANCE;
    }

    public String validateAndFixPackageAssetPath(String path) {
        return fix(path, "PACKAGE");
    }

    public String validateAndFixSeriesAssetPath(String path) {
        return fix(path, "SERIES");
    }

    public String validateAndFixSeasonAssetPath(String path) {
        return fix(path, "SERIES/SEASON");
    }

    private static String fix(String path, String root) {
        String p = path.trim().toUpperCase().replaceAll("/+", "/");
        if (p.startsWith("/")) {
            p = p.substring(1);
        }
        if (p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        if (p.isEmpty()) {
            throw new IllegalArgumentException("Empty asset path");
        }
        for (String type : p.split("/")) {
            if (!TYPES.contains(type)) {
                throw new IllegalArgumentException("Unknown asset type " + type + " in asset path " + path);
            }
        }
        if (p.equals(root) || p.startsWith(root + "/")) {
            return p;
        }
        String first = p.contains("/") ? p.substring(0, p.indexOf('/')) : p;
        if (first.equals("PACKAGE") || first.equals("SERIES")) {
            throw new IllegalArgumentException("Asset path " + path + " is not under " + root);
        }
        String last = root.substring(root.lastIndexOf('/') + 1);
        if (first.equals(last)) {
            return root.substring(0, root.length() - last.length()) + p;
        }
        return root + "/" + p;
    }
}
