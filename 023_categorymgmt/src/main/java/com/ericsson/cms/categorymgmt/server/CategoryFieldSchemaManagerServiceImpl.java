/*
 * Serves remote calls that let a UI read the category metadata field schema, get a new or stored
 * category with its metadata values, and save an edited category back. Reading works like this: a
 * category entity is loaded through the category manager and its metadata through the metadata
 * manager. The metadata is grouped by field id and then walked against the full schema list, so
 * each enabled schema field yields one or more UI nodes with 1-based occurrence numbers. Saving
 * reverses this: UI nodes are flattened into metadata entities by data type, entries without a
 * value are dropped, the parent is resolved, duplicates are checked for new categories, and the
 * category is created or updated. Manager exceptions are wrapped into UI exceptions before they
 * reach the caller.
 */
package com.ericsson.cms.categorymgmt.server;

import com.ericsson.cms.categorymgmt.client.exception.UICategoryManagerException;
import com.ericsson.cms.categorymgmt.client.model.UICategoryFieldSchema;
import com.ericsson.cms.categorymgmt.client.model.UICategoryFieldSchemaDefault;
import com.ericsson.cms.categorymgmt.client.model.UICategoryHyperlink;
import com.ericsson.cms.categorymgmt.client.model.UICategoryNode;
import com.ericsson.cms.categorymgmt.client.model.UIMetadataContent;
import com.ericsson.cms.categorymgmt.client.model.UIMetadataNode;
import com.ericsson.cms.categorymgmt.client.rpc.ICategoryFieldSchemaManagerService;
import com.ericsson.cms.categorymgmt.client.validation.UICategoryValidationException;
import com.ericsson.cms.categorymgmt.entity.CatCategory;
import com.ericsson.cms.categorymgmt.entity.CatCategoryMetadata;
import com.ericsson.cms.categorymgmt.entity.CatFieldDefault;
import com.ericsson.cms.categorymgmt.entity.CatFieldSchema;
import com.ericsson.cms.categorymgmt.exception.CategoryManagerException;
import com.ericsson.cms.categorymgmt.exception.DuplicateCategoryException;
import com.ericsson.cms.categorymgmt.exception.ValidationFailedCategoryException;
import com.ericsson.cms.categorymgmt.service.ICategoryFieldSchemaManagerLocal;
import com.ericsson.cms.categorymgmt.service.ICategoryManagerLocal;
import com.ericsson.cms.categorymgmt.service.ICategoryMetadataManagerLocal;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.server.NeptuneAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Logger;

/**
 * Handles RPC calls for setting up category metadata fields and saving and retrieving category objects.
 */
public class CategoryFieldSchemaManagerServiceImpl implements ICategoryFieldSchemaManagerService, NeptuneRemoteService {

    /**
     * Defines the value that is stored in the database for a Boolean metadata field when true.
     */
    private static final String BOOLEAN_TRUE = "T";

    /**
     * Defines the value that is stored in the database for a Boolean metadata field when false.
     */
    private static final String BOOLEAN_FALSE = "F";

    /**
     * Data type names are compared with the schema's data type string, and each one decides which
     * value column a metadata entry reads in convertToUIMetadataNode and writes in
     * convertToCategoryMetadata.
     */
    private static final String DATATYPE_IMAGE = "Image";

    private static final String DATATYPE_DATETIMEZONE = "DateTimeZone";

    private static final String DATATYPE_DECIMAL = "Decimal";

    /**
     * Handled exactly like Integer when reading and writing, so its values go through the number
     * column as whole numbers.
     */
    private static final String DATATYPE_INTEGER_CHOICE = "Number Choice";

    private static final String DATATYPE_INTEGER = "Integer";

    private static final String DATATYPE_STRING_CHOICE = "String Choice";

    private static final String DATATYPE_STRING = "String";

    private static final String DATATYPE_BOOLEAN = "Boolean";

    /**
     * Metadata fields of this datatype have no direct value. They serve as grouping fields for other actual value fields.
     */
    private static final String DATATYPE_SET = "Set";

    private static final Logger logger = Logger.getLogger(CategoryFieldSchemaManagerServiceImpl.class);

    /**
     * The three manager references are set once in the constructor and shared by every call on
     * this instance.
     */
    private final ICategoryMetadataManagerLocal metadataManager;

    private final ICategoryFieldSchemaManagerLocal schemaManager;

    private final ICategoryManagerLocal categoryManager;

