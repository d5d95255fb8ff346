/*
 * Supplies the normalization-rule table with four columns (id, enabled icon, name, update date)
 * and loads groups through the rules RPC service. getRecords asks the server for a list already
 * sorted by the column name and direction of the sort feature set through setParentSortFeature, so
 * that setter must be called before the first load. Every RPC call is wrapped in start and finish
 * notifications to an optional IBusyNotifier, and finish is sent only after the caller's callback
 * has run. initialize has nothing to load and succeeds at once.
 */
package com.ericsson.cms.epgmgmt.client.rules;

import com.ericsson.cms.epgmgmt.client.i18n.EPGComponentConstants;
import com.ericsson.cms.epgmgmt.client.model.UiNormalizationGroup;
import com.ericsson.cms.epgmgmt.client.rpc.IRulesService;
import com.ericsson.cms.epgmgmt.client.rpc.IRulesServiceAsync;
import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Image;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Column;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.ColumnBase;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.DataProvider;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.SortFeatureImpl;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.View;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.label.LabelStringView;

import java.util.ArrayList;
import java.util.List;

public class NormalizationRulesDataProvider implements DataProvider<Long, UiNormalizationGroup> {
	
	/**
	 * The four columns in the order they are added; the same list is returned by both getColumns
	 * and getSortColumns.
	 */
	private final List<Column<?, UiNormalizationGroup>> columns;
	private final ColumnBase<String, UiNormalizationGroup> idColumn;
	private final ColumnBase<Image, UiNormalizationGroup> enabledColumn;
	private final ColumnBase<String, UiNormalizationGroup> nameColumn;
	private final ColumnBase<String, UiNormalizationGroup> updateDateColumn;
	
	private EPGComponentConstants constants = (EPGComponentConstants) GWT.create(EPGComponentConstants.class);
	private IRulesServiceAsync rpcService = (IRulesServiceAsync) GWT.create(IRulesService.class);
	
	private SortFeatureImpl<Long, UiNormalizationGroup> parentSortFeature;
	
	/**
	 * Receives one start and one finish call around each RPC made by this provider.
	 */
	public interface IBusyNotifier {
		void startingToBeBusy();
		void doneBeingBusy();
	}
	
	/**
	 * Internal column names; the visible headers come from the constants instead.
	 */
	private static String ID_COLUMN = "id";
	private static String ENABLED_COLUMN = "enabled";
	private static String NAME_COLUMN = "name";
	private static String UPDATE_DATE_COLUMN = "updateDate";
	
	private IBusyNotifier busyNotifier;
	
	
	public NormalizationRulesDataProvider(NormalizationRulesTabPanel listsPanel) {
		columns = new ArrayList<Column<?,UiNormalizationGroup>>();
		
		idColumn = new ColumnBase<String, UiNormalizationGroup>(ID_COLUMN, constants.ruleIdColumn()) {
			@Override
			public View<String> getView(UiNormalizationGroup record) {
				// The key goes through String.valueOf, so a null key shows as the text "null".
				LabelStringView lb = new LabelStringView( String.valueOf(record.getKey()));
				return (View) lb;

			}           
		};
		idColumn.setCellStyle("nwt-TableColumnPanel-dataCell-numeric");
		columns.add(idColumn);
	
		enabledColumn = new ColumnBase<Image, UiNormalizationGroup>(ENABLED_COLUMN,  constants.ruleEnabledColumn()) {
           /**
            * Get the view for a record's cell.
            *
            * @param record the <code>Record</code> to get the view from
            * @return the view of the specified record
            */
           @Override
           public View<Image> getView(UiNormalizationGroup record) {
        	   // A null flag gets the disabled icon, the same as false, so three possible values
        	   // map onto two images.
        	   if(record.getEnabled()!=null){
        		   ImageView lb;
        		   if(record.getEnabled()) {
        			   lb = new ImageView( "cms_epgmgmt_ui/images/enabled.png");
        		   } else {
        			   lb = new ImageView( "cms_epgmgmt_ui/images/disabled.png");
        		   }
        		   
        		   return lb;
        	   } else {
     			  ImageView lb = new ImageView( "cms_epgmgmt_ui/images/disabled.png");
     			  return lb;
        	   }
                
           }
		};
		enabledColumn.setCellStyle("nwt-TableColumnPanel-dataCell-icon");
		columns.add(enabledColumn);
		
		nameColumn = new ColumnBase<String, UiNormalizationGroup>(NAME_COLUMN, constants.ruleNameColumn()) {
           @Override
           public View<String> getView(UiNormalizationGroup record) {
              // A null name also renders as the literal text "null".
              return (View) new LabelStringView(String.valueOf(record.getName()));
           }
		};
		nameColumn.setCellStyle("nwt-TableColumnPanel-dataCell-text");
		columns.add(nameColumn);
		
		updateDateColumn = new ColumnBase<String, UiNormalizationGroup>(UPDATE_DATE_COLUMN, constants.ruleUpdateDateColumn()) {
	           @Override
	           public View<String> getView(UiNormalizationGroup record) {
	        	   // The formatter is built for each cell from the date pattern held in the
	        	   // constants.
	        	   final DateTimeFormat dateFormatter = DateTimeFormat.getFormat(constants.dateFormat());
	           		LabelStringView lb = new LabelStringView(dateFormatter.format(record.getUpdateDate()));
	           		return (View) lb;
	           }
			};
			updateDateColumn.setCellStyle("nwt-TableColumnPanel-dataCell-date");
			columns.add(updateDateColumn);
	}

