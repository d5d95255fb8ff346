/*
 * Shows one site in a form and runs the server calls that create, save, activate, inactivate and
 * delete it. show(UISite) is the one place that fills the fields and enables the controls, based
 * on the current site, whether it has an id, and the user's roles; every successful save,
 * activate, inactivate or delete goes back through it. The create flows first fetch a blank site
 * from the service, set its type and parent, and show it, so save then treats the null id as a
 * creation. Results go to the injected message area and CRUD notifier, so both must be set before
 * any button is used, and the tree widget must be set before getSelectedTreeNode.
 */
package com.ericsson.cms.sites.ui.client;

import com.ericsson.cms.sites.ui.client.entities.UISite;
import com.ericsson.cms.sites.ui.client.entities.UISiteTreeNode;
import com.ericsson.cms.sites.ui.client.entities.UISiteType;
import com.ericsson.cms.sites.ui.client.i18n.I18nSitesConstants;
import com.ericsson.cms.sites.ui.client.i18n.I18nSitesMessages;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.TreeItem;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneApplication;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.CheckBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.TextBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.messagearea.MessageArea;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The Basic tab of a site: its name, external id, description and type; save, activate,
 * inactivate and delete (Sites_Modify), and the create flows of the tree (a new logical,
 * distribution, media-path distribution or tracking site, an existing tracking site added to a
 * distribution site, a site moved to a logical site).
 */
public class BasicTab extends Composite implements ISiteTab
{
    private final I18nSitesConstants constants = new I18nSitesConstants();
    private final I18nSitesMessages messages = new I18nSitesMessages();
    /**
     * GWT.create builds the asynchronous proxy of IUISiteService, and every server call of this
     * tab goes through it.
     */
    private final IUISiteServiceAsync service = GWT.create(IUISiteService.class);
    /**
     * Read once during construction, so the application must already be set before this tab is
     * built; SitesApplication.start sets it before the component is initialised.
     */
    private final NeptuneSecurity security = NeptuneApplication.getApplication().getSecurity();

    /**
     * Sits below the buttons and holds the tracking-site checklist or the logical-site list;
     * setWidget replaces whatever it held before.
     */
    private final SimpleContainer extra = new SimpleContainer();
    private final TextBoxWidget name = new TextBoxWidget();
    private final TextBoxWidget externalId = new TextBoxWidget();
    private final TextBoxWidget description = new TextBoxWidget();
    private final LabelWidget type = new LabelWidget("");
    /**
     * Only displays the status and is disabled in the constructor; show never enables it again, so
     * the status changes only through the activate and inactivate buttons.
     */
    private final CheckBoxWidget active = new CheckBoxWidget();
    private final ButtonWidget save = new ButtonWidget(constants.buttonLabelSave());
    private final ButtonWidget activate = new ButtonWidget(constants.buttonLabelActivate());
    private final ButtonWidget inactivate = new ButtonWidget(constants.buttonLabelInactivate());
    private final ButtonWidget delete = new ButtonWidget(constants.buttonLabelDelete());

    /**
     * Stays null until setCRUDNotifier is called, and the save, activate and delete callbacks call
     * it without a null check.
     */
    private SitesTabContainer.SiteCRUDNotifier crudNotifier;
    private MessageArea messageArea;
    private SitesTabContainer parentTabContainer;
    private SitesTree treeWidget;
    /**
     * The site on display, or null when the form is blank; save, setActive and delete read it, and
     * their buttons are enabled only while it is non-null.
     */
    private UISite site;