    /**
     * Constructor which looks up the needed manager services.
     */
    public CategoryFieldSchemaManagerServiceImpl() {
        // Each manager is looked up by a fixed name through InjectionUtil; the lookups run at
        // construction, before any RPC method can use them.
        metadataManager = InjectionUtil.injectInstance("cms/CategoryMetadataManager/local", ICategoryMetadataManagerLocal.class);
        schemaManager = InjectionUtil
                .injectInstance("cms/CategoryFieldSchemaManager/local", ICategoryFieldSchemaManagerLocal.class);
        categoryManager = InjectionUtil.injectInstance("cms/CategoryManager/local", ICategoryManagerLocal.class);
    }

    /**
     * Returns the fixed path string that this service reports through NeptuneRemoteService.
     */
    public String getRelativePath() {
        return "service/category/categoryFieldSchemaManagerService";
    }

    /**
     * Returns the runtime class, so a subclass would report itself rather than this class.
     */
    public Class<?> getServiceImplementation() {
        return this.getClass();
    }

    /**
     * Each top-level schema entity is converted, along with its children and defaults. A null list
     * from the schema manager gives an empty list, not null.
     */
    @Override
    public List<UICategoryFieldSchema> getCategoryFieldSchema()
            throws NeptuneException, UICategoryManagerException {
        NeptuneAuthorizationManager.isAuthorized("CategoryManager_View");
        try {
            List<UICategoryFieldSchema> uiCategoryFieldSchema = new ArrayList<>();
            List<CatFieldSchema> fieldSchema = schemaManager.getCategoryFieldSchema();
            if (fieldSchema != null) {
                for (CatFieldSchema fields : fieldSchema) {
                    uiCategoryFieldSchema.add(convertToUICategoryFieldSchema(fields));
                }
            }
            return uiCategoryFieldSchema;
        } catch (CategoryManagerException e) {
            throw new UICategoryManagerException(e);
        }
    }

    /**
     * Builds a new default category under the given parent, or under the root when parentId is
     * null, and converts it. The category is not persisted here.
     */
    @Override
    public UICategoryNode getDefaultUICategory(Long parentId)
            throws NeptuneException, UICategoryManagerException {
        NeptuneAuthorizationManager.isAuthorized("CategoryManager_Create");
        try {
            return convertToUICategoryNode(getDefaultCategory(parentId));
        } catch (CategoryManagerException e) {
            throw new UICategoryManagerException(e);
        }
    }

    /**
     * The child is linked to its parent both by id and by object reference, which lets
     * convertToUICategoryNode build hyperlinks and siblings from it.
     */
    private CatCategory getDefaultCategory(Long parentId) throws CategoryManagerException {
        CatCategory parent = null;
        if (parentId == null) {
            parent = categoryManager.getRootCategory();
        } else {
            parent = categoryManager.getCategory(parentId);
        }
        CatCategory child = categoryManager.getDefaultCategory();
        child.setParentId(parent.getId());
        child.setParent(parent);
        // Adding the child to the parent's loaded children puts the new category's own name into
        // the sibling list built during conversion. When the parent has no children collection,
        // this step is skipped.
        if (parent.getChildren() != null) {
            parent.getChildren().add(child);
        }
        return child;
    }

    /**
     * A null categoryId returns an empty node with no authorization check and no manager call. An
     * id that matches no category returns null, because both getCategory and
     * convertToUICategoryNode pass null through.
     */
    @Override
    public UICategoryNode getUICategoryNode(Long categoryId)
            throws NeptuneException, UICategoryManagerException {
        UICategoryNode node = new UICategoryNode();
        if (categoryId != null) {
            NeptuneAuthorizationManager.isAuthorized("CategoryManager_View");
            try {
                CatCategory category = getCategory(categoryId);
                node = convertToUICategoryNode(category);
            } catch (CategoryManagerException e) {
                throw new UICategoryManagerException(e);
            }
        }
        return node;
    }

    /**
     * Converts a Set to a List to allow indexed access into the results.
     *
     * @param set Set of metadata fields.
     * @return List of metadata fields.
     */
    private List<CatCategoryMetadata> toList(Set<CatCategoryMetadata> set) {
        // The copy keeps the set's iteration order, which for the TreeSet filled by getCategory is
        // the metadata's natural order.
        List<CatCategoryMetadata> list = new ArrayList<>();
        list.addAll(set);
        logger.debug("toList(): list.size()=" + list.size() + " set.size()=" + set.size());
        return list;
    }

