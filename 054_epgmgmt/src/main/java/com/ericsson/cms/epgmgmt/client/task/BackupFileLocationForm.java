/*
 * Form for a task's backup endpoint, offering file, FTP and SFTP location types and no
 * plugin-specific attributes.
 */
package com.ericsson.cms.epgmgmt.client.task;

import com.ericsson.cms.epgmgmt.client.model.UIEndPoint;
import com.ericsson.cms.epgmgmt.client.model.UIEndPointEnum;
import com.ericsson.cms.epgmgmt.client.model.UITask;
import com.ericsson.cms.epgmgmt.client.model.enumeration.EndpointCategory;
import com.ericsson.cms.epgmgmt.client.widget.basic.TypedListBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.converter.StringConverter;

import java.util.Map;

public class BackupFileLocationForm extends EndpointForm {
  public BackupFileLocationForm(UITask model, EndpointCategory type) {
    super(model, type);
    // The superclass constructor has already run, so these fields are set after it. The form edits
    // the task's backup endpoint, or a new empty one when the task has none.
    endPoint = (model.getBackupEndpoint() == null) ? new UIEndPoint() : model.getBackupEndpoint();
    // Format names start empty, and the type list must be in place before buildUI, which runs
    // last.
    originalFormatName = "";
    selectedFormatName = "";
    endPointTypeList = new BackupFileLocationList();
    buildUI();
  }

  @Override
  protected void endpointTypeValueChanged(String formatName) {
    refillIfValueUnchanged(formatName);
    setEnpointWidgetDisplayAttributes(endPointTypeList.getSelectedItem(), null);
  }

  /**
   * Backup locations carry no plugin attributes, so this and the next override do nothing.
   */
  @Override
  protected void setPluginSpecificAttributesToEndpoint(Map<String, Object> pluginAttributes, UIEndPoint uiEndpoint) {
  }

  @Override
  protected void applyPluginSpecificAttributes(String formatName, int selectedIndex) {
  }

  class BackupFileLocationList extends TypedListBoxWidget<String> {
    public BackupFileLocationList() {
      super(new StringConverter());
      addDefaultItems();
    }

    public void addDefaultItems() {
      // Clearing first keeps repeated calls from duplicating entries. Item values are the
      // lower-case enum names, for example FTP gives ftp.
      this.clear();
      addItem(constants.locationTypeFile(), UIEndPointEnum.FILE.name().toLowerCase());
      addItem(constants.locationTypeFTP(), UIEndPointEnum.FTP.name().toLowerCase());
      addItem(constants.locationTypeSFTP(), UIEndPointEnum.SFTP.name().toLowerCase());
    }

  }
}
