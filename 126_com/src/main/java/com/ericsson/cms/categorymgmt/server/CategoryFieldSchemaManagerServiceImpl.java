/*
 * Bridges the client-facing category UI models and the persisted category, metadata and
 * field-schema entities, using three manager lookups made once per instance and shared by every
 * call. Reads load a category, group its stored metadata by field id, then walk the field schema
 * so that each enabled field yields one UI node per occurrence and each Set field yields one node
 * holding its children's nodes. Saves run the other way: the UI node tree is flattened into
 * metadata entities, empty values are dropped, the parent is resolved and duplicates are checked
 * before the category is created or updated. The reading and saving methods check a named
 * permission through the authorization manager first, except that getUICategoryNode skips the
 * check when given a null id. Checked manager exceptions are rewrapped as the client exception
 * types.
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Logger;

public class CategoryFieldSchemaManagerServiceImpl implements ICategoryFieldSchemaManagerService, NeptuneRemoteService {

	/**
	 * Data type of a group field: it holds no value itself, and its child schemas are converted
	 * recursively into one nested list.
	 */
	private static final String DATATYPE_SET = "Set";
	private static final String DISPLAYTYPE_TABLE = "Table";
	private static final String DISPLAYTYPE_SECTION = "Section";
	/**
	 * Flags are stored as strings, and only "T" counts as true in the comparisons below, so any
	 * other value, null included, reads as false.
	 */
	private static final String BOOLEAN_TRUE = "T";
	private static final String BOOLEAN_FALSE = "F";
	/* These could probably go to the entity bean UI code */
	private static final String DATATYPE_STRING = "String";
	private static final String DATATYPE_STRING_CHOICE = "String Choice";
	private static final String DATATYPE_INTEGER = "Integer";
	private static final String DATATYPE_INTEGER_CHOICE = "Number Choice";
	private static final String DATATYPE_DECIMAL = "Decimal";
	private static final String DATATYPE_DATETIMEZONE = "DateTimeZone";
	private static final String DATATYPE_IMAGE = "Image";
	private static final String DATATYPE_BOOLEAN = "Boolean";

	private static final Logger logger = Logger.getLogger(CategoryFieldSchemaManagerServiceImpl.class);

	/**
	 * Each lookup runs once when the instance is built, and every method on this instance uses the
	 * same manager references.
	 */
	private ICategoryMetadataManagerLocal metadataManager = (ICategoryMetadataManagerLocal) InjectionUtil
			.injectInstance("cms/CategoryMetadataManager/local", ICategoryMetadataManagerLocal.class);

	private ICategoryFieldSchemaManagerLocal schemaManager = (ICategoryFieldSchemaManagerLocal) InjectionUtil
			.injectInstance("cms/CategoryFieldSchemaManager/local", ICategoryFieldSchemaManagerLocal.class);

	private ICategoryManagerLocal categoryManager = (ICategoryManagerLocal) InjectionUtil
			.injectInstance("cms/CategoryManager/local", ICategoryManagerLocal.class);

	@Override
	public String getRelativePath() {
		return "service/category/categoryFieldSchemaManagerService";
	}

	@Override
	public Class<?> getServiceImplementation() {
		return this.getClass();
	}

	@Override
	public List<UICategoryFieldSchema> getCategoryFieldSchema() throws NeptuneException, UICategoryManagerException {

		// The caller needs the view permission before the schema is read.
		NeptuneAuthorizationManager.isAuthorized(new String[] { "CategoryManager_View" });

			try {
				List<UICategoryFieldSchema> uiCategoryFieldSchema = new ArrayList<UICategoryFieldSchema>();
				List<CatFieldSchema> fieldSchema = schemaManager.getCategoryFieldSchema();
				// A null result from the manager gives the caller an empty list instead of null.
				if (fieldSchema != null) {
					for (CatFieldSchema fields : fieldSchema) {
						uiCategoryFieldSchema.add(convertToUICategoryFieldSchema(fields));
					}
				}
				return uiCategoryFieldSchema;
			} catch (CategoryManagerException e) {
				// The manager's checked exception is wrapped so that it can reach the client as a
				// UI exception.
				throw new UICategoryManagerException(e);
			}
	}

	@Override
	public UICategoryNode getDefaultUICategory(Long parentId) throws NeptuneException, UICategoryManagerException {

		NeptuneAuthorizationManager.isAuthorized(new String[] { "CategoryManager_Create" });
		// The unsaved default child is converted straight away, so the client gets its breadcrumb,
		// siblings and metadata layout before anything is stored.
		return convertToUICategoryNode(getDefaultCategory(parentId));
	}

	private CatCategory getDefaultCategory(Long parentId) throws UICategoryManagerException {
		try {
			CatCategory parent = null;
			// A null parent id places the new category under the root category.
			if (parentId == null) {
				parent = categoryManager.getRootCategory();
			} else {
				parent = categoryManager.getCategory(parentId);
			}
			CatCategory child = categoryManager.getDefaultCategory();
			child.setParentId(parent.getId());
			child.setParent(parent);
			// Adding the child to the parent's children makes convertToUICategoryNode list the new
			// child among the sibling names; if the parent has no children collection, the
			// siblings are left unset.
			if (parent.getChildren() != null) {
				parent.getChildren().add(child);
			}
			return child;
		} catch (CategoryManagerException e) {
			throw new UICategoryManagerException(e);
		}
	}

	/*
	 * Return a category with given Id; or an empty one if id is null *
	 */
	@Override
	public UICategoryNode getUICategoryNode(Long categoryId) throws NeptuneException, UICategoryManagerException {
		// With a null id, an empty node is returned and no authorization check or lookup happens.
		UICategoryNode node = new UICategoryNode();
		if (categoryId != null) {
			NeptuneAuthorizationManager.isAuthorized(new String[] { "CategoryManager_View" });
			CatCategory category = getCategory(categoryId);
			node = convertToUICategoryNode(category);
		}
		return node;
	}

	/**
	 * A null set yields an empty list, so the later grouping step always gets a list.
	 */
	private List<CatCategoryMetadata> toList(Set<CatCategoryMetadata> set) {
		List<CatCategoryMetadata> list = new ArrayList<CatCategoryMetadata>();
		try {
			list.addAll(set);
		} catch (NullPointerException e) {
		}
		logger.debug("toList(): list.size()=" + list.size() + " set.size()=" + (set == null ? 0 : set.size()));
		return list;
	}

	private Set<CatCategoryMetadata> toSet(List<CatCategoryMetadata> list) {
		// The TreeSet orders entries by CatCategoryMetadata's natural ordering, and entries that
		// compare as equal collapse into one.
		Set<CatCategoryMetadata> set = new TreeSet<CatCategoryMetadata>();
		set.addAll(list);
		logger.debug("toSet(): list.size()=" + list.size() + " set.size()=" + set.size());
		return set;
	}

	/**
	 * Builds a one-line dump of the schema fields, used only in debug logging.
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

	/* convert model to ui */
	private UICategoryNode convertToUICategoryNode(CatCategory category) throws UICategoryManagerException {

		try {
			if (category == null) {
				return null;
			}
			UICategoryNode node = new UICategoryNode();
			node.setId(category.getId());
			node.setName(category.getName());
			// The breadcrumb of ancestors is built from the parent chain of the entity, so that
			// chain must already be loaded.
			node.setHyperlinks(getHyperlinks(category));
			node.setParentId(category.getParentId());
			node.setInternalVersion(category.getInternalVersion());
			// The sibling names come from every child of the parent, so they can include this
			// category's own name.
			if (category.getParent() != null && category.getParent().getChildren() != null) {
				List<String> siblings = new ArrayList<String>();
				for (CatCategory sibling : category.getParent().getChildren())
					siblings.add(sibling.getName());
				node.setSiblings(siblings);
			}
			if (category.getAssociatedCategoryPackage() != null) {
				node.setAssociateCatPackageId(category.getAssociatedCategoryPackage());
			}

			/** populate the metadata nodes for this category **/
			List<CatFieldSchema> schema = schemaManager.getCategoryFieldSchema();
			Set<CatCategoryMetadata> metadata = category.getCatCategoryMetadata();
			if (schema != null) {
				List<UIMetadataNode> uiMetadata = new ArrayList<UIMetadataNode>();
				// Grouping the metadata by field id lets each schema field find its stored values
				// with one table lookup; a category with no metadata gives an empty table.
				Hashtable<Long, List<CatCategoryMetadata>> metadataHash = hashFields(toList(metadata));
				for (CatFieldSchema s : schema) {
					List<UIMetadataNode> uiNodes = convertToUIMetadataNode(s, metadataHash);
					uiMetadata.addAll(uiNodes);
				}
				node.setMetadata(uiMetadata);
			}
			return node;
		} catch (CategoryManagerException e) {
			throw new UICategoryManagerException(e);
		}
	}

	/* convert schema to ui */
	private UICategoryFieldSchema convertToUICategoryFieldSchema(CatFieldSchema category) {
		// Copies the entity into the UI model, turning the "T"/"F" flags into booleans and null
		// numbers into 0, then recurses into the children and defaults.
		UICategoryFieldSchema uiNode = new UICategoryFieldSchema();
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
		// A DateTimeZone field with no pattern gets "yyyy-MM-dd", so the client always has a date
		// pattern to use.
		if (DATATYPE_DATETIMEZONE.equals(category.getDataType())) {
			uiNode.setValidationRegex(dateFormat(category.getValidationRegex()));
		} else {
			uiNode.setValidationRegex(category.getValidationRegex());
		}
		uiNode.setMinLen(longOf(category.getMinLen()));
		uiNode.setMaxLen(longOf(category.getMaxLen()));
		/*
		 * Iterate and add the children
		 */
		if (category.getChildren() != null) {
			for (CatFieldSchema childCategory : category.getChildren()) {
				/* dont expect fieldschema child to call the parent! */
				if (category.getId() != childCategory.getId()) {
					uiNode.addChild(convertToUICategoryFieldSchema(childCategory));
				}
			}
		}
		// The defaults list is attached first and filled afterwards; when the entity has no
		// defaults collection, the UI defaults are left untouched.
		if (category.getCatFieldDefaults() != null) {
			List<UICategoryFieldSchemaDefault> defaults = new ArrayList<UICategoryFieldSchemaDefault>();
			uiNode.setDefaults(defaults);
			for (CatFieldDefault fd : category.getCatFieldDefaults()) {
				defaults.add(convertToUICategoryFieldSchemaDefault(fd));
			}
		}
		logger.debug("<-uiNode=" + uiNode.toString());
		return uiNode;
	}

	private UICategoryFieldSchemaDefault convertToUICategoryFieldSchemaDefault(CatFieldDefault fd) {
		UICategoryFieldSchemaDefault uiDefault = new UICategoryFieldSchemaDefault();
		uiDefault.setId(fd.getId());
		if (fd.getCatFieldSchema() != null)
			uiDefault.setFieldId(fd.getCatFieldSchema().getId());
		// Only the stored flag "T" marks the default choice.
		uiDefault.setDefault(BOOLEAN_TRUE.equals(fd.getIsDefault()));
		uiDefault.setKeyValue(fd.getKeyValue());

		uiDefault.setStringValue(fd.getStringValue());
		uiDefault.setNumberValue(fd.getNumberValue());
		// The date is formatted with the field's validation regex, used as a SimpleDateFormat
		// pattern and falling back to yyyy-MM-dd; a null date becomes an empty string. This line
		// needs getCatFieldSchema() to be non-null.
		uiDefault.setDateValue(toString(
				fd.getDateValue(), dateFormat(fd.getCatFieldSchema().getValidationRegex()) ));
		uiDefault.setImageValue(fd.getImageValue());
		return uiDefault;
	}

	/* convert schema node to ui metadata nodes
	 * if there are children to process then call again, recursively
	 */
	private List<UIMetadataNode> convertToUIMetadataNode(CatFieldSchema schemaNode,
			Hashtable<Long, List<CatCategoryMetadata>> metadata) {
		logger.debug("convertToUIMetadataNode(" + schemaNode + ", " + metadata + ")");
		List<UIMetadataNode> result = new ArrayList<UIMetadataNode>();

		try {

			// A null or disabled schema gives an empty list, so the field and any children it has
			// are missing from the UI.
			if (schemaNode != null && BOOLEAN_TRUE.equals(schemaNode.getIsEnabled())) {
				UICategoryFieldSchema uiSchema = convertToUICategoryFieldSchema(schemaNode);
				String type = schemaNode.getDataType();
				Long fieldId = schemaNode.getId();
				Hashtable<Long, List<CatCategoryMetadata>> children = new Hashtable<Long, List<CatCategoryMetadata>>();
				/* a single data field, one node per occurrence */
				if (!DATATYPE_SET.equals(type)) {
					// Null occurrence bounds count as 0, and a maxOcc of 0 means there is no upper
					// limit on occurrences.
					long minOcc = schemaNode.getMinOcc()==null ? 0 : schemaNode.getMinOcc();
					long maxOcc = schemaNode.getMaxOcc()==null ? 0 : schemaNode.getMaxOcc();
					Boolean isRequired = BOOLEAN_TRUE.equals(schemaNode.getRequiredCreate());
					/*
					 * count any metadata stored for this field
					 */
					int avail = metadata == null ? 0
							: metadata.get(fieldId) == null ? 0 : metadata.get(fieldId).size();
					List<CatCategoryMetadata> values = null;
					if (avail > 0) {
						values = new ArrayList<CatCategoryMetadata>();
						for (CatCategoryMetadata md : metadata.get(fieldId)) {
							if (md.hasValue())
								values.add(md);
						}
						Collections.sort(values);
						avail = values.size();
					}
					CatCategoryMetadata item = null;
					// The loop ends only at maxOcc or at the break below. Example: minOcc 2,
					// maxOcc 5, three stored values: i=0..2 are filled, and at i=3 the item is
					// null and i>=minOcc, so it breaks with 3 nodes. With no values and minOcc 2
					// you get two empty nodes; with minOcc 0 you get one.
					for (int i = 0; maxOcc==0 || i < maxOcc; i++) {
						item = null;
						try {
							// When values is null or i is past its end, the exception is swallowed
							// and item stays null, which marks a new empty occurrence.
							item = values.get(i);
						} catch (Exception e) {
						}
						/*
						 * past the stored values: keep adding empty nodes only
						 * for the first occurrence and up to the schema minimum
						 */
						if (item == null && i != 0 && (minOcc <= 0 || i >= minOcc)) {
							break;
						}
						/* populate value from metadata item, if adding a new one then item is null */
						UIMetadataNode node = uiMetadataNode(uiSchema);
						// Occurrence numbers are 1-based, while the loop index is 0-based.
						node.setOccNum((long) i + 1);
						if (item != null) {
							node.setId(item.getId());
							node.setOccNum((long) i+1);
							if (DATATYPE_STRING.equals(type) || DATATYPE_STRING_CHOICE.equals(type))
								node.getContent().setString(item.getStringValue());
							else if (DATATYPE_INTEGER.equals(type) || DATATYPE_INTEGER_CHOICE.equals(type)) {
								BigDecimal numberValue = item.getNumberValue();
								// longValueExact throws an ArithmeticException for a fractional
								// value or one outside the long range; the handler below logs it
								// and rethrows.
								if (numberValue != null)
									node.getContent().setNumber(item.getNumberValue().longValueExact());
							}
							else if (DATATYPE_DATETIMEZONE.equals(type))
								node.getContent().setDate(item.getDateValue());
							else if (DATATYPE_BOOLEAN.equals(type))
								node.getContent().setBoolean(item.getStringValue());
							else if (DATATYPE_DECIMAL.equals(type))
								node.getContent().setNumber(item.getNumberValue());
							else if (DATATYPE_IMAGE.equals(type))
								node.getContent().setImage(item.getImageValue());
						}
						result.add(node);
					}
				}
				/* have a child node and recall for each of them */
				else {
					// A Set field becomes one node whose content is the flat list of every node
					// produced by its child schemas.
					Long fieldOccNum = 1L;
					UIMetadataNode node = new UIMetadataNode();
					node.setSchema(uiSchema);
					ArrayList<UIMetadataNode> content = new ArrayList<UIMetadataNode>();
					// Process all children
					Set<CatFieldSchema> children2 = schemaNode.getChildren();
					if (children2 != null) {
						for (CatFieldSchema s : children2) {
							List<UIMetadataNode> list = convertToUIMetadataNode(s, metadata);
							if (list != null) {
								content.addAll(list);
							}
						}
					}
					node.setContent(new UIMetadataContent());
					for (UIMetadataNode curNode : content) {
						// Every child node gets a reference to the same list it sits in, so a node
						// can reach the other occurrences in its group.
						curNode.setParentList(content);
					}
					node.getContent().setList(content);
					result.add(node);
				}
			}
		} catch (RuntimeException e) {
			logger.error(e.getMessage());
			for(StackTraceElement ste : e.getStackTrace())
				logger.error("  "+ste.toString());
			throw(e);
		}
		logger.debug(result);
		return result;
	}

	/**
	 * Formats a date with the given pattern, or yyyy-MM-dd when the pattern is null; a null date
	 * gives an empty string.
	 */
	private String toString(Date value, String format) {
		String result = "";
		SimpleDateFormat sdf = new SimpleDateFormat();
		if (value != null) {
			if (format != null)
				sdf.applyPattern(format);
			else
				sdf.applyPattern("yyyy-MM-dd");
			result = sdf.format(value);
		}
		return result;
	}

	private Date toDate(String value, String format) throws UICategoryManagerException {
		try {
			Date result = null;
			SimpleDateFormat sdf = new SimpleDateFormat();
			if (value != null) {
				if (format != null)
					sdf.applyPattern(format);
				else
					sdf.applyPattern("yyyy-MM-dd");
				result = sdf.parse(value); 
			}
			return result;
		} catch (ParseException e) {
			throw new UICategoryManagerException(e);
		}
	}

	/**
	 * Groups the metadata into per-field lists, keeping the input order within each field; a null
	 * input list gives a null table.
	 */
	private Hashtable<Long, List<CatCategoryMetadata>> hashFields(List<CatCategoryMetadata> metadata) {
		Hashtable<Long, List<CatCategoryMetadata>> result = null;
		if (metadata != null) {
			result = new Hashtable<Long, List<CatCategoryMetadata>>();
			for (CatCategoryMetadata m : metadata) {
				Long fieldId = m.getFieldId();
				List<CatCategoryMetadata> field = result.get(fieldId);
				if (field == null) {
					field = new ArrayList<CatCategoryMetadata>();
					result.put(fieldId, field);
				}
				field.add(m);
			}
		}
		return result;
	}

	/*==================================
	 * Conversion Utilities
	 *==================================*/
	private long longOf(Long l) {
		// Null becomes 0, so missing occurrence or length bounds read as zero in the UI.
		return l == null ? 0 : l.longValue();
	}

	private boolean boolOf(Boolean b) {
		return b == null ? false : b.booleanValue();
	}

	private boolean boolOf(String s) {
		return BOOLEAN_TRUE.equals(s);
	}

	/*==================================
	 * Category utilities
	 *==================================*/

	private CatCategory getCategory(Long categoryId) throws UICategoryManagerException {
		// The category's metadata is loaded separately and replaces its own set with a sorted one
		// before conversion.
		try {
			CatCategory result = categoryManager.getCategory(categoryId);
			if (result != null)
				result.setCatCategoryMetadata(toSet(metadataManager.getCategoryMetadata(categoryId)));
			return result;
		} catch (CategoryManagerException e) {
			throw new UICategoryManagerException(e);
		}
	}

	/**
	 * Walks up the parents until one is null or has a null or 0 id, then reverses the list.
	 * Example: root(0) > A(5) > B(7) > category collects B, A and returns A, B, running from the
	 * top ancestor down to the direct parent.
	 */
	private List<UICategoryHyperlink> getHyperlinks(CatCategory category) {
		List<UICategoryHyperlink> hyperlinks = new ArrayList<UICategoryHyperlink>();
		CatCategory parent = category.getParent();
		while (parent != null && parent.getId() != null && parent.getId() != 0) {
			UICategoryHyperlink link = new UICategoryHyperlink();
			link.setId(parent.getId());
			link.setName(parent.getName());
			hyperlinks.add(link);
			parent = parent.getParent();
		}
		Collections.reverse(hyperlinks);
		return hyperlinks;
	}

	/*===============================
	 * UIMetadata utilities
	 *===============================*/

	//creates an UIMetadataNode object and sets the schema
	private UIMetadataNode uiMetadataNode(UICategoryFieldSchema uiSchema) {
		// The node always gets a fresh empty content, so callers can set a value on getContent()
		// without a null check.
		UIMetadataNode node = new UIMetadataNode();
		node.setSchema(uiSchema);
		node.setContent(new UIMetadataContent());
		return node;
	}

	private UIMetadataNode uiMetadataNode(UICategoryFieldSchema uiSchema, String stringValue) {
		UIMetadataNode node = uiMetadataNode(uiSchema);
		node.getContent().setString(stringValue);
		return node;
	}

	private void print(String indent, List<UIMetadataNode> model) {
		for (UIMetadataNode n : model) {
			logger.debug(n.toString());
		}
	}

	private Set<CatCategoryMetadata> getDefaultMetadata(CatFieldSchema schema) {
		Set<CatCategoryMetadata> metadata = new TreeSet<CatCategoryMetadata>();
		if (schema != null && BOOLEAN_TRUE.equals(schema.getIsEnabled())) {
			String type = schema.getDataType();
			if (DATATYPE_SET.equals(type)) {
				Set<CatFieldSchema> children = schema.getChildren();
				if (children != null) {
					for (CatFieldSchema child : children) {
						metadata.addAll(getDefaultMetadata(child));
					}
				}
			}
			else {
				Long minOcc = schema.getMinOcc();
				Boolean isRequired = BOOLEAN_TRUE.equals(schema.getRequiredCreate());
				CatFieldDefault defaultValue = getSchemaDefaultValue(schema);
				if (defaultValue != null) {
					for (long l = 0; (isRequired && l == 0 && minOcc == 0) || l < minOcc; l++) {
						CatCategoryMetadata value = new CatCategoryMetadata();
						value.setFieldId(schema.getId());
						value.setOccNum(l + 1);
						if (DATATYPE_STRING.equals(type))
							value.setStringValue(defaultValue.getStringValue());
						else if (DATATYPE_STRING_CHOICE.equals(type))
							value.setStringValue(defaultValue.getStringValue());
						else if (DATATYPE_INTEGER.equals(type))
							value.setNumberValue(defaultValue.getNumberValue());
						else if (DATATYPE_INTEGER_CHOICE.equals(type))
							value.setNumberValue(defaultValue.getNumberValue());
						else if (DATATYPE_DECIMAL.equals(type))
							value.setNumberValue(defaultValue.getNumberValue());
						else if (DATATYPE_DATETIMEZONE.equals(type))
							value.setDateValue(defaultValue.getDateValue());
						else if (DATATYPE_IMAGE.equals(type))
							value.setImageValue(defaultValue.getImageValue());
						metadata.add(value);
					}
				}
			}
		}
		return metadata;
	}

	private CatFieldDefault getSchemaDefaultValue(CatFieldSchema schema) {
		if (schema.getCatFieldDefaults() != null) {
			for (CatFieldDefault fieldDefault : schema.getCatFieldDefaults()) {
				if (BOOLEAN_TRUE.equals(fieldDefault.getIsDefault())) {
					return fieldDefault;
				}
			}
		}
		return null;
	}

	@Override
	public Long saveCategory(UICategoryNode categoryNode,
			boolean newCategory) throws NeptuneException, UICategoryValidationException, UICategoryManagerException {

		// Creating a category needs the create permission, and every other save needs modify.
		NeptuneAuthorizationManager.isAuthorized(new String[] { newCategory ? "CategoryManager_Create" : "CategoryManager_Modify" });
		Long id = -1L;
		CatCategory category = null;
		CatCategory parent = null;
		try {
			category = convertToCategory(categoryNode);
			// Metadata entries without a value are removed before anything is persisted.
			category = removeEmptyFields(category);

			// With a positive parent id, the loaded parent is attached and a new category is
			// checked for duplicates by path; otherwise it is checked by its bare name and placed
			// under the root.
			if( category.getParentId() != null && category.getParentId() > 0 ){
				parent = categoryManager.getCategory( category.getParentId() );
				category.setParent( parent );
				if( newCategory && categoryManager.isCategoryExists( category.getPath() ) ){
					throw new DuplicateCategoryException();
				}
			} else {
				if( newCategory && categoryManager.isCategoryExists( categoryNode.getName() ) ){
					throw new DuplicateCategoryException();
				}
				parent = categoryManager.getRootCategory();
				category.setParent( parent );
			}

			if( newCategory ){
				categoryManager.createCategory( category );
			} else {
				categoryManager.updateCategory( category );
			}

			// The id is read back from the entity after the create or update call and returned to
			// the client.
			id = category.getId();
		} catch (DuplicateCategoryException dce) {
			// The message shows the full path once a parent has been attached, and only the name
			// otherwise.
			String err = "Category already exists: '"+(parent==null ? category.getName() : category.getPath())+"'";
			logger.error(err);
			throw new UICategoryValidationException(categoryNode.getName(), err);
		} catch (ValidationFailedCategoryException vfce) {
			logger.error(vfce.toString());
			// Field-level validation failures keep their tree shape so that the client can show
			// them against individual fields.
			throw convertToUICategoryValidationException(vfce);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new UICategoryManagerException(e);
		}

		return id;
	}

	/**
	 * Converts recursively so that each nested validation failure keeps its field and message at
	 * the same depth.
	 */
	private UICategoryValidationException convertToUICategoryValidationException(ValidationFailedCategoryException vfce) {
		UICategoryValidationException result = new UICategoryValidationException(vfce.getField(), vfce.getMessage(), vfce);
		if (vfce.getChildren() != null) {
			result.setChildren(new ArrayList<UICategoryValidationException>());
			for (ValidationFailedCategoryException child : vfce.getChildren()) {
				result.getChildren().add(convertToUICategoryValidationException(child));
			}
		}
		return result;
	}
	
	/**
	 * Method to prevent save of the empty category metadata fields.
	 * @param category
	 * @return
	 */
	private CatCategory removeEmptyFields( CatCategory category ){
		Set<CatCategoryMetadata> metadataList = category.getCatCategoryMetadata();
		// The loop runs over a copy so that removing from the original set does not disturb the
		// iteration; the category's metadata set must be non-null.
		TreeSet<CatCategoryMetadata> treeSetMetadataList = new TreeSet<CatCategoryMetadata>(metadataList);
		for (CatCategoryMetadata curMetadata : treeSetMetadataList) {
			if(!curMetadata.hasValue()){
				metadataList.remove(curMetadata);
			}
		}
		return category;
	}

	private CatCategory convertToCategory(UICategoryNode categoryNode) {
		CatCategory category = new CatCategory();

		// Only a positive id is copied, so a null, zero or negative id leaves the entity id unset.
		if (categoryNode.getId() != null && categoryNode.getId() > 0) {
			category.setId(categoryNode.getId());
		}
		category.setName(categoryNode.getName());
		category.setParentId(categoryNode.getParentId());
		category.setInternalVersion(categoryNode.getInternalVersion());
		// The UI value "Not Associated" means no package, and the entity's package field is then
		// left unset.
		if(!"Not Associated".equals(categoryNode.getAssociateCatPackageId())){
			category.setAssociatedCategoryPackage(categoryNode.getAssociateCatPackageId());
		}
		category.setCatCategoryMetadata(convertToCategoryMetadata(category, categoryNode.getMetadata()));
		return category;
	}

	/**
	 * Flattens the UI node tree: Set nodes recurse into their content list, and value nodes become
	 * one entity each, or none when the value is null.
	 */
	private Set<CatCategoryMetadata> convertToCategoryMetadata(CatCategory category, List<UIMetadataNode> metadataList) {

		Set<CatCategoryMetadata> categoryMetadataSet = new TreeSet<CatCategoryMetadata>();
		if (metadataList != null) {
			for (UIMetadataNode curMetadataNode : metadataList) {
				UICategoryFieldSchema schema = curMetadataNode.getSchema();
				UIMetadataContent content = curMetadataNode.getContent();
				String type = schema.getDataType();
				// The schema must be non-null, and its id is unboxed here, so it must be set too.
				long fieldId = schema.getId();

				if (DATATYPE_SET.equals(schema.getDataType())) {
					categoryMetadataSet.addAll(convertToCategoryMetadata(category, content.getList()));
				} else {
					CatCategoryMetadata categoryMetadata = null;
					if (DATATYPE_STRING.equals(type))
						categoryMetadata = getMetadata(content.getString());
					else if (DATATYPE_STRING_CHOICE.equals(type))
						categoryMetadata = getMetadata(content.getString());
					else if (DATATYPE_INTEGER.equals(type))
						categoryMetadata = getMetadata(content.getLong());
					else if (DATATYPE_INTEGER_CHOICE.equals(type))
						categoryMetadata = getMetadata(content.getLong());
					else if (DATATYPE_DECIMAL.equals(type))
						categoryMetadata = getMetadata(content.getDouble());
					else if (DATATYPE_DATETIMEZONE.equals(type))
						categoryMetadata = getMetadata(content.getDate());
					else if (DATATYPE_IMAGE.equals(type))
						categoryMetadata = getMetadata(content.getImage());
					else if (DATATYPE_BOOLEAN.equals(type))
						categoryMetadata = getMetadata(content.getBoolean());

					if (categoryMetadata != null) {
						Long id = curMetadataNode.getId();
						Long occNum = curMetadataNode.getOccNum();
						categoryMetadata.setCatCategory(category);
						categoryMetadata.setFieldId(fieldId);
						// The id and occurrence number are copied only when present, so new values
						// keep whatever the entity sets by default.
						if (id != null) {
							categoryMetadata.setId(id);
						}
						if (occNum != null) {
							categoryMetadata.setOccNum(occNum);
						}
						categoryMetadataSet.add(categoryMetadata);
					}
				}
			}
		}
		return categoryMetadataSet;
	}

	/**
	 * A null Boolean is stored as "F", so a boolean field always produces an entity and is never
	 * dropped as empty.
	 */
	private CatCategoryMetadata getMetadata(Boolean value) {
		if (Boolean.TRUE.equals(value))
			return getMetadata(BOOLEAN_TRUE);
		else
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

	private CatCategoryMetadata getMetadata(Long value) {
		CatCategoryMetadata result = null;
		if (value != null) {
			result = new CatCategoryMetadata();
			// Whole numbers are stored exactly as BigDecimal, while Double goes through its
			// decimal string form, so 0.1 is stored as 0.1.
			result.setNumberValue(BigDecimal.valueOf(value));
		}
		return result;
	}

	private CatCategoryMetadata getMetadata(Double value) {
		CatCategoryMetadata result = null;
		if (value != null) {
			result = new CatCategoryMetadata();
			result.setNumberValue(BigDecimal.valueOf(value));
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

	/*
	 * FieldSchema utils
	 */

	private String dateFormat(String regex) {
		// Supplies the default date pattern yyyy-MM-dd when a field has no validation regex.
		return regex == null ? "yyyy-MM-dd" : regex;
	}

	private CatFieldSchema convertToCategoryFieldSchema(UICategoryFieldSchema uiFieldSchema) {
		CatFieldSchema catFieldSchema = new CatFieldSchema();
		catFieldSchema.setId(uiFieldSchema.getId());
		catFieldSchema.setName(uiFieldSchema.getName());
		catFieldSchema.setDataType(uiFieldSchema.getDataType());
		catFieldSchema.setDisplayType(uiFieldSchema.getDisplayType());
		catFieldSchema.setMaxLen(uiFieldSchema.getMaxLen());
		catFieldSchema.setMinLen(uiFieldSchema.getMinLen());
		catFieldSchema.setMaxOcc(uiFieldSchema.getMaxOcc());
		catFieldSchema.setMinOcc(uiFieldSchema.getMinOcc());

		if (DATATYPE_DATETIMEZONE.equals(uiFieldSchema.getDataType())) {
			catFieldSchema.setValidationRegex(dateFormat(uiFieldSchema.getValidationRegex()));
		} else {
			catFieldSchema.setValidationRegex(uiFieldSchema.getValidationRegex());
		}
		catFieldSchema.setIsEnabled(String.valueOf(uiFieldSchema.isEnabled()));
		catFieldSchema.setIsUnique(String.valueOf(uiFieldSchema.isUnique()));
		catFieldSchema.setRequiredCreate(String.valueOf(uiFieldSchema.isRequiredCreate()));
		catFieldSchema.setRequiredExport(String.valueOf(uiFieldSchema.isRequiredExport()));

		Set<CatFieldSchema> fieldSchemaChildren = new HashSet<CatFieldSchema>();

		for (UICategoryFieldSchema curUIFieldSchema : uiFieldSchema.getChildren()) {
			if (curUIFieldSchema == null) {
				logger.info(uiFieldSchema.getName() + " has null children!");
			}
			CatFieldSchema fieldSchema = convertToCategoryFieldSchema(curUIFieldSchema);
			fieldSchemaChildren.add(fieldSchema);
		}
		catFieldSchema.setChildren(fieldSchemaChildren);
		catFieldSchema.setParent(catFieldSchema);
		return catFieldSchema;
	}

}
