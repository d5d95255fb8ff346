/*
 * Turns a static field-definition tree, set through setEpgData, into GWT TreeItem hierarchies for
 * a field picker, and looks up fields by id. traverseFields walks the definitions with a visitor.
 * A complex definition becomes a parent item, unless it is artificial, in which case its children
 * are lifted into the enclosing level. A simple definition becomes a leaf item when it passes the
 * type filter and the data-type check. The public builders return an empty list unless AuthManager
 * grants "EPGManager_View". The find methods search depth-first by field id and throw
 * UndefinedFieldException on a miss, and the clone helpers copy item trees while sharing their
 * user objects.
 */
package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria;

import com.ericsson.cms.epgmgmt.client.auth.AuthManager;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.EPGTreeObject;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.IFieldTreeObject;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.datatype.UIFieldDataType;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.search.UIFieldType;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.specification.IUIFieldDefinitionVisitor;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.specification.UIBooleanFieldDefinition;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.specification.UIComplexFieldDefinition;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.specification.UIDateFieldDefinition;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.specification.UIFieldDefinition;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.specification.UIFloatFieldDefinition;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.specification.UIIntegerFieldDefinition;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.specification.UISimpleFieldDefinition;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.specification.UIStringFieldDefinition;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.specification.UITimeFieldDefinition;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.specification.option.UIValueOption;
import com.ericsson.cms.epgmgmt.client.utils.BooleanUtils;
import com.ericsson.cms.epgmgmt.client.utils.CollectionUtils;
import com.google.gwt.user.client.ui.TreeItem;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TreeCreator {

	/**
	 * Shared static state, null until setEpgData is called; while it is null, every tree builder
	 * returns an empty list.
	 */
	private static UIFieldDefinition epgData;

	public static UIFieldDefinition getEpgData() {
		return epgData;
	}

	public static void setEpgData(UIFieldDefinition data) {
		epgData = data;
	}
		
	/**
	 * A null tableName accepts every definition, and a definition with a null table name always
	 * passes. A null dataType accepts any data type. type selects leaves: 1 keeps predicate
	 * fields, 2 keeps criteria fields, and 3 keeps all. A null fields list gives an empty list.
	 */
	private static List<TreeItem> traverseFields(List<UIFieldDefinition> fields, final String tableName, final UIFieldDataType dataType, final int type) {
		final List<TreeItem> items = new ArrayList<TreeItem>();
		if (fields == null) {
			return items;
		}

		for (UIFieldDefinition fieldDefn : fields) {
			// The table filter is applied at every level, so a complex definition from another
			// table is skipped together with its whole subtree.
			if ((tableName == null) || (fieldDefn.getTableName() == null) || (tableName.equals(fieldDefn.getTableName()))) {
				fieldDefn.accept(new IUIFieldDefinitionVisitor() {
					@Override
					public void visit(UIComplexFieldDefinition fieldDef) {
						// Children are built first so that an artificial node can splice them into
						// its own level.
						List<TreeItem> children = traverseFields(fieldDef.getChildren(), tableName, dataType, type);
						// Example: an artificial group with surviving fields A and B adds A and B
						// directly to items. A non-artificial group adds one item with A and B
						// beneath it, and adds it even when no child survived the filters.
						if(!fieldDef.isArtificial()) {
							IFieldTreeObject usrObj = new EPGTreeObject(fieldDef);
							TreeItem item = new TreeItem(new LabelWidget(usrObj.getSimpleDisplayName()));
							item.setUserObject(usrObj);				
							for (TreeItem cItem : children) {
								item.addItem(cItem);
							}
							items.add(item);
						} else if(children.size()>0) {
							for(TreeItem item : children) {
								items.add(item);
							}
						}
						
					}
					@Override
					public void visit(UIBooleanFieldDefinition fieldDefinition) {
						visitSimpleDefinition(fieldDefinition);
					}
					@Override
					public void visit(UIIntegerFieldDefinition fieldDefinition) {
						visitSimpleDefinition(fieldDefinition);
					}
					@Override
					public void visit(UIFloatFieldDefinition fieldDefinition) {
						visitSimpleDefinition(fieldDefinition);
					}
					@Override
					public void visit(UIDateFieldDefinition fieldDefinition) {
						visitSimpleDefinition(fieldDefinition);
					}
					@Override
					public void visit(UITimeFieldDefinition fieldDefinition) {
						visitSimpleDefinition(fieldDefinition);
					}
					@Override
					public void visit(UIStringFieldDefinition fieldDefinition) {
						visitSimpleDefinition(fieldDefinition);
					}
					
					private void visitSimpleDefinition(
							UISimpleFieldDefinition fieldDef) {
						IFieldTreeObject usrObj = null;

						// type 3 takes every field, 1 only predicate fields, 2 only criteria fields
						if (type == 3 || (type == 1 && isPredicateAllowedInEPGTree(fieldDef)) || (type == 2 && isCriteriaAllowedInEPGTree(fieldDef))) {
							usrObj = new EPGTreeObject(fieldDef); 
						}
						// includeString is true, so string fields pass whatever dataType was
						// requested.
						if (usrObj !=  null && TreeCreator.validDataType(dataType, usrObj.getDataType(), true)) {
							TreeItem item = new TreeItem(new LabelWidget(usrObj.getSimpleDisplayName()));
							item.setUserObject(usrObj);				
							items.add(item);
						}
					}
					
					// True when the suggested values contain an option named isAllowAsPredicate,
					// compared case-insensitively, whose value BooleanUtils.isTrue accepts.
					private boolean isPredicateAllowedInEPGTree(UISimpleFieldDefinition fieldDef) {
						boolean result = false;
						List<UIValueOption> epgAttribs = fieldDef.getSuggestedValues();
						if (CollectionUtils.isNotEmpty(epgAttribs)) {
							for (UIValueOption epgAttrib : epgAttribs) {
								if (epgAttrib.getName().equalsIgnoreCase("isAllowAsPredicate") && BooleanUtils.isTrue(epgAttrib.getValue())) {
									result = true;
									break;
								}
							}
						}
						return result; 
					}
					
					
					// Same test for isAllowAsCriteria, with the value compared to "true" ignoring
					// case.
					private boolean isCriteriaAllowedInEPGTree(UISimpleFieldDefinition fieldDef){ 
						boolean result = false;
						List<UIValueOption> epgAttribs = fieldDef.getSuggestedValues();
						if (epgAttribs != null && epgAttribs.size()>0) {
							for (UIValueOption epgAttrib : epgAttribs) {
								if (epgAttrib.getName().equalsIgnoreCase("isAllowAsCriteria") && epgAttrib.getValue().equalsIgnoreCase("true")) {
									result = true;
									break;
								}
							}						
						}
						return result; 
					}
				});
			}
		}

		return items;
	}
	
	/**
	 * Defaults to type 2, so only fields allowed as criteria appear.
	 */
	public static List<TreeItem> getTreeItems() {
		List<TreeItem> items = new ArrayList<TreeItem>();
		if(AuthManager.isAuthorized("EPGManager_View")){			
			items.addAll(getEPGTreeItem(getEpgData(), null, null, 2));
		}				
		return items;
	}
	
	public static List<TreeItem> getTreeItems(int type) {
		List<TreeItem> items = new ArrayList<TreeItem>();
		if (AuthManager.isAuthorized("EPGManager_View")) {
			items.addAll(getEPGTreeItem(getEpgData(), null, null, type));
		}
		return items;
	}
	
	public static List<TreeItem> getTreeItems(String tableName, UIFieldDataType dataType, int type) {
		List<TreeItem> items = new ArrayList<TreeItem>();

		if(AuthManager.isAuthorized("EPGManager_View")){
			items.addAll(getEPGTreeItem(getEpgData(), tableName, dataType, type));
		}
		
		return items;
	}
	
	/**
	 * Wraps the single root definition in a list for traverseFields; a null root yields an empty
	 * list.
	 */
	private static List<TreeItem> getEPGTreeItem(UIFieldDefinition def, String tableName, UIFieldDataType dataType, int type) {
		if(def != null) {
			return traverseFields(Arrays.asList(def), tableName, dataType, type);
		} 
		return new ArrayList<TreeItem>(0);
	}
	
	/**
	 * EPG is the only supported field type; any other type throws.
	 */
	public static TreeItem findItem(UIFieldType fieldType, String xpath) throws UndefinedFieldException {

		switch(fieldType) {
		case EPG: return findEpgFieldTreeItem(xpath);
		default: throw new UndefinedFieldException("Unsupported fieldType " + fieldType);
		}
	}

	/**
	 * Depth-first search that returns the first match in child order. Only non-complex definitions
	 * are compared by getFieldId, so a complex node never matches itself. Returns null when
	 * nothing matches.
	 */
	private static IFieldTreeObject findEpgObjHelper(String field, UIFieldDefinition def) throws UndefinedFieldException {
		if (def instanceof UIComplexFieldDefinition) {
			UIComplexFieldDefinition cdef = (UIComplexFieldDefinition) def;
			for(UIFieldDefinition child : cdef.getChildren()) {
				IFieldTreeObject childObj = findEpgObjHelper(field, child);
				if (childObj != null) {
					return childObj;
				}
			}
		} else {
			if(def.getFieldId().equals(field))
				return new EPGTreeObject(def);
		}
		return null;
	}

	private static TreeItem findEpgFieldTreeItem(String xpath) throws UndefinedFieldException {
		IFieldTreeObject treeObj = findEpgObjHelper(xpath, getEpgData());
		if (treeObj == null) {
			throw new UndefinedFieldException("Couldn't locate EPG field " + xpath);
		} else {
			return convertToTreeItem(treeObj);
		}
	}

	public static IFieldTreeObject findObject(UIFieldType fieldType, String sectionType, String xpath) throws UndefinedFieldException {

		switch(fieldType) {
		case EPG:
			IFieldTreeObject licObj = findEpgObjHelper(xpath, getEpgData());
			if (licObj == null) {
				throw new UndefinedFieldException("Couldn't locate EPG field " + xpath);
			} else {
				return licObj;
			}
		default: throw new UndefinedFieldException("Unsupported fieldType " + fieldType);
		}
	}
	
	/**
	 * Rebuilds the item with type 2 and no table or data-type filter. It therefore returns null
	 * for a field that is not allowed as criteria, or for a treeObject that is not an
	 * EPGTreeObject. An artificial complex definition yields its first lifted child.
	 */
	public static TreeItem convertToTreeItem(IFieldTreeObject treeObj) {
		if (treeObj instanceof EPGTreeObject) {
			UIFieldDefinition def = ((EPGTreeObject)treeObj).getFieldDefinition();
			List<TreeItem> result = traverseFields(Arrays.asList(def), null, null, 2);
			return (!result.isEmpty()) ? result.get(0) : null;
		}
		return null;
	}

	/**
	 * Copies the item structure while passing each user object reference through. The top item
	 * gets a LabelWidget, and the descendants are plain items with their text and title copied.
	 */
	public static TreeItem clone(TreeItem item) {
		TreeItem newOne = new TreeItem(new LabelWidget(item.getText()));
		newOne.setUserObject(item.getUserObject());	
		clone(newOne, item);
		return newOne;
	}

	private static void clone(TreeItem newOne, TreeItem oldOne) {
		for (int i=0;i<oldOne.getChildCount();i++) {
			TreeItem oldChild = oldOne.getChild(i);
			TreeItem newChild = new TreeItem();
			newChild.setText(oldChild.getText());
			newChild.setTitle(oldChild.getTitle());
			newChild.setUserObject(oldChild.getUserObject());
			newOne.addItem(newChild);
			if (oldChild.getChildCount()>0) {
				clone(newChild, oldChild);
			}
		}
	}
		
	/**
	 * Check if one data type matches another
	 * @param baseDataType
	 * @param fieldDataType
	 * @param includeString true if string values are always allowed
	 * @return true if the field data type is accepted for the base data type
	 */
	public static boolean validDataType(UIFieldDataType baseDataType, UIFieldDataType fieldDataType, boolean includeString) {
		// Valid by default if baseDataType is null
		if (baseDataType ==null) {
			return true;
		}
		if (fieldDataType == null) {
			return false;
		}
		// Example: with base integer, a string field passes when includeString is set, while a
		// float field fails because only the names are compared.
		if (includeString && fieldDataType.getName().equals("string")) {
			return true;
		}
		return baseDataType.getName().equals(fieldDataType.getName());
	}

	/**
	 * Like clone, but it keeps only descendants whose asset type equals the top item's. A
	 * non-matching child is dropped along with its whole subtree.
	 */
	public static TreeItem cloneRootAssetType(TreeItem item) {
		TreeItem newOne = new TreeItem(new LabelWidget(item.getText()));
		newOne.setUserObject(item.getUserObject());	
		cloneRootAssetType(newOne, item, ((IFieldTreeObject)item.getUserObject()).getAssetType());
		return newOne;
	}
	
	private static void cloneRootAssetType(TreeItem newOne, TreeItem oldOne, String rootAssetType) {
		for (int i=0;i<oldOne.getChildCount();i++) {
			TreeItem oldChild = oldOne.getChild(i);
			if (((IFieldTreeObject)oldChild.getUserObject()).getAssetType().equals(rootAssetType)) {
				TreeItem newChild = new TreeItem();
				newChild.setText(oldChild.getText());
				newChild.setTitle(oldChild.getTitle());
				newChild.setUserObject(oldChild.getUserObject());
				newOne.addItem(newChild);
				if (oldChild.getChildCount()>0) {
					cloneRootAssetType(newChild, oldChild, rootAssetType);
				}
			}
		}
	}

}
