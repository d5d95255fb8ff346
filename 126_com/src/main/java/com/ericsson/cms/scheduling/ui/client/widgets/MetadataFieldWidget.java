/*
 * Text box for picking a metadata field from a UiMetadataTree. Clicking it opens a
 * MetadataSelector, and a chosen node is shown as "$" plus its full display name while "$" plus
 * its full name is kept in value. getValue returns that stored name whenever the text begins with
 * "$", and otherwise the typed text. setValue and setMetadataTree both run resolveTextBox, so a
 * stored name becomes its display name once both value and tree are known, in either order.
 */
package com.ericsson.cms.scheduling.ui.client.widgets;

import com.ericsson.cms.scheduling.ui.client.data.UiMetadataTree;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.TextBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;

public class MetadataFieldWidget extends HorizontalContainer {

    /**
     * Both prefixes are "$", so shown text and stored name are told apart by which field holds
     * them, not by their prefix.
     */
    private static final String FULL_DISPLAY_NAME_PREFIX = "$";
    private static final String FULL_NAME_PREFIX = "$";

    /**
     * The string getValue reports for "$" text; set by setValue and by a selection, never by
     * typing in the box.
     */
    String value;

    TextBoxWidget textBox = new TextBoxWidget();

    UiMetadataTree metadataTree;

    MetadataSelector metadataSelector;

    boolean editable = false;

    public MetadataFieldWidget() {
        add(textBox);

        textBox.addClickHandler(new ClickHandler() {
            @Override public void onClick(ClickEvent event) {
                String selectedFullDispalyName = null;
                String text = textBox.getText();
                if(text.startsWith(FULL_DISPLAY_NAME_PREFIX)) {
                    selectedFullDispalyName = text.substring(FULL_DISPLAY_NAME_PREFIX.length());
                }

                // A new selector is built on every click, so a tree set later through
                // setMetadataTree is used at the next click.
                metadataSelector = new MetadataSelector(metadataTree, !editable, selectedFullDispalyName);
                metadataSelector.addSelectionHandler(getSelectionHandler());

                int x = textBox.getAbsoluteLeft();
                int y = textBox.getAbsoluteTop();
                // An editable box gets the popup just below it; otherwise the popup opens at the
                // box's own top-left corner.
                if (editable)
                    y = textBox.getAbsoluteTop() + textBox.getOffsetHeight();
                metadataSelector.show(x, y);

                if (editable) {
                    textBox.selectAll();
                    textBox.setFocus(true);
                }
            }

            private SelectionHandler<UiMetadataTree> getSelectionHandler() {
                return new SelectionHandler<UiMetadataTree>() {

                    @Override public void onSelection(SelectionEvent<UiMetadataTree> event) {
                        UiMetadataTree metadataNode = event.getSelectedItem();

                        // Example: a node with full name a.b and display name Alpha sets the text
                        // to "$Alpha" and value to "$a.b".
                        textBox.setText(FULL_DISPLAY_NAME_PREFIX + metadataNode.getFullDisplayName());
                        value = FULL_NAME_PREFIX + metadataNode.getFullName();
                    }
                };
            }
        });
    }

    public MetadataFieldWidget(UiMetadataTree tree) {
        this();
        setMetadataTree(tree);
    }

    public void setVisibleLength(int length) {
        textBox.setVisibleLength(length);
    }

    public String getText() {
        return textBox.getText();
    }

    public void setText(String text) {
        textBox.setText(text);
    }

    public UiMetadataTree getMetadataTree() {
        return metadataTree;
    }

    public void setMetadataTree(UiMetadataTree tree) {
        this.metadataTree = tree;
        resolveTextBox(value);
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public String getValue() {
        String text = textBox.getText();
        // Any text beginning with "$" returns the stored value, even if characters after the
        // prefix were typed by hand.
        if (text != null && text.startsWith(FULL_DISPLAY_NAME_PREFIX))
            return value;

        return text;
    }

    public void setValue(String value) {
        // The field is set first because resolveDisplayName reads this.value, not the argument.
        this.value = value;
        resolveTextBox(value);
    }

    public void setEnabled(boolean enabled) {
        textBox.setEnabled(enabled);
    }

    /**
     * A "$"-prefixed value is shown as its display name. If the tree is missing or the node is not
     * found, resolveDisplayName returns null and the box shows the value as is.
     */
    private void resolveTextBox(String value) {
        String text = value;
        if (value != null && value.startsWith(FULL_NAME_PREFIX)) {
            String displayName = resolveDisplayName();
            if (displayName != null)
                text = displayName;
        }

        setText(text);
    }

    private String resolveDisplayName() {
        String fullDisplayName = null;
        // Example: value "$a.b" becomes "a.b", and a node whose full name is a.b yields "$" plus
        // its full display name; a null tree or value gives null.
        if (metadataTree != null && value != null) {
            String fullName = value;
            if (fullName.startsWith(FULL_NAME_PREFIX))
                fullName = fullName.substring(FULL_NAME_PREFIX.length());
            UiMetadataTree foundNode = findNodeByFullName(fullName);
            if (foundNode != null)
                fullDisplayName = foundNode.getFullDisplayName();
        }

        if (fullDisplayName != null)
            fullDisplayName = FULL_DISPLAY_NAME_PREFIX + fullDisplayName;

        return fullDisplayName;
    }

    private UiMetadataTree findNodeByFullName(String fullName) {
        UiMetadataTree foundNode = null;
        foundNode = findNodeByFullName(metadataTree, fullName);

        return foundNode;
    }

    /**
     * Depth-first search in child order: each child is compared before its subtree is searched,
     * and the first match wins. The node passed in is never compared itself, so the root's own
     * full name cannot match.
     */
    private UiMetadataTree findNodeByFullName(UiMetadataTree uiMetadataTree, String fullName) {
        UiMetadataTree foundNode = null;
        if (uiMetadataTree != null) {
            for (UiMetadataTree node: uiMetadataTree.getChildren()) {
                if (fullName.equals(node.getFullName())) {
                    foundNode = node;
                    break;
                }
                foundNode = findNodeByFullName(node, fullName);
                if (foundNode != null) {
                    break;
                }
            }
        }

        return foundNode;
    }
}
