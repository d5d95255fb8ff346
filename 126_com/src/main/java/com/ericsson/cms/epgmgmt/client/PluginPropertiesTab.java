/*
 * Presents plugin properties as a provider tab named "PluginProperties": a vertical container
 * holding a table whose rows come from a PluginDataProvider. All widgets are built in the
 * constructor, and getPluginProperties hands out that table.
 */
package com.ericsson.cms.epgmgmt.client;

import com.ericsson.cms.epgmgmt.client.i18n.EPGComponentConstants;
import com.ericsson.cms.epgmgmt.client.i18n.EPGComponentMessages;
import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.ui.Composite;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneApplication;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Table;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.Map;

public class PluginPropertiesTab extends Composite implements IProviderTab {

	private EPGComponentConstants constants =
		(EPGComponentConstants) GWT.create(EPGComponentConstants.class);

	/** An instance of EPGComponentMessages */
	private EPGComponentMessages constantsMsg =
		(EPGComponentMessages) GWT.create(EPGComponentMessages.class);

	private ProviderTree providerTree;
	private NeptuneSecurity security;
	private VerticalContainer mainPanel;
	
	private LabelWidget pluginMsgLabel;

	private PluginDataProvider pluginDataProvider;

	private Table<Long, PluginPropertyRecord> table;

	public PluginPropertiesTab(Map<String, String> info, ProviderTree providerTree) {
		this.providerTree = providerTree;
		// Security is read once from the application when the tab is built.
		security = NeptuneApplication.getApplication().getSecurity();
		mainPanel = new VerticalContainer();
		pluginMsgLabel = new LabelWidget(constants.providerDisplayMsg());
		pluginDataProvider = new PluginDataProvider(info, providerTree);
		// A GWT Composite must have initWidget called once before it is shown; here mainPanel
		// becomes the tab's root widget.
		initWidget(mainPanel);
		mainPanel.setSpacing(10);
		// The provider must exist first, since the table is constructed around it.
		table = new Table<Long, PluginPropertyRecord>(pluginDataProvider);
		// The provider answers its own initialize with immediate success and no remote call; both
		// callbacks here do nothing.
		table.initialize(new NeptuneAsyncCallback<Void>() {

			@Override
			public void onNeptuneFailure(Throwable caught) {
				
			}

			@Override
			public void onNeptuneSuccess(Void result) {
				
			}
		});
		// The table is the only child placed in mainPanel.
		mainPanel.add(table);
	}

	/**
	 * returns instance of a Table
	 * @return Table table
	 */
	public Table<Long, PluginPropertyRecord> getPluginProperties(){
		return table;
	}

	/**
	 * @see com.ericsson.cms.epgmgmt.client.IProviderTab#getName()
	 */
	@Override
	public String getName() {
		return "PluginProperties";
	}


	/**
	 * @see com.ericsson.cms.epgmgmt.client.IProviderTab#getDisplayName()
	 */
	@Override
	public String getDisplayName() {
		return constants.pluginPropertiesDisplayMsgTab();
	}


	/**
	 * @see com.ericsson.cms.epgmgmt.client.IProviderTab#setSelected(boolean)
	 */
	@Override
	public void setSelected(boolean selected) {
		
	}


}