    public BasicTab(Map<String, String> info)
    {
        // Each row is written at column 0 first and row is incremented only after column 1, so
        // each label shares a row with its field: name in row 0 through status in row 4.
        FlexTable form = new FlexTable();
        int row = 0;
        form.setWidget(row, 0, new LabelWidget(constants.fieldLabelName()));
        form.setWidget(row++, 1, name);
        form.setWidget(row, 0, new LabelWidget(constants.fieldLabelExternalId()));
        form.setWidget(row++, 1, externalId);
        form.setWidget(row, 0, new LabelWidget(constants.fieldLabelDescription()));
        form.setWidget(row++, 1, description);
        form.setWidget(row, 0, new LabelWidget(constants.fieldLabelSiteType()));
        form.setWidget(row++, 1, type);
        form.setWidget(row, 0, new LabelWidget(constants.statusLabel()));
        form.setWidget(row++, 1, active);
        active.setEnabled(false);
        HorizontalContainer buttons = new HorizontalContainer();
        buttons.setSpacing(2);
        buttons.add(save);
        buttons.add(activate);
        buttons.add(inactivate);
        buttons.add(delete);
        VerticalContainer main = new VerticalContainer();
        main.add(form);
        main.add(buttons);
        main.add(extra);
        initWidget(main);

        save.addClickHandler(new ClickHandler()
        {
            public void onClick(ClickEvent event)
            {
                save();
            }
        });
        activate.addClickHandler(new ClickHandler()
        {
            public void onClick(ClickEvent event)
            {
                setActive(true);
            }
        });
        inactivate.addClickHandler(new ClickHandler()
        {
            public void onClick(ClickEvent event)
            {
                setActive(false);
            }
        });
        delete.addClickHandler(new ClickHandler()
        {
            public void onClick(ClickEvent event)
            {
                // Window.confirm blocks and returns false on cancel, so the server delete runs
                // only after the user clicks OK.
                if (Window.confirm(constants.confirmDeleteSite()))
                {
                    delete();
                }
            }
        });
        // Starts blank, with every input and button disabled until a site is shown.
        show(null);
    }

    public String getName()
    {
        return "Basic";
    }

    public String getDisplayName()
    {
        return constants.basicTabName();
    }

    /**
     * Returns true for any site, including null and unsaved ones, so this tab is always offered,
     * unlike the Jobs and Rules tabs; params are ignored.
     */
    public boolean setSite(UISite site, Map<String, String> params)
    {
        show(site);
        return true;
    }

    public void setCRUDNotifier(SitesTabContainer.SiteCRUDNotifier siteCRUDNotifier)
    {
        this.crudNotifier = siteCRUDNotifier;
    }

    public void setSelected(boolean selected)
    {
    }

    public void setMessageArea(MessageArea messageArea)
    {
        this.messageArea = messageArea;
    }

    public void setParentTabContainer(SitesTabContainer parentTabContainer)
    {
        this.parentTabContainer = parentTabContainer;
    }

    public void setTreeWidget(SitesTree treeWidget)
    {
        this.treeWidget = treeWidget;
    }

    /**
     * @return the node selected in the sites tree, null when none
     */
    public UISiteTreeNode getSelectedTreeNode()
    {
        // The cast needs each tree item's user object to be a UISiteTreeNode, otherwise it throws
        // ClassCastException.
        TreeItem item = treeWidget.getSelectedItem();
        return item == null ? null : (UISiteTreeNode) item.getUserObject();
    }

    /**
     * Drops what the create and move flows added below the form.
     */
    public void reset()
    {
        extra.clear();
    }

    public void showCreateLogicalSite()
    {
        // A logical site is created with a null parent id.
        showNew(UISiteType.LOGICAL, null);
    }

    public void showCreateDistributionSite(Integer parentSiteId)
    {
        showNew(UISiteType.DISTRIBUTION, parentSiteId);
    }

    public void showCreateMediaPathDistributionSite(Integer parentSiteId)
    {
        showNew(UISiteType.MEDIAPATH_DISTRIBUTION, parentSiteId);
    }

    public void showCreateTrackingSite(int parentSiteId)
    {
        // The int parent id is boxed to Integer for showNew.
        showNew(UISiteType.TRACKING, parentSiteId);
    }

