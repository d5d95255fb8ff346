/*
 * Converts content class entities to JAXB model objects for export and back again on import.
 * Export runs createContentClassType, then createMetadataType, createAssetType and createFieldType
 * down the tree; import runs createContentClass, then createContentClassMetadata,
 * createContentClassAsset and createContentClassField. On export, boolean flags are written as
 * true or null, so false leaves the element out. The version "3.1" is stamped on export and only
 * compared with a warning on import.
 */
package com.sysavio.content.contentclass.jaxb;

import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.content.contentclass.entities.ContentClassAsset;
import com.sysavio.content.contentclass.entities.ContentClassField;
import com.sysavio.content.contentclass.entities.ContentClassMetadata;
import com.sysavio.content.contentclass.entities.ContentClassOption;
import com.sysavio.content.contentclass.entities.ContentClassPartner;
import com.sysavio.content.contentclass.entities.ReferenceTitle;
import com.sysavio.content.contentclass.jaxb.model.AssetType;
import com.sysavio.content.contentclass.jaxb.model.ContentClassPartnerListType;
import com.sysavio.content.contentclass.jaxb.model.ContentClassPartnerType;
import com.sysavio.content.contentclass.jaxb.model.ContentClassType;
import com.sysavio.content.contentclass.jaxb.model.DisabledOptionsType;
import com.sysavio.content.contentclass.jaxb.model.FieldType;
import com.sysavio.content.contentclass.jaxb.model.MetadataType;
import com.sysavio.content.contentclass.jaxb.model.OptionType;
import com.sysavio.content.contentclass.jaxb.model.OptionsType;
import com.sysavio.content.contentclass.jaxb.model.ReferenceTitleType;
import com.sysavio.content.contentclass.service.ContentClassPersistenceException;
import com.sysavio.content.contentclass.service.IContentClassService;
import com.sysavio.neptune.util.InjectionUtil;

import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;

public class ContentClassJaxbFactory {

    /**
     * Written into both the content class and each metadata element; on import a different value
     * is logged but still accepted.
     */
    private static final String CONTENT_CLASS_VERSION = "3.1";

    private static Logger logger = new TitleWoContextLogger(Logger.getLogger(ContentClassJaxbFactory.class));

    public ContentClassType createContentClassType(ContentClass cc) {
        ContentClassType type = new ContentClassType();

        type.setVersion(CONTENT_CLASS_VERSION);
        // The enum ordinal is exported; import maps it back with ContentClass.getTypeById and also
        // looks up the persisted type by ordinal, so reordering the enum constants changes
        // exported and imported values.
        type.setType(cc.getType().ordinal());

        // Null leaves the optional flag out of the document; createContentClass reads null back as
        // false.
        type.setIsDefault(cc.isDefault() ? true : null);

        type.setName(cc.getName());
        type.setDescription(cc.getDescription());
        // Import parses this with SpecialUsage.valueOf, so the text must match a constant name for
        // a round trip.
        type.setUsage(cc.getSpecialUsage().toString());

        // Null when the class has no metadata or it is empty, so the metadata element is then
        // omitted.
        type.setMetadata(createMetadataType(cc.getMetadata()));

        return type;
    }

    /**
     * Creates content class type with partner information.
     *
     * @param cc
     *            The content class
     * @param partners
     *            The partners
     * @return The new content class type
     */
    public ContentClassType createContentClassTypeWithPartners(ContentClass cc, List<ContentClassPartner> partners) {
        // Partners are attached only here; createContentClassType alone never sets them.
        ContentClassType type = this.createContentClassType(cc);
        if (partners == null || partners.isEmpty()) {
            //the <partners> element is only included if there are partners associated with the content class.
            return type;
        }
        // For example, two partners give one partners element holding two partner entries, each
        // with its own metadata or none.
        type.setPartners(new ContentClassPartnerListType());
        List<ContentClassPartnerType> pTypeList = type.getPartners().getPartner();
        for (ContentClassPartner partner : partners) {
            ContentClassPartnerType pType = new ContentClassPartnerType();
            pType.setName(partner.getPartnerName());
            pType.setMetadata(createMetadataType(partner.getMetadata()));
            pTypeList.add(pType);
        }
        return type;
    }

