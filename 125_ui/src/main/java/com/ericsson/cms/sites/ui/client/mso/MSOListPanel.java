/*
 * Switches one content area between a list of MSOs with check boxes and an edit form. The anchor
 * listener drives it by calling cleanup, create, update or refresh; the service supplies the MSO
 * list, rule usage, deletion and saving. The form keeps two multi-select list boxes, each paired
 * with a list of UISite so that list-box index i is always site i of its list; moving sites,
 * saving and the site list that arrives later all rely on that pairing. The mso field is the
 * object the form shows and that save writes into.
 */
package com.ericsson.cms.sites.ui.client.mso;

import com.ericsson.cms.sites.ui.client.entities.UISite;
import com.ericsson.cms.sites.ui.client.i18n.I18nSitesConstants;
import com.ericsson.cms.sites.ui.client.i18n.I18nSitesMessages;
import com.ericsson.cms.sites.ui.client.mso.model.UiMso;
import com.ericsson.cms.sites.ui.client.mso.rcp.IMsoViewService;
import com.ericsson.cms.sites.ui.client.mso.rcp.IMsoViewServiceAsync;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.ListBox;
import com.sysavio.neptune.widgettoolkit.client.menu.WidgetMenuItem;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.CheckBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.HyperlinkWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.TextAreaWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.TextBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.messagearea.MessageArea;
import com.sysavio.neptune.widgettoolkit.client.widget.container.FlexTableContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The MSO screen: the list of MSOs with the media path sites each is associated with, deletion of
 * the selected MSOs (after a confirmation that names MSOs still used by rule sets), and the form
 * that creates or edits one MSO and its sites. Anchors: "Sites.MSO" lists, "Sites.MSO.New" creates,
 * "Sites.MSO.?msoId=N" edits MSO N (see {@link MsoListAnchorChangeListener}).
 */
public class MSOListPanel extends Composite implements WidgetMenuItem.AnchorChangeListener {

	/**
	 * Base anchor of the view; token appends "." and the rest, and the cancel and save steps go
	 * back to this exact value to show the list.
	 */
	private static final String ANCHOR_MSO = "Sites.MSO";

	private final I18nSitesConstants constants = new I18nSitesConstants();
	private final I18nSitesMessages messages = new I18nSitesMessages();
	private final IMsoViewServiceAsync service = GWT.create(IMsoViewService.class);
	private final MsoListAnchorChangeListener anchorListener = new MsoListAnchorChangeListener(this);

	private final VerticalContainer main = new VerticalContainer();
	private final MessageArea messageArea = new MessageArea();
	/**
	 * Holds either the list or the form, never both; every switch clears it first.
	 */
	private final VerticalContainer content = new VerticalContainer();

	/** Check boxes of the listed MSOs, by MSO id. */
	private final Map<Integer, CheckBoxWidget> selection = new LinkedHashMap<Integer, CheckBoxWidget>();

	private UiMso mso;
	private TextBoxWidget nameBox;
	private TextAreaWidget descriptionBox;
	/** The site list boxes of the form and the sites they show, in the same order. */
	private ListBox availableSites;
	private ListBox associatedSites;
	/**
	 * Invariant: each list has the same order and size as its list box, since add is the only way
	 * items enter either list.
	 */
	private final List<UISite> available = new ArrayList<UISite>();
	private final List<UISite> associated = new ArrayList<UISite>();

	public MSOListPanel() {
		main.setWidth("100%");
		main.add(messageArea);
		main.add(content);
		initWidget(main);
	}

	/**
	 * Called with the full anchor of the MSO view ("Sites.MSO.<anchor>"); the part after the view's
	 * own anchor goes to the anchor listener.
	 */
	public void anchorChanged(String anchor) {
		// Trimmed prefix removal. "Sites.MSO.?msoId=7" becomes "?msoId=7", and a bare "Sites.MSO"
		// becomes "", which is passed on as null. An anchor without the prefix is passed on
		// trimmed but otherwise unchanged.
		String rest = anchor == null ? "" : anchor.trim();
		if (rest.startsWith(ANCHOR_MSO)) {
			rest = rest.substring(ANCHOR_MSO.length());
			if (rest.startsWith(".")) {
				rest = rest.substring(1);
			}
		}
		anchorListener.anchorChanged(rest.length() == 0 ? null : rest);
	}

	public MessageArea getMessageArea() {
		return messageArea;
	}

	public void setMso(UiMso mso) {
		this.mso = mso;
	}

	/** Clears the messages and the shown list or form. */
	public void cleanup() {
		messageArea.reset();
		content.clear();
		selection.clear();
		// Dropping mso means the form cannot be saved again until create or update sets a new one.
		mso = null;
	}

	/** Shows the empty form of a new MSO. */
	public void create() {
		mso = new UiMso();
		// An empty site list, not null, because showForm iterates over it.
		mso.setSiteList(new ArrayList<UISite>());
		showForm(constants.tabHeaderCreateMSO());
	}

