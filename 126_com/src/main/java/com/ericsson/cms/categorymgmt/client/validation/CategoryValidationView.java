/*
 * Collects validation messages for a category and renders them as styled labels inside a container
 * that stays hidden while nothing is queued. addValidationMessage only queues a message, and
 * nothing is drawn until refresh runs. clearMessages empties the queue and refreshes, which hides
 * the view. After each refresh the optional parent panel is asked to lay out again.
 */
package com.ericsson.cms.categorymgmt.client.validation;

import com.ericsson.cms.categorymgmt.client.CategoryViewPanel;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the validation messages of a category
 */
public class CategoryValidationView extends Composite {

    //Data
    List<UICategoryMessage> categoryMessages = new ArrayList<UICategoryMessage>();

    //ui refs
    private SimpleContainer mainContainer;
    /**
     * Null when built with the no-argument constructor; refresh then skips the layout call.
     */
    private CategoryViewPanel parent;

    public CategoryValidationView() {
        mainContainer = new SimpleContainer();
        mainContainer.addStyleName("category-ValidationView");
        initWidget(mainContainer);
        mainContainer.setVisible(false);
    }

    public CategoryValidationView(CategoryViewPanel parent) {
        this.parent = parent;
        mainContainer = new SimpleContainer();
        mainContainer.addStyleName("category-ValidationView");
        initWidget(mainContainer);
        mainContainer.setVisible(false);
    }

    /**
     * Counts every queued message, INFO as well as ERROR, so any queued message makes this true.
     */
    public boolean hasErrors() {
        return (categoryMessages != null && categoryMessages.size() > 0);
    }

    public void addValidationMessage(UICategoryMessage msg) {
        categoryMessages.add(msg);
    }

    public void clearMessages() {
        categoryMessages.clear();
        refresh();
    }

    public void refresh() {
        setVisible(false);
        // With an empty queue the view stays hidden and no panel is built.
        if (categoryMessages != null && categoryMessages.size() <= 0) {
            if (parent != null) {
                parent.layout();
            }
            return;
        }
        // A new panel is built on each refresh and replaces the previous one through setWidget, so
        // earlier labels never pile up.
        FlowPanel messageContainer = new FlowPanel();
        messageContainer.addStyleName("category-root-panel");

        //add messages
        for (UICategoryMessage curMessage : categoryMessages) {
            LabelWidget messageLabel = new LabelWidget(curMessage.formatMessage());
            switch (curMessage.getLevel()) {
            case INFO:
                messageLabel.addStyleName("category-message-info");
                break;
            case ERROR:
                messageLabel.addStyleName("category-message-error");
                break;
            // Levels other than INFO and ERROR get a label with no level style.
            default:
                break;
            }
            messageContainer.add(messageLabel);
        }
        mainContainer.setWidget(messageContainer);
        setVisible(true);
        if (parent != null) {
            parent.layout();
        }
    }
}
