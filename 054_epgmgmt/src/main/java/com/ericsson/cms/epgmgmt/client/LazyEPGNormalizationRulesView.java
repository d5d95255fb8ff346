/*
 * Normalization rule page that picks its content from the anchor. No anchor shows the rule list,
 * Edit?id=N opens the detail view for rule N, Create opens an empty detail view, and anything else
 * alerts Invalid URL.
 */
package com.ericsson.cms.epgmgmt.client;

import com.ericsson.cms.epgmgmt.client.rules.NormalizationDetailsView;
import com.ericsson.cms.epgmgmt.client.rules.RulesListViewPanel;
import com.ericsson.cms.epgmgmt.client.widget.popups.PopupBuilder;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * LazyView implementation for Normalization Rules
 *
 */
public class LazyEPGNormalizationRulesView extends EPGLazyView {

    /**
     * Records id parse failures together with the exception.
     */
    final Logger logger = Logger.getLogger("LazyEPGNormalizationRulesView");

    private static final String ANCHOR_ID_PREFIX = "Edit?id=";
    private static final String ANCHOR_CREATE = "Create";

    /**
     * Constructor
     */
    public LazyEPGNormalizationRulesView(String title) {
        super(title);
    }

    @Override
    protected void setWidgetAnchor(String anchor) {
        if (!hasAnchor(anchor)) {
            // The list panel receives true here, where the validation rules view passes false, and
            // both receive the shared header.
            setBaseWidget(new RulesListViewPanel(true, this.getHeaderPanel()));
        } else if (anchor.startsWith(ANCHOR_ID_PREFIX)) {
            // Example: Edit?id=42 leaves 42, which parses to 42; Edit?id=abc or an empty remainder
            // fails to parse.
            String idStr = anchor.substring(ANCHOR_ID_PREFIX.length());
            long id;
            try {
                id = Long.parseLong(idStr);
            } catch (Exception e) {
                // On a bad id both the log and the alert name the raw text, and no content widget
                // is set.
                logger.log(Level.WARNING, "Invalid id." + idStr, e);
                PopupBuilder.alert("Invalid id." + idStr);
                return;
            }
            // The parsed id is boxed to Long, while Create passes null, and the detail view
            // receives that value through init.
            createNormalizationDetailsView(id);
        } else if (anchor.startsWith(ANCHOR_CREATE)) {
            createNormalizationDetailsView(null);
        } else {
            PopupBuilder.alert("Invalid URL");
        }

    }

    /**
     * Create NormalizationDetailsView from Id
     * 
     * @param id
     */
    private void createNormalizationDetailsView(Long id) {
        NormalizationDetailsView normalizationDetailsView = new NormalizationDetailsView(
                this.getHeaderPanel());
        // The detail view is placed in the page before init runs for it.
        setBaseWidget(normalizationDetailsView);
        normalizationDetailsView.init(id);
    }
}