	/** Shows the form of the given MSO, as loaded by the anchor listener. */
	public void update(UiMso loaded) {
		if (loaded == null) {
			// A missing MSO falls back to showing the list.
			refresh(null);
			return;
		}
		mso = loaded;
		if (mso.getSiteList() == null) {
			mso.setSiteList(new ArrayList<UISite>());
		}
		showForm(messages.labelHeaderMSODetails(mso.getName()));
	}

	/** Loads and shows the MSO list; a given info message is shown above it. */
	public void refresh(final String info) {
		// Cleared before the request, so the old list and its check boxes are gone while the new
		// list loads.
		content.clear();
		selection.clear();
		service.getAllMsos(new NeptuneAsyncCallback<List<UiMso>>() {
			@Override
			public void onNeptuneFailure(Throwable caught) {
				messageArea.setErrorMessage(messages.errorRetrievingMsoRecords(caught.getMessage()));
			}

			@Override
			public void onNeptuneSuccess(List<UiMso> msos) {
				showList(msos);
				// Set after the list is drawn, so a success message from delete or save shows
				// together with the fresh list.
				if (info != null) {
					messageArea.setInfoMessage(info);
				}
			}
		});
	}

	private void showList(List<UiMso> msos) {
		content.clear();
		content.add(new LabelWidget(constants.tabHeaderMSOList()));
		FlexTableContainer table = new FlexTableContainer();
		table.setText(0, 1, constants.fieldLabelName());
		table.setText(0, 2, constants.fieldLabelDescription());
		table.setText(0, 3, constants.fieldLabelSites());
		int row = 1;
		for (UiMso each : msos) {
			CheckBoxWidget box = new CheckBoxWidget();
			// Keyed by MSO id in row order; a duplicate id would replace the earlier row's box in
			// the map.
			selection.put(each.getKey(), box);
			table.setWidget(row, 0, box);
			// The name links to the edit anchor, for example "Sites.MSO.?msoId=7" for id 7.
			table.setWidget(row, 1, new HyperlinkWidget(each.getName(), token("?msoId=" + each.getKey())));
			table.setText(row, 2, each.getDescription() == null ? "" : each.getDescription());
			table.setText(row, 3, siteNames(each.getSiteList()));
			row++;
		}
		content.add(table);
		HorizontalContainer buttons = new HorizontalContainer();
		buttons.add(new ButtonWidget(constants.tabHeaderCreateMSO(), new ClickHandler() {
			public void onClick(ClickEvent event) {
				// Only changes the history token; the anchor listener then shows the empty form.
				History.newItem(token("New"));
			}
		}));
		buttons.add(new ButtonWidget(constants.buttonLabelDelete(), new ClickHandler() {
			public void onClick(ClickEvent event) {
				deleteSelected();
			}
		}));
		content.add(buttons);
	}

	private void deleteSelected() {
		messageArea.reset();
		final List<Integer> ids = new ArrayList<Integer>();
		for (Map.Entry<Integer, CheckBoxWidget> entry : selection.entrySet()) {
			// An unset value counts as unchecked, since only TRUE selects.
			if (Boolean.TRUE.equals(entry.getValue().getValue())) {
				ids.add(entry.getKey());
			}
		}
		if (ids.isEmpty()) {
			messageArea.setErrorMessage(constants.noMSOSelectedToDelete());
			return;
		}
		service.getMsoPresentInRules(ids, new NeptuneAsyncCallback<List<UiMso>>() {
			@Override
			public void onNeptuneFailure(Throwable caught) {
				messageArea.setErrorMessage(messages.deleteMSOError(caught.getMessage()));
			}

			@Override
			public void onNeptuneSuccess(List<UiMso> usedInRules) {
				// The answer only chooses the wording of the question; the same ids are deleted
				// either way, and cancelling does nothing.
				String question = usedInRules.isEmpty() ? constants.confirmMsgDeleteMSO()
						: constants.confirmMsgDeleteMSOUsedInRules();
				if (Window.confirm(question)) {
					service.deleteMsos(ids, new NeptuneAsyncCallback<Void>() {
						@Override
						public void onNeptuneFailure(Throwable caught) {
							messageArea.setErrorMessage(messages.deleteMSOError(caught.getMessage()));
						}

						@Override
						public void onNeptuneSuccess(Void result) {
							refresh(constants.deleteMSOSuccessful());
						}
					});
				}
			}
		});
	}

