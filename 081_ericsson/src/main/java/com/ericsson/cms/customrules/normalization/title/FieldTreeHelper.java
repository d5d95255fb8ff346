package com.ericsson.cms.customrules.normalization.title;

import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.FieldTree;
import com.sysavio.metadatamanager.model.FieldTreeNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Static helpers that split, clone and debug-print FieldTree structures.
 */
public class FieldTreeHelper {

    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(FieldTreeHelper.class));
    
    public static String LAST_NAME = "/Fields/Sources/Source/Contact/LastName";
    public static String FIRST_NAME = "/Fields/Sources/Source/Contact/FirstName";
    public static String ROLE_NAME = "/Fields/Sources/Source/Role/Name";
    public static String SOURCE = "/Fields/Sources/Source";
    
    public static String PRODUCER = "PRODUCER";
    public static String DIRECTOR = "DIRECTOR";
    public static String ACTOR = "ACTOR";
    public static String GUEST_STAR = "GUESTSTAR";
    

    /**
     * FieldTrees are created when fields are parsed in at a top most level, which means we may not get individual nodes.
     * When we select an individual field, for locating a particular field such as Actor, the resultset will include the full FieldTree.
     * To get around that, iterate over the resultset and duplicate the FieldTree objects into new elements which encompass
     * only the target field.
     */
    public static List<FieldTree> breakApartFieldTree(List<FieldTree> fieldTree, String xpath){
        // /Fields/Sources/Source/XXX
        List<String> xpathTokens = Arrays.asList(xpath.split("/"));
        // Dropping the empty token before the leading "/" leaves "Fields" at index 0; matching
        // starts at index 1 because the root element stands for "Fields".
        xpathTokens = xpathTokens.subList(1, xpathTokens.size());
        
        // now get the new tree nodes which have same parent and ancestors but only one (the target field) in the child list
        List<FieldTree> trees = new ArrayList<>();
        for (FieldTree tree : fieldTree) {
        	// need to break up the tree, [here there should only be one rootElement] iterate over the children list
        	// we want to find those child which match to the token list from xpath
            List<FieldTreeNode> newTreeNodes = breakApartFieldTreeHelper(tree.getRootElement().getChildren(), xpathTokens, 1);
            for (FieldTreeNode node : newTreeNodes) {
            	// Each matched branch gets a new root carrying only the original root's name; the
            	// root's field and index are not copied.
            	FieldTree yeffedTree = new FieldTree();
                FieldTreeNode root = new FieldTreeNode();
                root.setName(tree.getRootElement().getName());
                root.addChild(node);
                yeffedTree.setRootElement(root);                 // attach parents
                trees.add(yeffedTree);
            }
        }
        return trees;
    }
    
    // a helper to iterate over the node list and find target field, and then add the parents and ancestors of the target field
    // if "Sources/Source/Contact/LastName" put in, then once "LastName" found, the parents constructed from "Sources"->"Source"->"Contact"->"LastName"
    // as the source tree may have multiple source with same contact info, so multiple tree may exist in return arrary
    private static List<FieldTreeNode> breakApartFieldTreeHelper(List<FieldTreeNode> nodes, List<String> xpathTokens, int pos){
        List<FieldTreeNode> result = new ArrayList<>();
        for (FieldTreeNode node : nodes) {
            // pos must stay below the token count; the recursion only goes deeper while a further
            // token exists.
            String xpathToken = xpathTokens.get(pos);
            
            // if the node is an attr, and the name has a @ prepending it then just get the name
            if (node.isAttribute() && xpathToken.startsWith("@")) {
                // The "@" is removed only when the node is an attribute, so an element never
                // matches an "@"-prefixed token.
                xpathToken = xpathToken.substring(1);
            }
            // so we found the parent of target field, we get "Sources",    
            if (node.getName().equals(xpathToken) && xpathTokens.size() > pos + 1) { 
            	// create a parent child relationship and dc down the token list to find "Contact"/"LastName"
                List<FieldTreeNode> childNodes = breakApartFieldTreeHelper(node.getChildren(), xpathTokens, pos + 1);
                // the child node found, now we add "Sources" in front of it
                for (FieldTreeNode childNode : childNodes){
                    // Parents are rebuilt as new nodes with a single child so the source tree is
                    // left unchanged; the matched leaf node itself is reused, not copied.
                    FieldTreeNode brokenParent = new FieldTreeNode();
                    brokenParent.setAttribute(node.isAttribute());
                    brokenParent.setCurrentIndex(node.getCurrentIndex());
                    brokenParent.setField(node.getField());
                    brokenParent.setName(node.getName());
                 // if "Sources/Source/Contact/LastName" put in, then once "LastName" found, the parents constructed from "Sources"->"Source"->"Contact"->"LastName"
                    List<FieldTreeNode> newChildList = new ArrayList<FieldTreeNode>();
                    newChildList.add(childNode);
                    brokenParent.setChildren(newChildList);
                    result.add(brokenParent);
                }
            } else if (node.getName().equals(xpathToken)) {
                result.add(node);
            }
        }
        return result;
    }
    
    /**
     * Deep copy that re-homes every field to the given parent and root assets, preserving null
     * fields and null child lists as null.
     */
    public static FieldTreeNode cloneFieldTreeNode(FieldTreeNode srcNode, Asset parentAsset, Asset rootAsset) {
        if (null == srcNode) {
            return null;
        }
        
        FieldTreeNode newNode = new FieldTreeNode();
        newNode.setAttribute(srcNode.isAttribute());
        newNode.setName(srcNode.getName());
        newNode.setCurrentIndex(srcNode.getCurrentIndex());
        
        
        Field srcField = srcNode.getField();
        if (null == srcField) {
            newNode.setField(null);
        } else {
            List<Integer> indices = srcField.getIndices();
            // The indices come from the source field and are reapplied after the copy.
            newNode.setField(cloneField(srcField, indices, parentAsset, rootAsset));
        }
        
        List<FieldTreeNode> srcChildList = srcNode.getChildren();
        if (null == srcChildList) {
            newNode.setChildren(null);
        } else {
            List<FieldTreeNode> newChildList =  new ArrayList<FieldTreeNode>();
            for (FieldTreeNode srcChildNode : srcChildList) {
                FieldTreeNode newChildNode = cloneFieldTreeNode(srcChildNode, parentAsset, rootAsset);
                newChildList.add(newChildNode);
            }
            newNode.setChildren(newChildList);
        }   
        
        return newNode;
    }
    
    public static Field cloneField(Field srcField, List<Integer> indices, Asset parentAsset, Asset rootAsset) {
        if (null == srcField) {
            return null;
        }
        
        Field newField = new Field(srcField);
        newField.setIndices(indices);
        newField.setParentAsset(parentAsset);
        newField.setRoot(rootAsset);
        
        return newField;
    }
    
    /**
     * Recursively writes the node tree to the debug log; it changes nothing.
     */
    protected static void traversalFieldTreeNode(FieldTreeNode ftNode) {
        if (null == ftNode) {
            return ;
        }

        logger.debug("FieldTreeNode: [" + ftNode.getName() + "] [" + ftNode.getCurrentIndex() + "]");

        Field field = ftNode.getField();
        if (null == field) {
            logger.debug("Field is NULL");
        } else {
            logger.debug("Field: [" + field.getTtvXPath() + "]"
                         + " = [" + field.getValue() + "] = [" + field.getIndices()  + "]" );
        }

        List<FieldTreeNode> childList = ftNode.getChildren();
        if (null == childList || childList.size() <= 0) {
            logger.debug("Child list is empty");
        } else {
            logger.debug("Child list size: " + childList.size());
            for (FieldTreeNode childNode : childList) {
                traversalFieldTreeNode(childNode);
            }
        }
    }
}