    /**
     * The reverse of toList.
     *
     * @param list List of metadata fields.
     * @return Set of metadata fields.
     */
    private Set<CatCategoryMetadata> toSet(List<CatCategoryMetadata> list) {
        // TreeSet orders entries by CatCategoryMetadata's own comparison, so entries that compare
        // as equal collapse into one; the debug line shows this as differing list and set sizes.
        Set<CatCategoryMetadata> set = new TreeSet<>();
        set.addAll(list);
        logger.debug("toSet(): list.size()=" + list.size() + " set.size()=" + set.size());
        return set;
    }

    /**
     * Builds a one-line debug description of every schema attribute; it is used only in log
     * output.
     */
    private String toString(CatFieldSchema s) {
        StringBuffer sb = new StringBuffer();
        sb.append(" getId=" + s.getId());
        sb.append(" getName=" + s.getName());
        sb.append(" getDataType=" + s.getDataType());
        sb.append(" getDisplayType=" + s.getDisplayType());
        sb.append(" getMinOcc=" + s.getMinOcc());
        sb.append(" getMaxOcc=" + s.getMaxOcc());
        sb.append(" getIsEnabled=" + s.getIsEnabled());
        sb.append(" getIsUnique=" + s.getIsUnique());
        sb.append(" getRequiredCreate=" + s.getRequiredCreate());
        sb.append(" getRequiredExport=" + s.getRequiredExport());
        sb.append(" getValidationRegex=" + s.getValidationRegex());
        sb.append(" getMinLen=" + s.getMinLen());
        sb.append(" getMaxLen=" + s.getMaxLen());
        return sb.toString();
    }

    /**
     * Converts a category entity to a UI category node.
     *
     * @param category Category entity or null.
     * @return UI category node or null if {@code category} is null.
     */
    private UICategoryNode convertToUICategoryNode(CatCategory category) throws CategoryManagerException {
        if (category == null) {
            return null;
        }
        UICategoryNode node = new UICategoryNode();
        node.setId(category.getId());
        node.setName(category.getName());
        node.setHyperlinks(getHyperlinks(category));
        node.setParentId(category.getParentId());
        node.setInternalVersion(category.getInternalVersion());

        // The sibling list holds the name of every child the parent has loaded, so it may include
        // this category's own name.
        if (category.getParent() != null && category.getParent().getChildren() != null) {
            List<String> siblings = new ArrayList<>();
            for (CatCategory sibling : category.getParent().getChildren()) {
                siblings.add(sibling.getName());
            }
            node.setSiblings(siblings);
        }

        if (category.getAssociatedCategoryPackage() != null) {
            node.setAssociateCatPackageId(category.getAssociatedCategoryPackage());
        }
        // The full schema list is fetched on every conversion, so the node carries UI entries for
        // every enabled field, whether or not the category has stored values for them.
        List<CatFieldSchema> schema = schemaManager.getCategoryFieldSchema();
        Set<CatCategoryMetadata> metadata = category.getCatCategoryMetadata();

        if (schema != null) {
            List<UIMetadataNode> uiMetadata = new ArrayList<>();
            // Stored values are grouped by field id, so each schema field below can find all of
            // its occurrences in one lookup.
            Map<Long, List<CatCategoryMetadata>> metadataHash = hashFields(toList(metadata));
            // Disabled schema fields return empty lists and so add nothing; Set fields return one
            // node that nests their children.
            for (CatFieldSchema s : schema) {
                List<UIMetadataNode> uiNodes = convertToUIMetadataNode(s, metadataHash);
                uiMetadata.addAll(uiNodes);
            }
            node.setMetadata(uiMetadata);
        }

        return node;
    }