    /**
     * Lists the shareable tracking sites of other distribution sites to add to this one.
     */
    public void showAddExistingTrackingSite(final int parentSiteId, final AsyncCallback<Void> callback)
    {
        // Blanks the form and disables its buttons while the list loads; extra is replaced only on
        // success, so a failed load leaves the old content in place.
        show(null);
        service.getShareableTrackingSites(parentSiteId, new NeptuneAsyncCallback<List<UISite>>()
        {
            @Override
            public void onNeptuneFailure(Throwable caught)
            {
                messageArea.setErrorMessage(constants.loadingTrackingSitesFailed());
                callback.onFailure(caught);
            }

            @Override
            public void onNeptuneSuccess(List<UISite> sites)
            {
                VerticalContainer list = new VerticalContainer();
                // Holds the ids of the ticked boxes. Because it is a set, ticking a box twice
                // cannot add its id twice.
                final Set<Integer> chosen = new HashSet<Integer>();
                for (final UISite s : sites)
                {
                    final CheckBoxWidget box = new CheckBoxWidget();
                    box.setText(s.getName());
                    box.addClickHandler(new ClickHandler()
                    {
                        public void onClick(ClickEvent event)
                        {
                            // After the click, getValue already holds the new state, so ticking
                            // adds the id and unticking removes it.
                            if (box.getValue())
                            {
                                chosen.add(s.getId());
                            }
                            else
                            {
                                chosen.remove(s.getId());
                            }
                        }
                    });
                    list.add(box);
                }
                ButtonWidget add = new ButtonWidget(constants.buttonLabelAdd());
                add.addClickHandler(new ClickHandler()
                {
                    public void onClick(ClickEvent event)
                    {
                        // Sends the set as it is at the moment of the click, and an empty set is
                        // sent as well; the list stays shown after the call.
                        service.associateTrackingSites(chosen, parentSiteId, new NeptuneAsyncCallback<Void>()
                        {
                            @Override
                            public void onNeptuneFailure(Throwable caught)
                            {
                                messageArea.setErrorMessage(constants.sharingTrackingSitesFailed());
                                callback.onFailure(caught);
                            }

                            @Override
                            public void onNeptuneSuccess(Void result)
                            {
                                // Reports success to the caller with null. The checklist stays in
                                // extra until reset clears it or another flow replaces it.
                                callback.onSuccess(null);
                            }
                        });
                    }
                });
                list.add(add);
                extra.setWidget(list);
            }
        });
    }

    public void showMoveToLogicalSite(Integer logicalSiteId, AsyncCallback<String> callback)
    {
        // Replaces whatever extra held; the panel gets this tab and the caller's callback.
        extra.setWidget(new LogicalSitesListPanel(this, logicalSiteId, callback));
    }

    /**
     * @return the prefix and the errors as an HTML list, then the suffix (when given)
     */
    public static String buildValidationErrorsHTML(String prefix, List<String> errors, String suffix)
    {
        // Escapes the prefix, every error and the suffix, so the only markup in the result is the
        // ul and li tags. For example, prefix "Errors:", errors ["a<b"] and a null suffix give
        // "Errors:<ul><li>a&lt;b</li></ul>"; an empty list gives "Errors:<ul></ul>".
        StringBuilder html = new StringBuilder(SafeHtmlUtils.htmlEscape(prefix)).append("<ul>");
        for (String error : errors)
        {
            html.append("<li>").append(SafeHtmlUtils.htmlEscape(error)).append("</li>");
        }
        html.append("</ul>");
        if (suffix != null)
        {
            html.append(SafeHtmlUtils.htmlEscape(suffix));
        }
        return html.toString();
    }

    private void showNew(final UISiteType siteType, final Integer parentSiteId)
    {
        // The blank site comes from the server, so any defaults it sets show in the form.
        service.getNew(new NeptuneAsyncCallback<UISite>()
        {
            @Override
            public void onNeptuneFailure(Throwable caught)
            {
                // On failure the form is left as it was.
                messageArea.setErrorMessage(constants.loadingAllListsFailed());
            }

            @Override
            public void onNeptuneSuccess(UISite newSite)
            {
                // Type and parent are set on the client before show, so the type label shows the
                // chosen type and save sends both to the server.
                newSite.setType(siteType);
                newSite.setParentId(parentSiteId);
                show(newSite);
            }
        });
    }

    private void show(UISite site)
    {
        this.site = site;
        // A new site (null id) needs Sites_Create and an existing one needs Sites_Modify. A null
        // site gives false without a role check, so everything below is disabled.
        boolean modify = site != null && security.isUserInRole(site.getId() == null ? "Sites_Create" : "Sites_Modify");
        // nz turns null fields into "", so setText never receives null.
        name.setText(site == null ? "" : nz(site.getName()));
        externalId.setText(site == null ? "" : nz(site.getExternalId()));
        description.setText(site == null ? "" : nz(site.getDescription()));
        type.setText(site == null || site.getType() == null ? "" : typeName(site.getType()));
        active.setValue(site != null && site.isActive());
        name.setEnabled(modify);
        externalId.setEnabled(modify);
        description.setEnabled(modify);
        save.setEnabled(modify);
        // Short-circuit evaluation means site is non-null whenever isActive is called below.
        // Existing sites also need the modify right, so a user without it gets no activate,
        // inactivate or delete.
        boolean existing = modify && site.getId() != null;
        // For an active existing site, only inactivate is enabled; for an inactive one, only
        // activate.
        activate.setEnabled(existing && !site.isActive());
        inactivate.setEnabled(existing && site.isActive());
        delete.setEnabled(existing);
    }