	@Override
	public ColumnBase<String, UiNormalizationGroup> getDefaultSortColumn() {
		// The table starts out sorted by name.
		return nameColumn;
	}

	@Override
	public List<Column<?, UiNormalizationGroup>> getSortColumns() {
		return columns;
	}

	@Override
	public List<Column<?, UiNormalizationGroup>> getColumns() {
		return columns;
	}

	@Override
	public void getRecord(Long key, final AsyncCallback<UiNormalizationGroup> callback) {
		// The busy start is sent before the request, and the finish is sent in both outcomes after
		// the caller's callback, so start and finish stay paired.
		notifyBusyStart();
		rpcService.getNormalizationGroup(key, new AsyncCallback<UiNormalizationGroup>() {
			@Override
			public void onFailure(Throwable caught) {
				callback.onFailure(caught);
				notifyBusyFinish();
			}

			@Override
			public void onSuccess(UiNormalizationGroup result) {
				callback.onSuccess(result);
				notifyBusyFinish();
			}
			
		});
	}

	@Override
	public void getRecords(final AsyncCallback<List<UiNormalizationGroup>> callback) {
		notifyBusyStart();
		// The sort column and direction are read when the call is made, so the server returns rows
		// in the order the table currently shows. If parentSortFeature was never set, this throws
		// NullPointerException.
		rpcService.getNormalizationGroups(getParentSortFeature().getSortColumnName(), getParentSortFeature().isAscending(), new AsyncCallback<List<UiNormalizationGroup>>() {
			@Override
			public void onSuccess(List<UiNormalizationGroup> result) {
				callback.onSuccess(result);
				notifyBusyFinish();
			}

			@Override
			public void onFailure(Throwable caught) {
				callback.onFailure(caught);
				notifyBusyFinish();
			}
		});
	}

	@Override
	public void initialize(AsyncCallback<Void> callback) {
		// nothing to do
		callback.onSuccess(null);
	}

	@Override
	public boolean isCheckboxEnabled() {
		return true;
	}

	@Override
	public boolean isRecordCountEnabled() {
		return true;
	}

	public SortFeatureImpl<Long, UiNormalizationGroup> getParentSortFeature() {
		return parentSortFeature;
	}

	public void setParentSortFeature(
			SortFeatureImpl<Long, UiNormalizationGroup> parentSortFeature) {
		this.parentSortFeature = parentSortFeature;
	}

	/**
	 * Optional; while it is null, the notify helpers do nothing.
	 */
	public void setBusyNotifier(IBusyNotifier busyNotifier) {
		this.busyNotifier = busyNotifier;
	}
	
	private void notifyBusyStart() {
		if(busyNotifier!=null) {
			busyNotifier.startingToBeBusy();
		}
	}
	
	private void notifyBusyFinish() {
		if(busyNotifier!=null) {
			busyNotifier.doneBeingBusy();
		}
	}
}