    public MetadataType createMetadataType(ContentClassMetadata ccMetadata) {
        // Returning null instead of an empty MetadataType keeps an empty metadata element out of
        // the output.
        if (ccMetadata == null || ccMetadata.isEmpty()) {
            return null;
        }
        MetadataType metadata = new MetadataType();
        metadata.setVersion(CONTENT_CLASS_VERSION);

        // Assets are appended to the list returned by getAsset and never set back, so the result
        // relies on that list belonging to metadata.
        List<AssetType> assetTypes = metadata.getAsset();

        for (ContentClassAsset asset : ccMetadata.getAssetList()) {
            AssetType assetType = createAssetType(asset);
            if (assetType != null) {
                assetTypes.add(assetType);
            }
        }

        ReferenceTitle referenceTitle = ccMetadata.getReferenceTitle();
        if (null == referenceTitle) {
            // Without a reference title the metadata holds assets only.
            return metadata;
        }
        ReferenceTitleType referenceTitleType = new ReferenceTitleType();
        referenceTitleType.setDisplayName(referenceTitle.getDisplayName());
        // Exported by enum name so that RelationShip.valueOf on import finds the same constant.
        referenceTitleType.setRelationShip(referenceTitle.getRelationShip().name());
        List<ContentClass> contentClassList = referenceTitle.getAllowedContentClasses();
        for (ContentClass contentClass : contentClassList) {
            // Allowed classes are exported as id and name only; their own metadata is not written.
            referenceTitleType.getAllowedContentClasses().getContentClass().add(
                    new ContentClassType(contentClass.getId(), contentClass.getName()));
        }

        metadata.setReferenceTitle(referenceTitleType);

        return metadata;
    }

    /**
     * Min, max and batch limits are copied as they are; only the boolean flags are turned into
     * true or null.
     */
    private AssetType createAssetType(ContentClassAsset asset) {
        AssetType at = new AssetType();
        at.setPath(asset.getPath());
        at.setIsHidden(asset.isDisabled() ? true : null);
        at.setMin(asset.getMin());
        at.setMax(asset.getMax());
        at.setBatchMin(asset.getBatchMin());
        at.setBatchMax(asset.getBatchMax());
        at.setHideFileView(asset.isHideFileView() ? true : null);
        at.setRequiresFile(asset.isRequiresFile() ? true : null);

        List<FieldType> fieldTypes = at.getField();
        Collection<ContentClassField> fields = asset.getFieldList();

        // A null field list gives an asset element with no fields.
        if (fields == null) {
            return at;
        }

        for (ContentClassField field : fields) {
            FieldType fieldType = createFieldType(field);
            if (fieldType != null) {
                fieldTypes.add(fieldType);
            }
        }

        return at;
    }

    private FieldType createFieldType(ContentClassField field) {
        FieldType ft = new FieldType();
        ft.setPath(field.getPath());
        ft.setValue(field.getDefaultValue());

        // With no field type the attribute is omitted, and import then leaves the field type
        // unset.
        if (field.getFieldType() != null) {
            ft.setFieldType(field.getFieldType().toString());
        }

        ft.setIsHidden(field.isDisabled() ? true : null);
        ft.setHideInUI(field.hideInUIOnly() ? true : null);
        ft.setIsLocked(field.isLocked() ? true : null);
        ft.setIsRequired(field.isRequired() ? true : null);
        ft.setIsAttribute(field.isAttribute() ? true : null);
        ft.setIncludeInBatch(field.getIncludeInBatch() ? true : null);
        ft.setMin(field.getMin());
        ft.setMax(field.getMax());

        ft.setIsAutofillable(field.isAutofillable() ? true : null);
        ft.setAutofillProvider(field.getAutofillProvider());
        ft.setDisplayPattern(field.getDisplayPattern());

        List<ContentClassOption> options = field.getOptions();
        // The options element appears only for a non-empty list, so an empty option list and a
        // null one export alike.
        if (options != null && !options.isEmpty()) {
            OptionsType optionsType = new OptionsType();
            for (ContentClassOption option : options) {
                OptionType optionType = new OptionType();
                optionType.setValue(option.getValue());
                optionType.setDisplayName(option.getDisplayName());
                optionsType.getOption().add(optionType);
            }
            ft.setOptions(optionsType);
        }

        //disabled options
        if (field.getDisabledOptionKeys() != null) {
            // Unlike options, this element is written whenever the key collection is non-null,
            // even when it is empty.
            DisabledOptionsType ot = new DisabledOptionsType();
            ot.getKey().addAll(field.getDisabledOptionKeys());
            ft.setDisabledOptions(ot);
        }


        return ft;
    }