    /**
     * Converts field schema entity to a UI field schema for transport to the UI.
     *
     * @param category Field (metadata UI definition).
     * @return UI field schema instance.
     */
    private UICategoryFieldSchema convertToUICategoryFieldSchema(CatFieldSchema category) {
        // Recursive: children are converted depth-first in the order of the entity's children set,
        // and defaults are converted alongside them.
        UICategoryFieldSchema uiNode;
        uiNode = new UICategoryFieldSchema();
        logger.debug("->convertToUICategoryFieldSchema(" + toString(category) + ")");
        uiNode.setId(category.getId());
        uiNode.setName(category.getName());
        uiNode.setDataType(category.getDataType());
        uiNode.setDisplayType(category.getDisplayType());
        uiNode.setMinOcc(longOf(category.getMinOcc()));
        uiNode.setMaxOcc(longOf(category.getMaxOcc()));
        uiNode.setEnabled(boolOf(category.getIsEnabled()));
        uiNode.setUnique(boolOf(category.getIsUnique()));
        uiNode.setRequiredCreate(boolOf(category.getRequiredCreate()));
        uiNode.setRequiredExport(boolOf(category.getRequiredExport()));
        // For DateTimeZone fields the validation regex field holds a date pattern, and a null
        // pattern is sent as yyyy-MM-dd so the UI always receives one.
        if (DATATYPE_DATETIMEZONE.equals(category.getDataType())) {
            uiNode.setValidationRegex(dateFormat(category.getValidationRegex()));
        } else {
            uiNode.setValidationRegex(category.getValidationRegex());
        }
        uiNode.setMinLen(longOf(category.getMinLen()));
        uiNode.setMaxLen(longOf(category.getMaxLen()));
        if (category.getChildren() != null) {
            for (CatFieldSchema childCategory : category.getChildren()) {
                if(category.getId() != childCategory.getId()) {
                    uiNode.addChild(convertToUICategoryFieldSchema(childCategory));
                }
            }
        }
        // The list is attached to the node before it is filled; when the entity has no defaults
        // collection, the node's defaults are left unset.
        if (category.getCatFieldDefaults() != null) {
            List<UICategoryFieldSchemaDefault> defaults = new ArrayList<>();
            uiNode.setDefaults(defaults);
            for (CatFieldDefault fd : category.getCatFieldDefaults()) {
                defaults.add(convertToUICategoryFieldSchemaDefault(fd));
            }
        }
        logger.debug("<-uiNode=" + uiNode.toString());
        return uiNode;
    }

    /**
     * Converts a field default database entity to a UI transport field default.
     * @param fd Database field default (entity) instance.
     * @return UI transport field default instance.
     */
    private UICategoryFieldSchemaDefault convertToUICategoryFieldSchemaDefault(CatFieldDefault fd) {
        UICategoryFieldSchemaDefault uiDefault = new UICategoryFieldSchemaDefault();
        uiDefault.setId(fd.getId());
        if (fd.getCatFieldSchema() != null) {
            uiDefault.setFieldId(fd.getCatFieldSchema().getId());
        }
        // Only the stored flag T counts as default; F, null or any other value maps to false.
        uiDefault.setDefault(BOOLEAN_TRUE.equals(fd.getIsDefault()));
        uiDefault.setKeyValue(fd.getKeyValue());
        uiDefault.setStringValue(fd.getStringValue());
        uiDefault.setNumberValue(fd.getNumberValue());
        // The date is formatted with the owning field's validation regex as the pattern, or with
        // yyyy-MM-dd when that is null; a missing date becomes the empty string.
        uiDefault.setDateValue(toString(fd.getDateValue(), dateFormat(fd.getCatFieldSchema().getValidationRegex())));
        uiDefault.setImageValue(fd.getImageValue());
        return uiDefault;
    }

