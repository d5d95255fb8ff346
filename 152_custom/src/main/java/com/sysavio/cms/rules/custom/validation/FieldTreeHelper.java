/*
 * Holds the shared xpaths and role constants used by the name validations. It also splits Source
 * field trees so each source entry can be examined on its own.
 */
package com.sysavio.cms.rules.custom.validation;

import com.sysavio.metadatamanager.model.FieldTree;
import com.sysavio.metadatamanager.model.FieldTreeNode;

import java.util.ArrayList;
import java.util.List;

public class FieldTreeHelper
{
    public static String LAST_NAME = "/tns:Fields/tns:Source/tns:Contact/tns:LastName";
    public static String FIRST_NAME = "/tns:Fields/tns:Source/tns:Contact/tns:FirstName";
    public static String ROLE_NAME = "/tns:Fields/tns:Source/tns:Role/tns:Name";
    public static String SOURCE = "/tns:Fields/tns:Source";
    public static String PRODUCER = "PRODUCER";
    public static String DIRECTOR = "DIRECTOR";

    /**
     * Each child of each input root becomes its own tree, under a new root that has the original
     * root's name. Example: one tree whose root has three children yields three trees; an empty
     * input list yields an empty list.
     */
    public static List<FieldTree> breakApartFieldTree(List<FieldTree> fieldTree)
    {
        List<FieldTree> trees = new ArrayList<FieldTree>();

        for (FieldTree tree : fieldTree) 
        {
            for (FieldTreeNode node : tree.getRootElement().getChildren()) 
            {
                // A fresh root per child keeps the split trees shaped like the original, with a
                // root plus one child, so xpaths built by traversal keep their form.
                FieldTree yeffedTree =  new FieldTree();
                FieldTreeNode root = new FieldTreeNode();
                root.setName(tree.getRootElement().getName());
                root.addChild(node);
                yeffedTree.setRootElement(root);
                trees.add(yeffedTree);
            }
        }
        return trees;

    } 
}