    private String typeName(UISiteType siteType)
    {
        switch (siteType)
        {
            case LOGICAL:
                return constants.fieldValueSiteTypeLogical();
            case DISTRIBUTION:
                return constants.fieldValueSiteTypeDistribution();
            case MEDIAPATH_DISTRIBUTION:
                return constants.fieldValueSiteTypeMediaPathDistribution();
            // Covers TRACKING and any other value.
            default:
                return constants.fieldValueSiteTypeTracking();
        }
    }

    private void save()
    {
        // Taken before the call, because the saved site that comes back has an id and can no
        // longer tell a create from an update.
        final boolean created = site.getId() == null;
        // The trimmed values are written into the site before validation, so they stay in the site
        // object even when the save is refused.
        site.setName(name.getText().trim());
        site.setExternalId(externalId.getText().trim());
        site.setDescription(description.getText().trim());
        // A name made only of spaces trims to empty and is refused on the client without a server
        // call.
        if (site.getName().length() == 0)
        {
            messageArea.setErrorMessage(constants.nameIsRequired());
            return;
        }
        service.save(site, new NeptuneAsyncCallback<UISite>()
        {
            @Override
            public void onNeptuneFailure(Throwable caught)
            {
                messageArea.setErrorMessage(constants.saveFailed() + messages.errReason(caught.getLocalizedMessage()));
            }

            @Override
            public void onNeptuneSuccess(UISite saved)
            {
                // Replaces the current site with the server's copy, so a new site now has an id
                // and the next save is an update.
                show(saved);
                if (created)
                {
                    crudNotifier.created(saved, BasicTab.this);
                }
                else
                {
                    crudNotifier.updated(saved, BasicTab.this);
                }
                messageArea.setInfoMessage(constants.saveSuccessful());
            }
        });
    }

    private void setActive(final boolean on)
    {
        // Captured so the response is applied to the site whose button was clicked, even if
        // another site has been shown since.
        final UISite target = site;
        NeptuneAsyncCallback<Void> callback = new NeptuneAsyncCallback<Void>()
        {
            @Override
            public void onNeptuneFailure(Throwable caught)
            {
                messageArea.setErrorMessage((on ? constants.activateFailed() : constants.inactivateFailed())
                        + messages.errReason(caught.getLocalizedMessage()));
            }

            @Override
            public void onNeptuneSuccess(Void result)
            {
                // Updates the flag locally instead of reloading the site from the server.
                target.setActive(on);
                // Redraws only if the same site is still on display; otherwise the form belongs to
                // another site and must not change.
                if (site == target)
                {
                    show(site);
                }
                // The notifier is told even when the changed site is no longer on display.
                crudNotifier.updated(target, BasicTab.this);
                messageArea.setInfoMessage(on ? constants.activateSuccessful() : constants.inactivateSuccessful());
            }
        };
        if (on)
        {
            service.activate(site.getId(), callback);
        }
        else
        {
            service.inactivate(site.getId(), callback);
        }
    }

    private void delete()
    {
        // Captured for the same reason as in setActive, so the notification names the site that
        // was actually deleted.
        final UISite deleted = site;
        service.delete(site.getId(), new NeptuneAsyncCallback<Void>()
        {
            @Override
            public void onNeptuneFailure(Throwable caught)
            {
                messageArea.setErrorMessage(constants.deleteFailed() + messages.errReason(caught.getLocalizedMessage()));
            }

            @Override
            public void onNeptuneSuccess(Void result)
            {
                // Blanks the form before notifying, so the deleted site is no longer editable.
                show(null);
                crudNotifier.deleted(deleted, BasicTab.this);
                messageArea.setInfoMessage(constants.deleteSuccessful());
            }
        });
    }

    private static String nz(String s)
    {
        return s == null ? "" : s;
    }
}