    /**
     * Converts a metadata field entity to a UI field schema plus UI defined field value(s) for transport to UI.
     *
     * @param schemaNode Field (metadata UI definition) or null.
     * @param metadata Category metadata fields hashed by field identifier. One entry per occurrence.
     * @return List (always).
     */
    private List<UIMetadataNode> convertToUIMetadataNode(CatFieldSchema schemaNode,
            Map<Long, List<CatCategoryMetadata>> metadata) {
        // Returns an empty list for a null or disabled field. A Set field returns exactly one node
        // wrapping its children, and any other type returns one node per shown occurrence.
        logger.debug("convertToUIMetadataNode(" + schemaNode + ", " + metadata + ")");
        List<UIMetadataNode> result = new ArrayList<>();
        if (schemaNode != null && BOOLEAN_TRUE.equals(schemaNode.getIsEnabled())) {
            UICategoryFieldSchema uiSchema = convertToUICategoryFieldSchema(schemaNode);
            String type = schemaNode.getDataType();
            Long fieldId = schemaNode.getId();
            // A Set field has no value of its own; its children are converted recursively against
            // the same grouped metadata, and their nodes are gathered into one content list.
            if (DATATYPE_SET.equals(type)) {
                UIMetadataNode node = new UIMetadataNode();
                node.setSchema(uiSchema);
                ArrayList<UIMetadataNode> content = new ArrayList<>();
                Set<CatFieldSchema> children = schemaNode.getChildren();
                if (children != null) {
                    for (CatFieldSchema s: children) {
                        List<UIMetadataNode> list = convertToUIMetadataNode(s, metadata);
                        if (list != null) {
                            content.addAll(list);
                        }
                    }
                }
                node.setContent(new UIMetadataContent());
                // Every child node gets a reference to the shared content list, so each one can
                // reach its siblings in the group.
                for (UIMetadataNode curNode: content) {
                    curNode.setParentList(content);
                }
                node.getContent().setList(content);
                result.add(node);
            } else {
                // A null minimum or maximum is treated as 0, and a maximum of 0 means the loop has
                // no upper bound.
                long minOcc = schemaNode.getMinOcc() == null ? 0 : schemaNode.getMinOcc();
                long maxOcc = schemaNode.getMaxOcc() == null ? 0 : schemaNode.getMaxOcc();
                // Counts the stored entries for this field; with a null map or no entries for the
                // field, values stays null below.
                int avail = metadata == null ? 0 : (metadata.get(fieldId) == null ? 0 : metadata.get(fieldId).size());
                List<CatCategoryMetadata> values = null;
                if (avail > 0) {
                    values = new ArrayList<>();
                    for (CatCategoryMetadata md : metadata.get(fieldId)) {
                        // Entries without a value are dropped, and the rest are sorted by their
                        // natural ordering, so index i in values matches occurrence i plus 1.
                        if (md.hasValue()) {
                            values.add(md);
                        }
                    }
                    Collections.sort(values);
                    avail = values.size();
                }
                int i = 0;
                CatCategoryMetadata item = null;
                // The loop runs until maxOcc is reached or until the break below, and that break
                // is the only exit when maxOcc is 0.
                while (maxOcc == 0 || i < maxOcc) {
                    item = null;
                    try {
                        // When values is null or i is past its end, the exception is swallowed and
                        // item stays null, which marks an empty occurrence.
                        item = values.get(i);
                    } catch (Exception e) {
                        // no stored value for this occurrence
                    }
                    // A node is emitted for each stored value, always for the first occurrence,
                    // and for empty slots up to minOcc. For example, with minOcc 2, maxOcc 0 and
                    // one value: i=0 gets the value, i=1 gets an empty node since 1<2, and i=2
                    // breaks, giving two nodes.
                    if (item != null || i == 0 || (minOcc > 0 && i < minOcc)) {
                        UIMetadataNode node = uiMetadataNode(uiSchema);
                        // Occurrence numbers are 1-based; convertToCategoryMetadata writes them
                        // back when saving.
                        node.setOccNum(i + 1L);
                        if (item != null) {
                            node.setId(item.getId());
                            node.setOccNum(i + 1L);
                            if (DATATYPE_STRING.equals(type) || DATATYPE_STRING_CHOICE.equals(type)) {
                                node.getContent().setString(item.getStringValue());
                            } else if (DATATYPE_INTEGER.equals(type) || DATATYPE_INTEGER_CHOICE.equals(type)) {
                                BigDecimal numberValue = item.getNumberValue();
                                if (numberValue != null) {
                                    // longValueExact throws ArithmeticException for a number with
                                    // a nonzero fractional part or outside the long range, and
                                    // that exception is not caught here.
                                    node.getContent().setNumber(item.getNumberValue().longValueExact());
                                }
                            } else if (DATATYPE_DATETIMEZONE.equals(type)) {
                                node.getContent().setDate(item.getDateValue());
                            } else if (DATATYPE_BOOLEAN.equals(type)) {
                                // Boolean values are stored in the string column as T or F and are
                                // passed to the UI unchanged.
                                node.getContent().setBoolean(item.getStringValue());
                            } else if (DATATYPE_DECIMAL.equals(type)) {
                                // Decimal values are passed as the stored BigDecimal, without the
                                // exact long conversion used for Integer fields.
                                node.getContent().setNumber(item.getNumberValue());
                            } else if (DATATYPE_IMAGE.equals(type)) {
                                node.getContent().setImage(item.getImageValue());
                            }
                        }
                        result.add(node);
                        i++;
                    } else {
                        break;
                    }
                }
            }
        }
        logger.debug(result);
        return result;
    }

    /**
     * Converts a date to a string using a simple date format.
     *
     * @param value Date to present.
     * @param format String formatting.
     * @return Date value as a string presented according to the serialisation format or the empty string if value is null.
     */
    private String toString(Date value, String format) {
        // A new formatter is created on each call, so no formatter state is shared between
        // concurrent requests. A null value returns the empty string without using any pattern.
        String result = "";
        SimpleDateFormat sdf = new SimpleDateFormat();
        if (value != null) {
            if (format != null) {
                sdf.applyPattern(format);
            } else {
                sdf.applyPattern("yyyy-MM-dd");
            }
            result = sdf.format(value);
        }
        return result;
    }