    public ContentClass createContentClass(ContentClassType type) {
        // A null input yields null, matching how the metadata and asset converters treat absent
        // elements.
        if (type == null) {
            return null;
        }

        // A mismatch does not stop the import; the content is read with the current mapping
        // anyway.
        if (!CONTENT_CLASS_VERSION.equals(type.getVersion())) {
            logger.warn(
                    "Wrong content class version. Expected " + CONTENT_CLASS_VERSION + ", but got " + type.getVersion());
        }

        ContentClass cc = new ContentClass();
        cc.setType(ContentClass.getTypeById(type.getType()));
        cc.setDefault(type.isIsDefault() == null ? false : type.isIsDefault());
        cc.setName(type.getName());
        cc.setDescription(type.getDescription());
        // Enum.valueOf throws IllegalArgumentException for a name that matches no constant, which
        // aborts the whole conversion.
        cc.setSpecialUsage(ContentClass.SpecialUsage.valueOf(type.getUsage()));

        try{
            // The persisted content class type is fetched by the same ordinal that was exported; a
            // null result leaves it unset instead of failing.
            final com.sysavio.content.contentclass.entities.ContentClassType ret = getContentClassService()
                    .getContentClassType(cc.getType().ordinal());

            if(null != ret){
                cc.setContentClassType(ret);
            }

        } catch (ContentClassPersistenceException e){
            // The checked persistence exception is turned into an unchecked one so callers of this
            // method need not declare it.
            throw new IllegalStateException("Error occur when getting content class type.");
        }

        cc.setMetadata(createContentClassMetadata(type.getMetadata()));

        return cc;
    }

    /**
     * No null check here, so the caller must pass a partner element; its metadata may be absent
     * and then stays null.
     */
    public ContentClassPartner createContentClassPartner(ContentClassPartnerType type) {
        ContentClassPartner ccp = new ContentClassPartner();
        ccp.setPartnerName(type.getName());
        ccp.setMetadata(createContentClassMetadata(type.getMetadata()));
        return ccp;
    }

    public ContentClassMetadata createContentClassMetadata(MetadataType metadata) {
        // Null metadata gives a null ContentClassMetadata, mirroring createMetadataType, which
        // exports empty metadata as null.
        if (metadata == null) {
            return null;
        }
        ContentClassMetadata assets = new ContentClassMetadata();

        List<AssetType> assetTypes = metadata.getAsset();
        // Null asset entries are skipped through createContentClassAsset returning null.
        if (assetTypes != null) {
            for (AssetType assetType : assetTypes) {
                ContentClassAsset asset = createContentClassAsset(assetType);
                if (asset != null) {
                    assets.addAsset(asset);
                }
            }
        }

        ReferenceTitleType referenceTitleType = metadata.getReferenceTitle();
        if (null == referenceTitleType) {
            return assets;
        }

        ReferenceTitle referenceTitle = new ReferenceTitle();
        referenceTitle.setDisplayName(referenceTitleType.getDisplayName());
        // The relationship text must match a RelationShip constant name, as written on export by
        // name().
        referenceTitle.setRelationShip(ReferenceTitle.RelationShip.valueOf(referenceTitleType.getRelationShip()));
        // Allowed classes are rebuilt from id and name only, without loading the stored classes,
        // so they carry no metadata.
        List<ContentClassType> contentClassTypeList = referenceTitleType.getAllowedContentClasses().getContentClass();
        for (ContentClassType contentClassType : contentClassTypeList) {
            referenceTitle.getAllowedContentClasses().add(
                    new ContentClass(contentClassType.getId(), contentClassType.getName()));
        }
        assets.setReferenceTitle(referenceTitle);
        return assets;
    }

