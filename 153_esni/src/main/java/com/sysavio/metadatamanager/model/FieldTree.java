package com.sysavio.metadatamanager.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Fields of an asset arranged by their XPath steps and indices, so the fields of one occurrence
 * of a repeated element (a category, a contact ...) stay together. The root element is the parent
 * of the element the tree was made for, and each of its children is one occurrence of that
 * element.
 */
public class FieldTree implements Serializable {

    private static final long serialVersionUID = 1L;

    private FieldTreeNode rootElement;

    public FieldTreeNode getRootElement() {
        return rootElement;
    }

    public void setRootElement(FieldTreeNode rootElement) {
        this.rootElement = rootElement;
    }

    /** The fields of the tree, depth first. */
    public List<Field> depthFirstTraversal() {
        List<Field> fields = new ArrayList<Field>();
        if (rootElement != null) {
            collect(rootElement, fields);
        }
        return fields;
    }

    private static void collect(FieldTreeNode node, List<Field> fields) {
        if (node.getField() != null) {
            fields.add(node.getField());
        }
        for (FieldTreeNode child : node.getChildren()) {
            collect(child, fields);
        }
    }

    private static String[] steps(String xpath) {
        List<String> steps = new ArrayList<String>();
        for (String step : xpath.split("/")) {
            if (!step.isEmpty()) {
                steps.add(step.indexOf(':') >= 0 ? step.substring(step.indexOf(':') + 1) : step);
            }
        }
        return steps.toArray(new String[0]);
    }

    /** The tree of the given fields that lie at or under the XPath. */
    static FieldTree build(List<Field> fields, String xpath) {
        String[] base = steps(xpath);
        FieldTreeNode root = new FieldTreeNode();
        root.setName(base.length > 1 ? base[base.length - 2] : null);
        for (Field field : fields) {
            String[] steps = steps(field.getTtvXPath());
            if (steps.length < base.length) {
                continue;
            }
            boolean under = true;
            for (int i = 0; i < base.length && under; i++) {
                under = base[i].equals(steps[i]);
            }
            if (!under) {
                continue;
            }
            FieldTreeNode node = root;
            int element = 0;
            for (int i = 0; i < steps.length; i++) {
                boolean attribute = steps[i].startsWith("@");
                Integer index = attribute || element >= field.getIndices().size() ? 1 : field.getIndices().get(element);
                if (!attribute) {
                    element++;
                }
                if (i < base.length - 1) {
                    continue;
                }
                FieldTreeNode next = null;
                for (FieldTreeNode child : node.getChildren()) {
                    if (steps[i].equals(child.getName()) && index.equals(child.getCurrentIndex())) {
                        next = child;
                        break;
                    }
                }
                if (next == null) {
                    next = new FieldTreeNode();
                    next.setName(steps[i]);
                    next.setCurrentIndex(index);
                    node.addChild(next);
                }
                node = next;
            }
            node.setField(field);
        }
        FieldTree tree = new FieldTree();
        tree.setRootElement(root);
        return tree;
    }
}