    /**
     * Converts a List of database entity category metadata fields to a hash by metadata field identifier.
     *
     * @param metadata List of fields (instances) to hash or null.
     * @return Fields hashed by metadata field identifier or null if the input parameter is null.
     */
    private Map<Long, List<CatCategoryMetadata>> hashFields(List<CatCategoryMetadata> metadata) {
        // Keeps input order within each group. For example, entries with field ids 7, 9, 7 give a
        // map from 7 to the first and third entries and from 9 to the second. A null field id
        // becomes its own key, since HashMap accepts null keys.
        Map<Long, List<CatCategoryMetadata>> result = null;
        if (metadata != null) {
            result = new HashMap<>();
            for (CatCategoryMetadata m : metadata) {
                Long fieldId = m.getFieldId();
                List<CatCategoryMetadata> field = result.get(fieldId);
                if (field == null) {
                    field = new ArrayList<>();
                    result.put(fieldId, field);
                }
                field.add(m);
            }
        }
        return result;
    }

    /**
     * Converts null Long to zero long.
     *
     * @param l Optional Long to use.
     * @return long value.
     */
    private long longOf(Long l) {
        return l == null ? 0L : l.longValue();
    }

    /**
     * Converts null or <code>BOOLEAN_FALSE</code> value to false or <code>BOOLEAN_TRUE</code> to true.
     *
     * @param s Optional String to interpret as false (BOOLEAN_FALSE) or true (BOOLEAN_TRUE). null and all others interpreted as
     *            false.
     * @return Boolean value.
     */
    private boolean boolOf(String s) {
        return BOOLEAN_TRUE.equals(s);
    }

    /**
     * Retrieves a category suitable for UI transport.
     *
     * @param categoryId Category identifier to retrieve (must not be null).
     * @return Category entity (database transport object) or null if the category cannot be found.
     */
    private CatCategory getCategory(Long categoryId) throws CategoryManagerException {
        // The category's metadata is replaced by what the metadata manager returns for the id,
        // placed into a TreeSet. A missing category skips that lookup and returns null.
        CatCategory result = categoryManager.getCategory(categoryId);
        if (result != null) {
            result.setCatCategoryMetadata(toSet(metadataManager.getCategoryMetadata(categoryId)));
        }
        return result;
    }

    /**
     * Retrieves all hyperlinks for the category based on its hierarchical parentage.
     *
     * @param category Category entity instance to process.
     * @return List of hyperlinks to the parent items in the category, root first. The walk stops at a parent without an
     *         identifier or with identifier 0, so an empty list can occur.
     */
    private List<UICategoryHyperlink> getHyperlinks(CatCategory category) {
        // Walks the parent references upward and stops at a null parent, a null id or id 0, then
        // reverses the list. For example, with parent B (id 5), whose parent A has id 3 and whose
        // parent has id 0, the result is A then B.
        List<UICategoryHyperlink> hyperlinks = new ArrayList<>();
        CatCategory parent = category.getParent();
        while (parent != null && parent.getId() != null && parent.getId().longValue() != 0L) {
            UICategoryHyperlink link = new UICategoryHyperlink();
            link.setId(parent.getId());
            link.setName(parent.getName());
            hyperlinks.add(link);
            parent = parent.getParent();
        }
        Collections.reverse(hyperlinks);
        return hyperlinks;
    }

    /**
     * Generates a metadata node for listing of the given schema field {@code uiSchema}
     * @param uiSchema Field schema to the used for the creation.
     * @return The generated node.
     */
    private UIMetadataNode uiMetadataNode(UICategoryFieldSchema uiSchema) {
        // Gives each occurrence node its own empty content object, so that setting one
        // occurrence's value does not touch another's.
        UIMetadataNode node = new UIMetadataNode();
        node.setSchema(uiSchema);
        node.setContent(new UIMetadataContent());
        return node;
    }