	private void showForm(String header) {
		content.clear();
		content.add(new LabelWidget(header));
		FlexTableContainer form = new FlexTableContainer();
		// A null name or description shows as an empty box.
		nameBox = new TextBoxWidget(mso.getName() == null ? "" : mso.getName());
		descriptionBox = new TextAreaWidget(mso.getDescription() == null ? "" : mso.getDescription());
		form.setText(0, 0, constants.fieldLabelName());
		form.setWidget(0, 1, nameBox);
		form.setText(1, 0, constants.fieldLabelDescription());
		form.setWidget(1, 1, descriptionBox);
		availableSites = new ListBox(true);
		associatedSites = new ListBox(true);
		availableSites.setVisibleItemCount(8);
		associatedSites.setVisibleItemCount(8);
		available.clear();
		associated.clear();
		// Associated sites are filled at once from the MSO; available ones arrive later from
		// getAllSites.
		for (UISite site : mso.getSiteList()) {
			add(associatedSites, associated, site);
		}
		form.setText(2, 0, constants.labelNameNotAssociatedMSOListBox());
		form.setText(2, 2, constants.labelNameAssociatedMSOListBox());
		form.setWidget(3, 0, availableSites);
		VerticalContainer move = new VerticalContainer();
		// Moves the selected available sites to the associated box; the button below moves them
		// back.
		move.add(new ButtonWidget("&gt;&gt;", new ClickHandler() {
			public void onClick(ClickEvent event) {
				moveSelected(availableSites, available, associatedSites, associated);
			}
		}));
		move.add(new ButtonWidget("&lt;&lt;", new ClickHandler() {
			public void onClick(ClickEvent event) {
				moveSelected(associatedSites, associated, availableSites, available);
			}
		}));
		form.setWidget(3, 1, move);
		form.setWidget(3, 2, associatedSites);
		content.add(form);
		HorizontalContainer buttons = new HorizontalContainer();
		buttons.add(new ButtonWidget(constants.buttonLabelSave(), new ClickHandler() {
			public void onClick(ClickEvent event) {
				save();
			}
		}));
		buttons.add(new ButtonWidget(constants.buttonLabelCancel(), new ClickHandler() {
			public void onClick(ClickEvent event) {
				// Cancelling goes back to the list anchor, and unsaved edits are lost.
				History.newItem(ANCHOR_MSO);
			}
		}));
		content.add(buttons);

		// Sites already shown in either box, matched by id, are skipped. A site with a null id
		// never matches, so it is always added.
		service.getAllSites(new NeptuneAsyncCallback<List<UISite>>() {
			@Override
			public void onNeptuneFailure(Throwable caught) {
				messageArea.setErrorMessage(constants.unableGetSites());
			}

			@Override
			public void onNeptuneSuccess(List<UISite> sites) {
				for (UISite site : sites) {
					if (!contains(associated, site) && !contains(available, site)) {
						add(availableSites, available, site);
					}
				}
			}
		});
	}

	private void save() {
		messageArea.reset();
		// A name that is empty after trimming stops the save before any request is sent.
		String name = nameBox.getText().trim();
		if (name.length() == 0) {
			messageArea.setErrorMessage(constants.msoNameCannotBeNull());
			return;
		}
		mso.setName(name);
		mso.setDescription(descriptionBox.getText());
		// A copy, so moving sites after the save starts does not change the list that was sent.
		mso.setSiteList(new ArrayList<UISite>(associated));
		service.saveMso(mso, new NeptuneAsyncCallback<Void>() {
			@Override
			public void onNeptuneFailure(Throwable caught) {
				messageArea.setErrorMessage(constants.errSaveMSO() + " " + caught.getMessage());
			}

			@Override
			public void onNeptuneSuccess(Void result) {
				// The false argument changes the anchor without firing the listener, so the list
				// is reloaded here directly, with the success message.
				History.newItem(ANCHOR_MSO, false);
				cleanup();
				refresh(constants.saveMSOSuccessfully());
			}
		});
	}

	private static void add(ListBox box, List<UISite> sites, UISite site) {
		box.addItem(site.getName());
		sites.add(site);
	}

	/** Moves the selected sites of one list box to the other. */
	private static void moveSelected(ListBox fromBox, List<UISite> from, ListBox toBox, List<UISite> to) {
		// Selected sites are appended to the target, and the source is rebuilt from the rest. For
		// example, with [A, B, C] and B selected, B is added to the other box and the source
		// becomes [A, C]. The rebuild also clears the source's selection.
		List<UISite> keep = new ArrayList<UISite>();
		for (int i = 0; i < from.size(); i++) {
			if (fromBox.isItemSelected(i)) {
				add(toBox, to, from.get(i));
			} else {
				keep.add(from.get(i));
			}
		}
		fromBox.clear();
		from.clear();
		for (UISite site : keep) {
			add(fromBox, from, site);
		}
	}

	private static boolean contains(List<UISite> sites, UISite site) {
		for (UISite each : sites) {
			// Matches by id only; a site without an id equals nothing, not even itself.
			if (site.getId() != null && site.getId().equals(each.getId())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Site names joined with ", "; a null or empty list gives "".
	 */
	private static String siteNames(List<UISite> sites) {
		StringBuilder names = new StringBuilder();
		if (sites != null) {
			for (UISite site : sites) {
				if (names.length() > 0) {
					names.append(", ");
				}
				names.append(site.getName());
			}
		}
		return names.toString();
	}

	/**
	 * For example, token("New") gives "Sites.MSO.New".
	 */
	private static String token(String anchor) {
		return ANCHOR_MSO + "." + anchor;
	}
}