    private ContentClassAsset createContentClassAsset(AssetType assetType) {
        // Returning null lets createContentClassMetadata skip the entry instead of adding an empty
        // asset.
        if (assetType == null) {
            return null;
        }

        ContentClassAsset asset = new ContentClassAsset(assetType.getPath());
        // Flags missing from the document arrive here as they are read from the element, since
        // export wrote false as absent.
        asset.setDisabled(assetType.isIsHidden());
        asset.setMin(assetType.getMin());
        asset.setMax(assetType.getMax());
        asset.setBatchMin(assetType.getBatchMin());
        asset.setBatchMax(assetType.getBatchMax());
        asset.setHideFileView(assetType.isHideFileView());
        asset.setRequiresFile(assetType.isRequiresFile());

        List<FieldType> fieldTypes = assetType.getField();
        if (fieldTypes == null) {
            return asset;
        }

        // Each field is converted in document order and added to the asset; null entries are
        // dropped.
        for (FieldType fieldType : fieldTypes) {
            ContentClassField field = createContentClassField(fieldType);
            if (field != null) {
                asset.addField(field);
            }
        }

        return asset;
    }

    private ContentClassField createContentClassField(FieldType fieldType) {
        if (fieldType == null) {
            return null;
        }

        ContentClassField field = new ContentClassField(fieldType.getPath());
        field.setDefaultValue(fieldType.getValue());
        String type = fieldType.getFieldType();
        if (type != null) {
            // FieldType.valueOf needs the exact constant name that export produced with toString.
            field.setFieldType(ContentClassField.FieldType.valueOf(type));
        }
        field.setDisabled(fieldType.isIsHidden());
        field.setHideInUIOnly(fieldType.isHideInUI());
        field.setLocked(fieldType.isIsLocked());
        field.setRequired(fieldType.isIsRequired());
        field.setAttribute(fieldType.isIsAttribute());
        field.setMin(fieldType.getMin());
        field.setMax(fieldType.getMax());
        field.setIncludeInBatch(fieldType.isIncludeInBatch());

        field.setAutofillable(fieldType.isIsAutofillable());
        field.setAutofillProvider(fieldType.getAutofillProvider());
        field.setDisplayPattern(fieldType.getDisplayPattern());

        // Options are added one by one in document order; an options element with no entries adds
        // nothing.
        if (fieldType.getOptions() != null) {
            List<OptionType> list = fieldType.getOptions().getOption();
            if (list != null && !list.isEmpty()) {
                for (OptionType optionType : list) {
                    ContentClassOption option = new ContentClassOption(optionType.getValue(), optionType.getDisplayName());
                    field.addOption(option);
                }
            }
        }

        //disabled options
        if (fieldType.getDisabledOptions() != null) {
            // Keys are passed through as a list; an empty disabled options element adds no keys.
            field.addDisabledOptionKeys(fieldType.getDisabledOptions().getKey());
        }

        return field;
    }


                   /**
                    * Cached in a static field after the first lookup, so every factory instance
                    * shares one service reference.
                    */
                   private static IContentClassService contentClassService;

                   /**
                    * Resolves the content class service by name on first use and returns the
                    * cached instance afterwards.
                    */
                   private static IContentClassService getContentClassService(){
                        if(contentClassService == null){
                            contentClassService = InjectionUtil.injectInstance("cms/ContentClassService/local", IContentClassService.class);
                        }
                        return contentClassService;
                   }
}
