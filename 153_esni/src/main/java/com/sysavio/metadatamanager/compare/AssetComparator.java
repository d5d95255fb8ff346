/*
 * Builds a tree of differences between two asset trees by walking down both at once. compareAssets
 * runs the whole comparison once and wraps the result. compare diffs one pair's fields through
 * path maps, then pairs the children with match, recursing on each pair and on every child left
 * without a partner. Either side may be null at any level, which makes every field and child of
 * the other side a difference. The results go into nested AssetDifference and FieldDifference
 * objects, which compare fills directly.
 */
package com.sysavio.metadatamanager.compare;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.sysavio.metadatamanager.IAssetCompareService;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.IField;
import com.sysavio.metadatamanager.model.compare.IAssetCompareReport;
import com.sysavio.metadatamanager.model.compare.IAssetDifference;
import com.sysavio.metadatamanager.model.compare.IFieldDifference;

/**
 * Compares two asset trees. Children are paired by asset id where both sides have one (revisions
 * of a title keep their asset ids), else by type and order (a copy has ids of its own); fields
 * are paired by XPath with their repeat indices and differ when their values do. An asset or
 * field only one side has is a difference too.
 */
public class AssetComparator implements IAssetCompareService {

    /**
     * The comparison runs eagerly here, so the returned report only reads the finished difference
     * and never compares again.
     */
    @Override
    public IAssetCompareReport compareAssets(Asset asset1, Asset asset2) {
        final AssetDifference difference = compare(asset1, asset2);
        return new IAssetCompareReport() {
            @Override
            public boolean isDifferent() {
                return difference.isDifferent();
            }

            @Override
            public IAssetDifference getDifference() {
                return difference;
            }
        };
    }

    private AssetDifference compare(Asset asset1, Asset asset2) {
        AssetDifference diff = new AssetDifference(asset1, asset2);
        // The key includes the repeat indices, so the second value of a repeated field pairs only
        // with the second value on the other side.
        Map<String, Field> fields1 = fieldsByPath(asset1);
        Map<String, Field> fields2 = fieldsByPath(asset2);
        for (Map.Entry<String, Field> e : fields1.entrySet()) {
            Field other = fields2.get(e.getKey());
            // A field that is missing on the second side, or that has another value there, is
            // recorded with both sides; other is null in the first case.
            if (other == null || !same(e.getValue().getValue(), other.getValue())) {
                diff.fieldDifferences.add(new FieldDifference(e.getValue(), other));
            }
        }
        // This second pass finds the fields that only the second side has, since fields on both
        // sides were handled above.
        for (Map.Entry<String, Field> e : fields2.entrySet()) {
            if (!fields1.containsKey(e.getKey())) {
                diff.fieldDifferences.add(new FieldDifference(null, e.getValue()));
            }
        }
        // The list is a copy, so pairing can remove matched children without touching asset2's own
        // list. At the end it holds the second-side children that nothing matched.
        List<Asset> children2 = asset2 == null ? new ArrayList<Asset>() : new ArrayList<Asset>(asset2.getImmediateChildren());
        if (asset1 != null) {
            for (Asset child1 : asset1.getImmediateChildren()) {
                Asset child2 = match(child1, children2);
                if (child2 != null) {
                    // Each second-side child is removed once matched, so it pairs with at most one
                    // first-side child. Two first-side children of the same type therefore pair
                    // with two different candidates, in order.
                    children2.remove(child2);
                }
                // child2 is null when nothing matched, so the child is reported as present only on
                // the first side. Subtrees that turn out equal are dropped.
                AssetDifference childDiff = compare(child1, child2);
                if (childDiff.isDifferent()) {
                    diff.childDifferences.add(childDiff);
                }
            }
        }
        // These leftovers exist only on the second side, and compare(null, ...) always reports a
        // difference, so no check is needed.
        for (Asset child2 : children2) {
            diff.childDifferences.add(compare(null, child2));
        }
        return diff;
    }

    /**
     * A match by id wins, taking the first candidate with an equal id. If child1 has no id, or no
     * candidate shares it, the first candidate of the same non-null type is taken. For example,
     * child1 with id 7 and type "X" against a single candidate with id 9 and type "X" pairs by
     * type.
     */
    private static Asset match(Asset child1, List<Asset> candidates) {
        if (child1.getId() != null) {
            for (Asset c : candidates) {
                if (child1.getId().equals(c.getId())) {
                    return c;
                }
            }
        }
        for (Asset c : candidates) {
            if (c.getType() != null && c.getType().equals(child1.getType())) {
                return c;
            }
        }
        return null;
    }

    /**
     * A later field with the same path replaces the earlier one in the map, but the key keeps its
     * first position. A null asset gives an empty map.
     */
    private static Map<String, Field> fieldsByPath(Asset asset) {
        Map<String, Field> map = new LinkedHashMap<String, Field>();
        if (asset != null) {
            for (Field f : asset.getFields()) {
                map.put(f.getTtvXPathWithIndices(), f);
            }
        }
        return map;
    }

    /**
     * Equality that accepts null: two null values count as the same.
     */
    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * One differing pair of fields. A null side means the field exists only on the other side.
     */
    private static final class FieldDifference implements IFieldDifference {
        private final Field field1;
        private final Field field2;

        FieldDifference(Field field1, Field field2) {
            this.field1 = field1;
            this.field2 = field2;
        }

        @Override
        public boolean isField1Defined() {
            return field1 != null;
        }

        @Override
        public IField getField1() {
            return field1;
        }

        @Override
        public boolean isField2Defined() {
            return field2 != null;
        }

        @Override
        public IField getField2() {
            return field2;
        }

        @Override
        public String toString() {
            // Takes the path from whichever side exists, then shows the old and the new value,
            // e.g. "a/b: x -> null" for a field only the first side has.
            return (field1 != null ? field1 : field2).getTtvXPath() + ": " + (field1 == null ? null : field1.getValue())
                + " -> " + (field2 == null ? null : field2.getValue());
        }
    }

    /**
     * One node of the difference tree; compare adds to its two lists directly.
     */
    private static final class AssetDifference implements IAssetDifference {
        private final Asset asset1;
        private final Asset asset2;
        private final List<IFieldDifference> fieldDifferences = new ArrayList<IFieldDifference>();
        private final List<IAssetDifference> childDifferences = new ArrayList<IAssetDifference>();

        AssetDifference(Asset asset1, Asset asset2) {
            this.asset1 = asset1;
            this.asset2 = asset2;
        }

        @Override
        public boolean isAsset1Defined() {
            return asset1 != null;
        }

        @Override
        public Asset getAsset1() {
            return asset1;
        }

        @Override
        public boolean isAsset2Defined() {
            return asset2 != null;
        }

        @Override
        public Asset getAsset2() {
            return asset2;
        }

        @Override
        public boolean hasFieldDifferences() {
            return !fieldDifferences.isEmpty();
        }

        @Override
        public List<IFieldDifference> getFieldDifferences() {
            // The live list, not a copy.
            return fieldDifferences;
        }

        @Override
        public boolean hasChildAssetDifferences() {
            return !childDifferences.isEmpty();
        }

        @Override
        public List<IAssetDifference> getChildAssetDifferences() {
            // The live list, not a copy.
            return childDifferences;
        }

        @Override
        public boolean isDifferent() {
            // A missing side counts as a difference even with no field or child differences, so
            // compare(null, null) is also reported as different.
            return asset1 == null || asset2 == null || hasFieldDifferences() || hasChildAssetDifferences();
        }
    }
}
