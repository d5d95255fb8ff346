/*
 * Static helpers for field trees used by the normalization rules. breakApartFieldTree splits trees
 * along an xpath so that each matching leaf path becomes its own tree. cloneFieldTreeNode
 * deep-copies a subtree and reattaches every copied field to given parent and root assets.
 * traversalFieldTreeNode logs a subtree at debug level.
 */
package com.ericsson.cms.customrules.normalization.title;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.FieldTree;
import com.sysavio.metadatamanager.model.FieldTreeNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

public class FieldTreeHelper {
	private static final Logger logger = Logger.getLogger(FieldTreeHelper.class);

	public static String LAST_NAME = "/Fields/Sources/Source/Contact/LastName";
	public static String FIRST_NAME = "/Fields/Sources/Source/Contact/FirstName";
	public static String ROLE_NAME = "/Fields/Sources/Source/Role/Name";
	public static String SOURCE = "/Fields/Sources/Source";
	public static String PRODUCER = "PRODUCER";
	public static String DIRECTOR = "DIRECTOR";
	public static String ACTOR = "ACTOR";
	public static String GUEST_STAR = "GUESTSTAR";
	

	/**
	 * Each input tree can produce several outputs: every branch the helper returns is placed under
	 * a fresh root that has the original root's name.
	 */
	public static List<FieldTree> breakApartFieldTree(List<FieldTree> fieldTree, String xpath)
	{
		List<String> xpathTokens = Arrays.asList(xpath.split("/"));
		// Drops the empty piece before the leading slash, e.g. "/Fields/Categories/Category"
		// becomes [Fields, Categories, Category]. Matching then starts at position 1 against the
		// root's children, since the root stands for token 0.
		xpathTokens = xpathTokens.subList(1, xpathTokens.size());
		List<FieldTree> trees = new ArrayList<FieldTree>();
		for(FieldTree tree : fieldTree)
		{
			List<FieldTreeNode> newTreeNodes = breakApartFieldTreeHelper(tree.getRootElement().getChildren(), xpathTokens, 1);
			for(FieldTreeNode node : newTreeNodes)
			{
				FieldTree yeffedTree = new FieldTree();
				FieldTreeNode root = new FieldTreeNode();
				root.setName(tree.getRootElement().getName());
				root.addChild(node);
				yeffedTree.setRootElement(root);
				trees.add(yeffedTree);
			}
		}
		return trees;
	}

	/**
	 * Keeps only nodes named by the token at pos; attributes are compared without their "@". If
	 * tokens remain, each matching branch below is wrapped in its own shallow copy of this node.
	 * At the last token the node is returned whole with its subtree. E.g. Categories with two
	 * Category children yields two Categories copies, one child each.
	 */
	private static List<FieldTreeNode> breakApartFieldTreeHelper(List<FieldTreeNode> nodes, List<String> xpathTokens, int pos)
	{
		List<FieldTreeNode> result = new ArrayList<FieldTreeNode>();
		for(FieldTreeNode node : nodes)
		{
			String xpathToken = xpathTokens.get(pos);
			if(node.isAttribute() && xpathToken.startsWith("@"))
			{
				xpathToken = xpathToken.substring(1);
			}
			if(node.getName().equals(xpathToken) && xpathTokens.size() > pos+1)
			{
				List<FieldTreeNode> childNodes = breakApartFieldTreeHelper(node.getChildren(), xpathTokens, pos+1);
				for(FieldTreeNode childNode : childNodes)
				{
					FieldTreeNode brokenParent = new FieldTreeNode();
					brokenParent.setAttribute(node.isAttribute());
					brokenParent.setCurrentIndex(node.getCurrentIndex());
					brokenParent.setField(node.getField());
					brokenParent.setName(node.getName());
					List<FieldTreeNode> newChildList = new ArrayList<FieldTreeNode>();
					newChildList.add(childNode);
					
					brokenParent.setChildren(newChildList);
					result.add(brokenParent);
				}
			}else if(node.getName().equals(xpathToken)){
				result.add(node);
			}
		}
		return result;
	}

	/**
	 * Deep copy that keeps null children as null rather than an empty list. Each field is copied
	 * with its own indices and attached to the given assets.
	 */
	public static FieldTreeNode cloneFieldTreeNode(FieldTreeNode srcNode, Asset parentAsset, Asset rootAsset)
	{
		if(null == srcNode)
		{
			return (null);
		}
		
		FieldTreeNode newNode = new FieldTreeNode();
		newNode.setAttribute(srcNode.isAttribute());
		newNode.setName(srcNode.getName());
		newNode.setCurrentIndex(srcNode.getCurrentIndex());
		
		Field srcField = srcNode.getField();
		if(null == srcField)
		{
			newNode.setField(null);
		}
		else 
		{
			List<Integer> indices = srcField.getIndices();
			newNode.setField(cloneField(srcField, indices, parentAsset, rootAsset));
		}
		
		List<FieldTreeNode> srcChildList = srcNode.getChildren();
		if (null == srcChildList)
		{
			newNode.setChildren(null);
		}
		else
		{
			List<FieldTreeNode> newChildList = new ArrayList<FieldTreeNode>();
			for(FieldTreeNode srcChildNode : srcChildList)
			{
				FieldTreeNode newChildNode = cloneFieldTreeNode(srcChildNode, parentAsset, rootAsset);
	
				newChildList.add(newChildNode);
			}
			newNode.setChildren(newChildList);
		}
		
		return (newNode);
	}
	
	public static Field cloneField(Field srcField, List<Integer> indices, Asset parentAsset, Asset rootAsset)
	{
		if(null == srcField)
		{
			return (null);
		}
	
		// The copy constructor's indices, parent asset and root are overwritten so the field
		// points at the destination assets.
		Field newField = new Field(srcField);
		newField.setIndices(indices);
		newField.setParentAsset(parentAsset);
		newField.setRoot(rootAsset);
		
		return (newField);
	}
	
	
	/**
	 * Pre-order walk that logs each node's name, index and field, for debugging tree contents.
	 */
	protected static void traversalFieldTreeNode(FieldTreeNode ftNode)
	{
		if(null == ftNode)
		{
			return;
		}
		
		logger.debug("FieldTreeNode: [" + ftNode.getName() + "] [" + ftNode.getCurrentIndex() + "]");
		Field field = ftNode.getField();
		if(null == field)
		{
			logger.debug("Field is NULL");
		}
		else 
		{
			logger.debug("Field: [" + field.getTtvXPath() + "] = [" + field.getValue() + "] = [" + field.getIndices() + "]");
		}
		
		List<FieldTreeNode> childList = ftNode.getChildren();
		if(null != childList && childList.size() > 0)
		{
			logger.debug("Child list size: " + childList.size());
			for(FieldTreeNode childNode : childList)
			{
				traversalFieldTreeNode(childNode);
			}
		}
		else
		{
			logger.debug("Child list is empty");
		}
	}
}
