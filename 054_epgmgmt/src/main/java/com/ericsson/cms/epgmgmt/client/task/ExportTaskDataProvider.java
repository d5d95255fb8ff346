/*
 * Supplies the export-specific behaviour of the task list: it opens an ExportTaskDialog for a task
 * and renders the trigger column. Each trigger cell shows the localized label of the row's
 * TriggerType. For the "triggerType" property with ONDEMAND, it builds warning text when the
 * subscribed ingest task or the depending provider is disabled. When any such text exists, a
 * warning icon carrying that text is placed before the label.
 */
package com.ericsson.cms.epgmgmt.client.task;

import com.ericsson.cms.epgmgmt.client.model.UIOrderedTask;
import com.ericsson.cms.epgmgmt.client.model.UIPartner;
import com.ericsson.cms.epgmgmt.client.model.UITask;
import com.ericsson.cms.epgmgmt.client.model.enumeration.TriggerType;
import com.ericsson.cms.epgmgmt.client.widget.ButtonFactory;
import com.ericsson.cms.epgmgmt.client.widget.CustomizableHorizontalView;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.ColumnBase;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.View;

public class ExportTaskDataProvider extends AbstractTaskDataProvider {

    
    /**
     * constructor
     * @param partner
     * @param parent
     */
    public ExportTaskDataProvider(UIPartner partner, AbstractTaskListViewPanel parent) {
        super(partner, parent);
    }

    /* (non-Javadoc)
  * @see com.ericsson.cms.epgmgmt.client.task.AbstractTaskDataProvider#getTaskDialog(com.ericsson.cms.epgmgmt.client.model.UITask, com.ericsson.cms.epgmgmt.client.model.UIPartner, com.ericsson.cms.epgmgmt.client.task.AbstractTaskListViewPanel)
  */
    @Override
    AbstractTaskDialog getTaskDialog(UITask task, UIPartner partner, AbstractTaskListViewPanel parent) {
        // Opens the dialog for an existing task.
        return new ExportTaskDialog(task, partner, parent);
    }

    /* (non-Javadoc)
     * @see com.ericsson.cms.epgmgmt.client.task.AbstractTaskDataProvider#createTriggerColumn(java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    protected ColumnBase<String, UIOrderedTask> createTriggerColumn(String name, String label, final String propertyName) {
        ColumnBase<String, UIOrderedTask> c = new ColumnBase<String, UIOrderedTask>(name, label) {
            @Override
            public View<String> getView( UIOrderedTask task) {
                CustomizableHorizontalView view = new CustomizableHorizontalView();
                Object value = task.getProperty(propertyName);
                // The property value must be a non-null TriggerType, because its localize key is
                // read immediately.
                TriggerType triggerType = (TriggerType)value;
                String triggerTypeLabel = constants.getString(triggerType.getLocalizeKey());
                LabelWidget label = new LabelWidget(triggerTypeLabel);
                view.getContainer().add(label);
               
                // Warnings apply only to the "triggerType" column and only to on-demand triggers.
                if (propertyName.equals("triggerType") && triggerType == TriggerType.ONDEMAND) {
                    StringBuilder warningMsg = new StringBuilder();
                    if (task.isSubscribedIngestTaskDisabled()) {
                        warningMsg.append(messages.ingestionTaskDisabledWarnMessage(task.getSubscribedIngestTaskName()));
                    }
                    if (task.isDependingProviderDisabled()) {
                        // The provider warning is prefixed with a newline, so when only the
                        // provider is disabled the text begins with one.
                        warningMsg.append("\n" + messages.providerDisabledWarnMessage(task.getDependingProviderName()));
                    }
                    
                    if (warningMsg.length() > 0) {
                        ButtonWidget warningIcon = ButtonFactory.createWarningSmallImageButton(warningMsg.toString(), null);
                        // Inserting at index 0 puts the icon in front of the label.
                        view.getContainer().insert(warningIcon, 0);
                    }
                    
                }
                return view;
            }
        };
        // Every cell in this column uses the text data-cell style.
        c.setCellStyle("nwt-TableColumnPanel-dataCell-text");
        return c;
    }
}
