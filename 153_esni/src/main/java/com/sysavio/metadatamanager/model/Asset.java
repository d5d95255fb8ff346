package com.sysavio.metadatamanager.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import com.sysavio.metadatamanager.specimpl.ttv.TTVId;

/**
 * A node of a title's metadata tree: a Group (package, series, season ...) or an Item (title,
 * movie, poster, file ...), with its fields and its children (held as Relations). An asset's type
 * is its name in upper case (TITLE, MOVIE ...) and its path is the types from the root down to it
 * joined by '/', e.g. PACKAGE/TITLE.
 */
public abstract class Asset implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String type;
    private String version;
    private String originalAssetID;
    private Asset parent;
    private List<Field> fields = new TrackableArrayList<Field>();
    private List<Relation> relations = new ArrayList<Relation>();
    private FieldTree fieldTree;
    private Collection<Object> specHandlersForValidation;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    protected void setAssetType(String type) {
        this.type = type == null ? null : type.toUpperCase();
    }

    /** The asset type name (TITLE, MOVIE, PACKAGE ...). */
    public String getAssetType() {
        return type;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * The number of the latest revision of the asset's tree: the metadata store numbers each save
     * of a tree 1, 2, ... and a tree read back carries the number it was stored as (its version,
     * kept on the root); 0 for a tree never stored.
     */
    public int getLatestRevisionNumber() {
        String v = version != null ? version : getRoot().version;
        return v == null || v.trim().isEmpty() ? 0 : Integer.parseInt(v.trim());
    }

    public String getOriginalAssetID() {
        return originalAssetID;
    }

    public void setOriginalAssetID(String originalAssetID) {
        this.originalAssetID = originalAssetID;
    }

    public TTVId getTTVId() {
        return new TTVId(this);
    }

    /** The id shown to users: the asset's metadata id (/Fields/Identifier/Id), else its database id. */
    public String getDisplayId() {
        Field field = getFirstField(TTVId.ASSET_ID_XPATH);
        return field != null && field.getValue() != null ? field.getValue() : String.valueOf(id);
    }

    /** The name of the content file of this asset or of its first file, or null. */
    public String getContentFileName() {
        Field uri = getFirstField(FieldName.FILE_URL.toString());
        if (uri == null) {
            for (File file : getDirectDescendantFiles()) {
                uri = file.getFirstField(FieldName.FILE_URL.toString());
                if (uri != null) {
                    break;
                }
            }
        }
        if (uri == null || uri.getValue() == null) {
            return null;
        }
        String value = uri.getValue();
        return value.substring(Math.max(value.lastIndexOf('/'), value.lastIndexOf('\\')) + 1);
    }

    public Collection<Object> getSpecHandlersForValidation() {
        return specHandlersForValidation;
    }

    public void setSpecHandlersForValidation(Collection<Object> specHandlersForValidation) {
        this.specHandlersForValidation = specHandlersForValidation;
    }

    /* ---------------- fields ---------------- */

    public List<Field> getFields() {
        return fields;
    }

    public void setFields(List<Field> fields) {
        this.fields = fields instanceof TrackableArrayList ? fields
                : new TrackableArrayList<Field>(fields == null ? Collections.<Field>emptyList() : fields);
        for (Field field : this.fields) {
            attach(field);
        }
    }

    private void attach(Field field) {
        field.setParentAsset(this);
        field.setRoot(getRoot());
    }

    public void addField(Field field) {
        attach(field);
        fields.add(field);
    }

    /** The fields of this asset at the XPath, in order. */
    public List<Field> getFields(String xpath) {
        List<Field> result = new ArrayList<Field>();
        for (Field field : fields) {
            if (xpath.equals(field.getTtvXPath())) {
                result.add(field);
            }
        }
        return result;
    }

    /** The first field of this asset at the XPath, or null. */
    public Field getFirstField(String xpath) {
        for (Field field : fields) {
            if (xpath.equals(field.getTtvXPath())) {
                return field;
            }
        }
        return null;
    }

    /** Same as getFirstField. */
    public Field getField(String xpath) {
        return getFirstField(xpath);
    }

    /** Sets the value of the first field at the XPath, adding the field when the asset has none. */
    public void updateFieldValue(String xpath, String value) {
        Field field = getFirstField(xpath);
        if (field == null) {
            addField(new Field(xpath, value));
        } else {
            field.setValue(value);
            field.setTypedValue(null);
        }
    }

    /** Replaces the fields at the XPath by one field for each value. */
    public void updateFieldValue(String xpath, Collection<String> values) {
        fields.removeAll(getFields(xpath));
        int i = 1;
        for (String value : values) {
            Field field = new Field(xpath, value);
            List<Integer> indices = new ArrayList<Integer>();
            for (String step : xpath.split("/")) {
                if (!step.isEmpty() && !step.startsWith("@")) {
                    indices.add(1);
                }
            }
            if (!indices.isEmpty()) {
                indices.set(indices.size() - 1, i++);
            }
            field.setIndices(indices);
            addField(field);
        }
    }

    public FieldTree getFieldTree() {
        return fieldTree;
    }

    public void setFieldTree(FieldTree fieldTree) {
        this.fieldTree = fieldTree;
    }

    /** The fields at the XPath of all assets of the given type (or path) under this one, itself included. */
    public List<Field> getAllFieldsForXpath(String assetType, String xpath) {
        List<Field> result = new ArrayList<Field>();
        for (Asset asset : getAllAssets(true)) {
            if (asset.isOfType(assetType)) {
                result.addAll(asset.getFields(xpath));
            }
        }
        return result;
    }

    /** The fields at the XPath of the assets with the given lineage. */
    public List<Field> getAllFieldsForXpath(List<String> lineage, String xpath) {
        List<Field> result = new ArrayList<Field>();
        for (Asset asset : getAllAssetsWithLineage(lineage)) {
            result.addAll(asset.getFields(xpath));
        }
        return result;
    }

    /** One tree per asset of the given type (or path), of its fields under the XPath. */
    public List<FieldTree> getFieldTreeForXpath(String assetType, String xpath) {
        List<FieldTree> result = new ArrayList<FieldTree>();
        for (Asset asset : getAllAssets(true)) {
            if (asset.isOfType(assetType)) {
                result.add(FieldTree.build(asset.getFields(), xpath));
            }
        }
        return result;
    }

    /** One tree per asset with the given lineage, of its fields under the XPath. */
    public List<FieldTree> getFieldTreeForXpath(List<String> lineage, String xpath) {
        List<FieldTree> result = new ArrayList<FieldTree>();
        for (Asset asset : getAllAssetsWithLineage(lineage)) {
            result.add(FieldTree.build(asset.getFields(), xpath));
        }
        return result;
    }

    /* ---------------- tree ---------------- */

    public List<Relation> getRelations() {
        return relations;
    }

    public void addChild(Asset child) {
        child.parent = this;
        relations.add(new Relation(child));
        for (Asset asset : child.getAllAssets(true)) {
            for (Field field : asset.fields) {
                field.setRoot(getRoot());
            }
        }
    }

    /**
     * Links the tree below the asset again after its children changed: each asset's parent is the
     * one holding it (the given parent for this asset, none for a root), which its path (see
     * getPath) and its fields' root follow.
     */
    public static void setPaths(Asset asset, Asset parent) {
        asset.parent = parent;
        for (Relation relation : asset.relations) {
            setPaths(relation.getTargetAsset(), asset);
        }
        Asset root = asset.getRoot();
        for (Field field : asset.fields) {
            field.setRoot(root);
        }
    }

    public Asset getParent() {
        return parent;
    }

    public Asset getRoot() {
        Asset root = this;
        while (root.parent != null) {
            root = root.parent;
        }
        return root;
    }

    /** The types from the root down to this asset, joined by '/'. */
    public String getPath() {
        return parent == null ? type : parent.getPath() + "/" + type;
    }

    private List<String> getLineage() {
        List<String> lineage = parent == null ? new ArrayList<String>() : parent.getLineage();
        lineage.add(type);
        return lineage;
    }

    /** True for a type name (TITLE) equal to this asset's type, or a path (PACKAGE/TITLE) equal to its path. */
    private boolean isOfType(String assetType) {
        return assetType.indexOf('/') >= 0 ? assetType.equalsIgnoreCase(getPath()) : assetType.equalsIgnoreCase(type);
    }

    public List<Asset> getImmediateChildren() {
        List<Asset> children = new ArrayList<Asset>();
        for (Relation relation : relations) {
            children.add(relation.getTargetAsset());
        }
        return children;
    }

    /** The children (relation targets) of the given asset type, in any letter case. */
    public List<Asset> getTargetAssets(String assetType) {
        List<Asset> result = new ArrayList<Asset>();
        for (Asset child : getImmediateChildren()) {
            if (assetType.equalsIgnoreCase(child.getType())) {
                result.add(child);
            }
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    public <T extends Asset> List<T> getChildrenOfType(Class<T> type) {
        List<T> children = new ArrayList<T>();
        for (Asset child : getImmediateChildren()) {
            if (type.isInstance(child)) {
                children.add((T) child);
            }
        }
        return children;
    }

    public List<File> getDirectDescendantFiles() {
        return getChildrenOfType(File.class);
    }

    /** This asset (when includeSelf) and all assets under it, depth first. */
    public List<Asset> getAllAssets(boolean includeSelf) {
        List<Asset> result = new ArrayList<Asset>();
        if (includeSelf) {
            result.add(this);
        }
        for (Asset child : getImmediateChildren()) {
            result.addAll(child.getAllAssets(true));
        }
        return result;
    }

    public List<Asset> getAllDescendantAssets() {
        return getAllAssets(false);
    }

    /** The assets under this one that are not files; with includeSelf this one too. */
    public List<Asset> getAllDescendantItems(boolean includeSelf) {
        List<Asset> result = new ArrayList<Asset>();
        for (Asset asset : getAllAssets(includeSelf)) {
            if (!(asset instanceof File)) {
                result.add(asset);
            }
        }
        return result;
    }

    /** The fields of this asset and of all assets under it. */
    public List<Field> getAllDescendantAssetFields() {
        List<Field> result = new ArrayList<Field>();
        for (Asset asset : getAllAssets(true)) {
            result.addAll(asset.fields);
        }
        return result;
    }

    /** Trees are read whole from their documents, so the tree is complete already. */
    public void loadCompleteTree() {
    }

    public List<File> getAllDescendantFiles() {
        List<File> result = new ArrayList<File>();
        for (Asset asset : getAllAssets(false)) {
            if (asset instanceof File) {
                result.add((File) asset);
            }
        }
        return result;
    }

    /** The assets (this one included) of the given type (or path). */
    public List<Asset> getAllAssetsOfType(String assetType) {
        List<Asset> result = new ArrayList<Asset>();
        for (Asset asset : getAllAssets(true)) {
            if (asset.isOfType(assetType)) {
                result.add(asset);
            }
        }
        return result;
    }

    /** The assets (this one included) whose types from the root down are the given ones. */
    public List<Asset> getAllAssetsWithLineage(List<String> lineage) {
        List<Asset> result = new ArrayList<Asset>();
        for (Asset asset : getAllAssets(true)) {
            List<String> own = asset.getLineage();
            if (own.size() == lineage.size()) {
                boolean same = true;
                for (int i = 0; i < own.size() && same; i++) {
                    same = lineage.get(i).equalsIgnoreCase(own.get(i));
                }
                if (same) {
                    result.add(asset);
                }
            }
        }
        return result;
    }

    /** The asset (this one included) with the database id, or null. */
    public Asset getAsset(long assetId) {
        for (Asset asset : getAllAssets(true)) {
            if (asset.id != null && asset.id == assetId) {
                return asset;
            }
        }
        return null;
    }

    /** The parent of the given asset within this one's tree, or null. */
    public Asset getAssetsParent(Asset child) {
        for (Asset asset : getAllAssets(true)) {
            for (Asset c : asset.getImmediateChildren()) {
                if (c == child) {
                    return asset;
                }
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + type + ", id=" + id + "]";
    }
}