    @Override
    public Long saveCategory(UICategoryNode categoryNode, boolean newCategory)
            throws NeptuneException, UICategoryValidationException, UICategoryManagerException {
        // The permission checked depends on whether the call creates a new category or modifies an
        // existing one.
        NeptuneAuthorizationManager.isAuthorized(newCategory ? "CategoryManager_Create" : "CategoryManager_Modify");
        Long id = Long.valueOf(-1);
        CatCategory category = null;
        CatCategory parent = null;
        try {
            category = convertToCategory(categoryNode);
            // Metadata without a value is removed before persistence, so empty UI occurrences are
            // not saved.
            category = removeEmptyFields(category);

            // With a positive parent id, the parent is loaded and attached first, and the
            // duplicate check for a new category then uses the category's path.
            if (category.getParentId() != null && category.getParentId() > 0) {
                parent = categoryManager.getCategory(category.getParentId());
                category.setParent(parent);
                if (newCategory && categoryManager.isCategoryExists(category.getPath())) {
                    throw new DuplicateCategoryException();
                }
            } else {
                // Without a positive parent id, a new category is checked for duplicates by its
                // bare name and is attached to the root category. Updates skip the duplicate check
                // in both branches.
                if (newCategory && categoryManager.isCategoryExists(categoryNode.getName())) {
                    throw new DuplicateCategoryException();
                }
                parent = categoryManager.getRootCategory();
                category.setParent(parent);
            }
            if (newCategory) {
                categoryManager.createCategory(category);
            } else {
                categoryManager.updateCategory(category);
            }
            // The id is read back from the entity after the manager call, so a new category
            // returns whatever id the create call assigned to it.
            id = category.getId();
        } catch (DuplicateCategoryException dce) {
            // The message shows the path when a parent was resolved and the bare name otherwise;
            // the UI exception is keyed on the node's name.
            String err = "Category already exists: '" + (parent == null ? category.getName() : category.getPath()) + "'";
            logger.error(err, dce);
            throw new UICategoryValidationException(categoryNode.getName(), err);
        } catch (ValidationFailedCategoryException vfce) {
            logger.error(vfce.toString(), vfce);
            // Nested validation failures are converted recursively, so the UI receives the same
            // tree of field errors.
            throw convertToUICategoryValidationException(vfce);
        } catch (CategoryManagerException e) {
            logger.error(e.getMessage(), e);
            throw new UICategoryManagerException(e);
        }
        return id;
    }

    /**
     * Converts the given {@code vfce} into an {@link UICategoryValidationException} structure.
     * @param vfce the {@link ValidationFailedCategoryException} to convert
     * @return The UI counterpart for the given {@code vfce}.
     */
    private UICategoryValidationException convertToUICategoryValidationException(ValidationFailedCategoryException vfce) {
        // Mirrors the exception tree depth-first; when there are no nested failures, the children
        // list is left unset rather than set to an empty list.
        UICategoryValidationException result = new UICategoryValidationException(vfce.getField(), vfce.getMessage(), vfce);
        if (vfce.getChildren() != null) {
            result.setChildren(new ArrayList<UICategoryValidationException>());
            for (ValidationFailedCategoryException child : vfce.getChildren()) {
                result.getChildren().add(convertToUICategoryValidationException(child));
            }
        }
        return result;
    }

    private CatCategory removeEmptyFields(CatCategory category) {
        Set<CatCategoryMetadata> metadataList = category.getCatCategoryMetadata();
        // Iterates over a copy so that removing from the original set does not break the
        // iteration. The set is changed in place, and the same category object is returned.
        for (CatCategoryMetadata curMetadata : new TreeSet<>(metadataList)) {
            if (!curMetadata.hasValue()) {
                metadataList.remove(curMetadata);
            }
        }
        return category;
    }

    /**
     * Converts the given {@code categoryNode} structure into a {@link CatCategory}.
     * @param categoryNode Structure of the Category.
     * @return The generated category for the given {@code categoryNode}.
     */
    private CatCategory convertToCategory(UICategoryNode categoryNode) {
        // A null or non-positive node id is not copied, so the entity's id stays unset.
        CatCategory category = new CatCategory();
        if (categoryNode.getId() != null && categoryNode.getId() > 0) {
            category.setId(categoryNode.getId());
        }
        category.setName(categoryNode.getName());
        category.setParentId(categoryNode.getParentId());
        category.setInternalVersion(categoryNode.getInternalVersion());
        if(categoryNode.getAssociateCatPackageId() != null){  
            category.setAssociatedCategoryPackage(categoryNode.getAssociateCatPackageId().longValue());  
        }  
        // Every metadata entry gets a back-reference to this new entity, not to any stored
        // instance.
        category.setCatCategoryMetadata(convertToCategoryMetadata(category, categoryNode.getMetadata()));

        return category;
    }

