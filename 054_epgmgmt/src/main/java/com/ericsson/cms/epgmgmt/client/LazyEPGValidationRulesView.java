/*
 * Validation rule page that picks its content from the anchor. No anchor shows the rule list,
 * Edit?id=N opens the detail view for rule N, Create opens an empty detail view, and anything else
 * alerts Invalid URL.
 */
package com.ericsson.cms.epgmgmt.client;

import com.ericsson.cms.epgmgmt.client.rules.RulesListViewPanel;
import com.ericsson.cms.epgmgmt.client.rules.ValidationDetailsView;
import com.ericsson.cms.epgmgmt.client.widget.popups.PopupBuilder;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * LazyView implementation for Validation Rules
 *
 */
public class LazyEPGValidationRulesView extends EPGLazyView {
    /**
     * Records id parse failures together with the exception.
     */
    private final Logger logger = Logger.getLogger("LazyEPGValidationRulesView");

    private static final String ANCHOR_ID_PREFIX = "Edit?id=";
    private static final String ANCHOR_CREATE = "Create";

    /**
     * Constructor
     * 
     * @param title
     */
    public LazyEPGValidationRulesView(String title) {
        super(title);
    }

    @Override
    protected void setWidgetAnchor(String anchor) {
        if (!hasAnchor(anchor)) {
            // Passes false where the normalization rules view passes true, along with the shared
            // header.
            setBaseWidget(new RulesListViewPanel(false, this.getHeaderPanel()));
        } else if (anchor.startsWith(ANCHOR_ID_PREFIX)) {
            // Example: Edit?id=7 leaves 7, which parses to 7; Edit?id= with nothing after it fails
            // to parse.
            String idStr = anchor.substring(ANCHOR_ID_PREFIX.length());
            long id;
            try {
                id = Long.parseLong(idStr);
            } catch (Exception e) {
                logger.log(Level.WARNING, "Invalid id." + idStr, e);
                // Unlike the normalization view, the alert leaves out the rejected text, which
                // only the log records.
                PopupBuilder.alert("Invalid id.");
                return;
            }
            createValidationDetailsView(id);
        } else if (anchor.startsWith(ANCHOR_CREATE)) {
            // A null id marks creation of a new rule, as opposed to editing an existing one.
            createValidationDetailsView(null);
        } else {
            PopupBuilder.alert("Invalid URL");
        }
    }

    /**
     * Create Edit ValidationDetailsView according to Id
     * 
     * @param id
     */
    private void createValidationDetailsView(Long id) {
        ValidationDetailsView view = new ValidationDetailsView(
                this.getHeaderPanel());
        // The detail view is placed in the page before init runs for it.
        setBaseWidget(view);
        view.init(id);
    }
}
