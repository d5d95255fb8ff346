/*
 * Collects category validation messages and shows them as a list of labels in a container that
 * starts hidden. Callers add messages, then call refresh, which builds one label per message,
 * shows the view only when messages exist and asks the optional parent to lay out again.
 * clearMessages empties the list and refreshes in one step.
 */
package com.ericsson.cms.categorymgmt.client.validation;

import com.ericsson.cms.categorymgmt.client.CategoryViewPanel;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;

import java.util.ArrayList;
import java.util.List;

public class CategoryValidationView extends Composite {

	private final SimpleContainer mainContainer;
	List<UICategoryMessage> categoryMessages = new ArrayList<UICategoryMessage>();
	private CategoryViewPanel parent;

	public CategoryValidationView() {
		mainContainer = new SimpleContainer();

		mainContainer.addStyleName("category-ValidationView");

		initWidget(mainContainer);

		mainContainer.setVisible(false);
	}

	/**
	 * Same as the no-argument constructor but keeps the parent, so refresh can trigger its layout;
	 * the other constructor leaves parent null and skips that.
	 */
	public CategoryValidationView(CategoryViewPanel parent) {
		this.parent = parent;
		mainContainer = new SimpleContainer();

		mainContainer.addStyleName("category-ValidationView");

		initWidget(mainContainer);

		mainContainer.setVisible(false);
	}

	/**
	 * True once any message is held, whatever its level, so INFO messages count too.
	 */
	public boolean hasErrors() {
		return (categoryMessages != null && categoryMessages.size() > 0);
	}

	/**
	 * Only stores the message; nothing is shown until refresh is called.
	 */
	public void addValidationMessage(UICategoryMessage exception) {
		categoryMessages.add(exception);
	}

	public void clearMessages() {
		categoryMessages.clear();

		refresh();
	}

	public void refresh() {
		// Hidden while the label list is rebuilt, then shown again unless the list is empty.
		setVisible(false);

		if (categoryMessages != null && categoryMessages.size() <= 0) {
			if (parent != null) {
				parent.layout();
			}
			return;
		}

		FlowPanel messageContainer = new FlowPanel();

		messageContainer.addStyleName("category-root-panel");

		for (UICategoryMessage curMessage : categoryMessages) {
			LabelWidget messageLabel = new LabelWidget(curMessage.formatMessage());

			// Messages created without a level get no level style
			if (curMessage.getLevel() != null) {
				// WARNING has no case here, so warning labels also get no level style.
				switch (curMessage.getLevel()) {
				case INFO:
					messageLabel.addStyleName("category-message-info");
					break;
				case ERROR:
					messageLabel.addStyleName("category-message-error");
					break;
				}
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
