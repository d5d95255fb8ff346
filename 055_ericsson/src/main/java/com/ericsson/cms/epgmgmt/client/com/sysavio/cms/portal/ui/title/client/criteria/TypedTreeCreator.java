/*
 * Builds GWT TreeItem lists of the fields that may be chosen for a given criteria slot, mode and
 * data type. getTreeItems checks the EPGManager_View permission, then walks the EPG field
 * definitions recursively with a visitor. Each definition is wrapped in a tree object, and a node
 * is kept only if it passes that object's capability and data type checks.
 * cloneMatchedItemRootAssetType copies an existing subtree and rewraps each node so it records the
 * root field. validDataType is the shared rule for matching a field's type to the wanted one.
 */
package com.ericsson.cms.epgmgmt.client.com.tandbergtv.cms.portal.ui.title.client.criteria;

import com.ericsson.cms.epgmgmt.client.com.tandbergtv.cms.portal.ui.title.client.criteria.FieldTree.AssetFieldTreeObject;
import com.ericsson.cms.epgmgmt.client.com.tandbergtv.cms.portal.ui.title.client.criteria.FieldTree.EPGTreeObject;
import com.ericsson.cms.epgmgmt.client.com.tandbergtv.cms.portal.ui.title.client.criteria.FieldTree.IFieldTreeObject;
import com.ericsson.cms.epgmgmt.client.com.tandbergtv.cms.portal.ui.title.client.criteria.FieldTree.MatchedItemTreeObj;
import com.ericsson.cms.epgmgmt.client.com.tandbergtv.cms.portal.ui.title.client.model.datatype.UIFieldDataType;
import com.ericsson.cms.epgmgmt.client.com.tandbergtv.cms.portal.ui.title.client.model.specification.IUIFieldDefinitionVisitor;
import com.ericsson.cms.epgmgmt.client.com.tandbergtv.cms.portal.ui.title.client.model.specification.UIBooleanFieldDefinition;
import com.ericsson.cms.epgmgmt.client.com.tandbergtv.cms.portal.ui.title.client.model.specification.UIComplexFieldDefinition;
import com.ericsson.cms.epgmgmt.client.com.tandbergtv.cms.portal.ui.title.client.model.specification.UIDateFieldDefinition;
import com.ericsson.cms.epgmgmt.client.com.tandbergtv.cms.portal.ui.title.client.model.specification.UIFieldDefinition;
import com.ericsson.cms.epgmgmt.client.com.tandbergtv.cms.portal.ui.title.client.model.specification.UIFloatFieldDefinition;
import com.ericsson.cms.epgmgmt.client.com.tandbergtv.cms.portal.ui.title.client.model.specification.UIIntegerFieldDefinition;
import com.ericsson.cms.epgmgmt.client.com.tandbergtv.cms.portal.ui.title.client.model.specification.UISimpleFieldDefinition;
import com.ericsson.cms.epgmgmt.client.com.tandbergtv.cms.portal.ui.title.client.model.specification.UIStringFieldDefinition;
import com.ericsson.cms.epgmgmt.client.com.tandbergtv.cms.portal.ui.title.client.model.specification.UITimeFieldDefinition;
import com.google.gwt.user.client.ui.TreeItem;
import com.sysavio.neptune.widgettoolkit.client.application.ClientAuthorizationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TypedTreeCreator {

	/**
	 * Children are built before their parent, so whether the parent is kept can depend on how many
	 * children survived; isEpgData picks EPG or asset wrappers.
	 */
	private static List<TreeItem> traverseFields(List<UIFieldDefinition> fields, final CriteriaType critType, final UiCriteriaMode critMode, final UIFieldDataType dataType, final boolean includeString, final boolean isEpgData) {
		final List<TreeItem> items = new ArrayList<TreeItem> ();
		for (UIFieldDefinition fieldDefn : fields) {
			fieldDefn.accept(new IUIFieldDefinitionVisitor() {
				public void visit(UIComplexFieldDefinition fieldDef) {
					List<TreeItem> children = traverseFields(fieldDef.getChildren(), critType, critMode, dataType, includeString, isEpgData);
					if (!fieldDef.isArtificial()) {
						IFieldTreeObject usrObj;
						if (isEpgData) {
							usrObj = new EPGTreeObject(fieldDef);
						} else {
							usrObj = new AssetFieldTreeObject(fieldDef);
						}
						// For asset data, a group with exactly one surviving child is replaced by
						// that child, except the /Fields/CustomFields group; EPG groups are never
						// collapsed.
						if (children.size() == 1 && !fieldDef.getXPath().equals("/Fields/CustomFields") && !isEpgData) {
							items.add(children.get(0));
						} else if (children.size() > 0 || usrObj.supportsCriteriaType(critType, critMode)) {
							TreeItem item = new TreeItem(usrObj.getSimpleDisplayName());
							item.setUserObject(usrObj);
							for (TreeItem cItem: children) {
								item.addItem(cItem);
							}
							items.add(item);
						}
					} else if (children.size() > 0) {
						for (TreeItem item : children) {
							items.add(item);
						}
					}
				}

				public void visit(UIBooleanFieldDefinition fieldDefinition) {
					visitSimpleDefinition(fieldDefinition);
				}

				public void visit(UIIntegerFieldDefinition fieldDefinition) {
					visitSimpleDefinition(fieldDefinition);
				}

				public void visit(UIFloatFieldDefinition fieldDefinition) {
					visitSimpleDefinition(fieldDefinition);
				}

				public void visit(UIDateFieldDefinition fieldDefinition) {
					visitSimpleDefinition(fieldDefinition);
				}

				public void visit(UITimeFieldDefinition fieldDefinition) {
					visitSimpleDefinition(fieldDefinition);
				}

				public void visit(UIStringFieldDefinition fieldDefinition) {
					visitSimpleDefinition(fieldDefinition);
				}

				private void visitSimpleDefinition(UISimpleFieldDefinition fieldDef) {
					IFieldTreeObject usrObj;
					if (isEpgData) {
						usrObj = new EPGTreeObject(fieldDef);
					} else {
						usrObj = new AssetFieldTreeObject(fieldDef);
					}
					// A leaf is kept only if it supports the slot and its type matches: wanting
					// integer without includeString keeps integer fields only, while includeString
					// also keeps string fields.
					if (usrObj.supportsCriteriaType(critType, critMode) && validDataType(dataType, usrObj.getDataType(), includeString)) {
						TreeItem item = new TreeItem(usrObj.getSimpleDisplayName());
						item.setUserObject(usrObj);
						items.add(item);
					}
				}
			});
		}
		return items;
	}

	public static List<TreeItem> getTreeItems(CriteriaType critType, UiCriteriaMode critMode, UIFieldDataType dataType, boolean includeString) {
		List<TreeItem> items = new ArrayList<TreeItem> ();
		// Without the permission the result is an empty list, not null.
		if (ClientAuthorizationManager.isAuthorized(new String[]{"EPGManager_View"})) {
			items.addAll(getEPGTreeItem(critType, critMode, TreeCreator.getEpgData(), dataType, includeString));
		}
		return items;
	}

	private static List<TreeItem> getEPGTreeItem(CriteriaType critType, UiCriteriaMode critMode, UIFieldDefinition def, UIFieldDataType dataType, boolean includeString) {
		return traverseFields(Arrays.asList(def), critType, critMode, dataType, includeString, true);
	}

	/**
	 * The new root uses the full display name and wraps the original object as both field and
	 * root. It is returned when it has no data type but kept a child, or when its own type
	 * matches; otherwise the result is null.
	 */
	public static TreeItem cloneMatchedItemRootAssetType (TreeItem item, UIFieldDataType dataType, boolean includeString) {
		IFieldTreeObject fieldObj = (IFieldTreeObject)item.getUserObject();
		TreeItem newOne = new TreeItem(fieldObj.getFullDisplayName());
		newOne.setUserObject(new MatchedItemTreeObj(fieldObj, fieldObj));
		cloneMatchedItemRootAssetType(newOne, item, fieldObj, fieldObj.getAssetType(), dataType);
		if((fieldObj.getDataType() == null && newOne.getChildCount() > 0) || validDataType(dataType, fieldObj.getDataType(), includeString)) return newOne;
		else return null;
	}
	private static void cloneMatchedItemRootAssetType(TreeItem newOne, TreeItem oldOne, IFieldTreeObject root, String rootAssetType, UIFieldDataType dataType) {
		for(int i = 0; i < oldOne.getChildCount(); i ++) {
			TreeItem oldChild = oldOne.getChild(i);
			// Only children with the root's asset type are copied; any other child is skipped
			// together with its whole subtree.
			if(((IFieldTreeObject)oldChild.getUserObject()).getAssetType().equals(rootAssetType)) {
				IFieldTreeObject usrObj = ((IFieldTreeObject)oldChild.getUserObject());
				TreeItem newChild = new TreeItem();
				newChild.setText(oldChild.getText());
				newChild.setTitle(oldChild.getTitle());
				newChild.setUserObject(new MatchedItemTreeObj(usrObj, root));
				if(oldChild.getChildCount() > 0) cloneMatchedItemRootAssetType(newChild, oldChild, root, rootAssetType, dataType);
				// A copy is attached if it is an asset field whose type matches, with strings
				// always allowed here, or if it kept any children; && binds tighter than ||, so
				// the child-count test stands alone.
				if((usrObj instanceof AssetFieldTreeObject) && usrObj.getDataType() != null && validDataType(dataType, usrObj.getDataType(), true) || newChild.getChildCount() > 0) {
					newOne.addItem(newChild);
				}
			}
		}
	}
	
	/**
	 * A null field type gives false, and includeString admits any string field first. Otherwise
	 * the type names must be equal and be one of six known names. For example, base float with
	 * field integer gives false, and an unknown base name gives false.
	 */
	public static boolean validDataType(UIFieldDataType baseDataType, UIFieldDataType fieldDataType, boolean includeString) {
		if(fieldDataType == null) return false;
		if(includeString) {
			if(fieldDataType.getName().equals("string")) return true;
		}
		if(baseDataType.getName().equals("string")) return (fieldDataType.getName().equals("string"));
		if(baseDataType.getName().equals("integer")) return (fieldDataType.getName().equals("integer"));
		if(baseDataType.getName().equals("float")) return (fieldDataType.getName().equals("float"));
		if(baseDataType.getName().equals("boolean")) return (fieldDataType.getName().equals("boolean"));
		if(baseDataType.getName().equals("date")) return (fieldDataType.getName().equals("date"));
		if(baseDataType.getName().equals("time")) return (fieldDataType.getName().equals("time"));
		return false;		
	}

}