    /**
     * Flattens the UI tree: Set nodes are recursed into and their entries merged into one TreeSet,
     * so group structure is not kept in the saved metadata.
     */
    private Set<CatCategoryMetadata> convertToCategoryMetadata(CatCategory category, List<UIMetadataNode> metadataList) {
        CatCategoryMetadata categoryMetadata;
        Set<CatCategoryMetadata> categoryMetadataSet = new TreeSet<>();

        if (metadataList != null) {
            for (UIMetadataNode curMetadataNode : metadataList) {
                UICategoryFieldSchema schema = curMetadataNode.getSchema();
                UIMetadataContent content = curMetadataNode.getContent();
                String type = schema.getDataType();
                long fieldId = schema.getId();
                if (DATATYPE_SET.equals(schema.getDataType())) {
                    categoryMetadataSet.addAll(convertToCategoryMetadata(category, content.getList()));
                } else {
                    categoryMetadata = null;
                    // The data type picks which content getter and which value column are used; a
                    // type that matches none of the names produces no entry.
                    if (DATATYPE_STRING.equals(type)) {
                        categoryMetadata = getMetadata(content.getString());
                    } else if (DATATYPE_STRING_CHOICE.equals(type)) {
                        categoryMetadata = getMetadata(content.getString());
                    } else if (DATATYPE_INTEGER.equals(type)) {
                        categoryMetadata = getMetadata(content.getLong());
                    } else if (DATATYPE_INTEGER_CHOICE.equals(type)) {
                        categoryMetadata = getMetadata(content.getLong());
                    } else if (DATATYPE_DECIMAL.equals(type)) {
                        categoryMetadata = getMetadata(content.getDouble());
                    } else if (DATATYPE_DATETIMEZONE.equals(type)) {
                        categoryMetadata = getMetadata(content.getDate());
                    } else if (DATATYPE_IMAGE.equals(type)) {
                        categoryMetadata = getMetadata(content.getImage());
                    } else if (DATATYPE_BOOLEAN.equals(type)) {
                        categoryMetadata = getMetadata(content.getBoolean());
                    }
                    // A null value yields no entry for every type except Boolean, which always
                    // yields one.
                    if (categoryMetadata != null) {
                        Long id = curMetadataNode.getId();
                        Long occNum = curMetadataNode.getOccNum();
                        categoryMetadata.setCatCategory(category);
                        categoryMetadata.setFieldId(fieldId);
                        // The id and occurrence number are copied only when present, so a node
                        // without an id yields an entry with no id set.
                        if (id != null) {
                            categoryMetadata.setId(id);
                        }
                        if(occNum != null){
                            categoryMetadata.setOccNum(occNum);
                        }
                        // Adding to the TreeSet drops an entry that compares as equal to one
                        // already present.
                        categoryMetadataSet.add(categoryMetadata);
                    }
                }
            }
        }
        return categoryMetadataSet;
    }

    /**
     * Both null and false are stored as F, so a Boolean field always produces an entry.
     */
    private CatCategoryMetadata getMetadata(Boolean value) {
        if (Boolean.TRUE.equals(value)) {
            return getMetadata(BOOLEAN_TRUE);
        }
        return getMetadata(BOOLEAN_FALSE);
    }

    private CatCategoryMetadata getMetadata(byte[] value) {
        CatCategoryMetadata result = null;
        if (value != null) {
            result = new CatCategoryMetadata();
            result.setImageValue(value);
        }
        return result;
    }

    private CatCategoryMetadata getMetadata(Date value) {
        CatCategoryMetadata result = null;
        if (value != null) {
            result = new CatCategoryMetadata();
            result.setDateValue(value);
        }
        return result;
    }

    /**
     * The long converts to BigDecimal exactly, which the exact long conversion during reading
     * depends on.
     */
    private CatCategoryMetadata getMetadata(Long value) {
        CatCategoryMetadata result = null;
        if (value != null) {
            result = new CatCategoryMetadata();
            result.setNumberValue(BigDecimal.valueOf(value.longValue()));
        }
        return result;
    }

    private CatCategoryMetadata getMetadata(Double value) {
        CatCategoryMetadata result = null;
        if (value != null) {
            result = new CatCategoryMetadata();
            // BigDecimal.valueOf(double) goes through Double.toString, so 0.1 is stored as 0.1
            // rather than its full binary expansion.
            result.setNumberValue(BigDecimal.valueOf(value.doubleValue()));
        }
        return result;
    }

    private CatCategoryMetadata getMetadata(String value) {
        CatCategoryMetadata result = null;
        if (value != null) {
            result = new CatCategoryMetadata();
            result.setStringValue(value);
        }
        return result;
    }

    /**
     * Returns the encapsulated {@code regex} if not <code>null</code>, otherwise the default value (yyyy-MM-dd) will be returned.
     * @param regex the encapsulated input regex value.
     * @return encapsulated value or "yyyy-MM-dd" if {@code regex} is <code>null</code>
     */
    private String dateFormat(String regex) {
        // Supplies the yyyy-MM-dd fallback both for the pattern sent to the UI and for formatting
        // default dates.
        return regex == null ? "yyyy-MM-dd" : regex;
    }

}
