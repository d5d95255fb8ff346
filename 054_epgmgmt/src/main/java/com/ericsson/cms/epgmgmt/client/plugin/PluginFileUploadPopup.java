package com.ericsson.cms.epgmgmt.client.plugin;

import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentConstantsWrapper;
import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentMessagesWrapper;
import com.ericsson.cms.epgmgmt.client.model.UIEpgFormat;
import com.ericsson.cms.epgmgmt.client.model.UIEpgFormatResult;
import com.ericsson.cms.epgmgmt.client.model.UIPluginInfo;
import com.ericsson.cms.epgmgmt.client.rpc.IPluginMgmtService;
import com.ericsson.cms.epgmgmt.client.rpc.IPluginMgmtServiceAsync;
import com.ericsson.cms.epgmgmt.client.utils.DefaultAsyncCallback;
import com.ericsson.cms.epgmgmt.client.utils.WidgetUtils;
import com.ericsson.cms.epgmgmt.client.widget.ButtonFactory;
import com.ericsson.cms.epgmgmt.client.widget.popups.PopupBuilder;
import com.ericsson.cms.epgmgmt.shared.CallbackAction;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.FileUpload;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.FormPanel;
import com.google.gwt.user.client.ui.HTMLTable;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ImageWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.TextBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Table;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.List;

/**
 * Popup panel for EPG plugin install.
 */
public class PluginFileUploadPopup extends PopupPanel {

   /** Default constants. */
   private static final String DEFAULT_WIDTH = "100%";

   /**
    * Constructor.
    *
    * @param pluginTable Plugin list table to refresh after install.
    */
   public PluginFileUploadPopup(final Table<String, UIPluginInfo> pluginTable) {
      // Auto-hide is off, so a click outside does not close the popup; only cancel or a successful
      // install closes it.
      super(false);
      this.pluginTable = pluginTable;

      final VerticalPanel mainPanel = new VerticalPanel();
      mainPanel.setStyleName("epg_PopupContent");
      // Widgets are added top to bottom, giving the file chooser, then the format details, then
      // the buttons. createForm and createEpgFormPanel refer to installButton only inside
      // handlers, so it is already set by the time they run.
      mainPanel.add(createForm());
      mainPanel.add(createEpgFormPanel());
      mainPanel.add(creatButtonBar());
      mainPanel.setWidth(DEFAULT_WIDTH);
      mainPanel.setHeight("100%");

      setWidget(mainPanel);
      setWidth("400px");
      center();
      setModal(true);
      setAnimationEnabled(true);
      setGlassEnabled(true);
   }

   /**
    * Creates content of a button bar for the popup panel.
    *
    * @return Content of a button bar.
    */
   private Widget creatButtonBar() {
      HorizontalPanel outer = new HorizontalPanel();
      HorizontalPanel panel = new HorizontalPanel();

      installButton = ButtonFactory.createInstallImageButton(
         constants.buttonLabelInstall(),
         new ClickHandler() {
            public void onClick(ClickEvent event) {
               disableOtherPluginsThenInstallPlugin();
            }
         });
      // The button stays disabled until fillEpgPanel accepts an uploaded plugin.
      WidgetUtils.enableButton(installButton, false);
      panel.add(installButton);

      Button cancelButton = ButtonFactory.createCancelButton(new ClickHandler() {
         public void onClick(ClickEvent event) {
            hide();
         }
      });
      panel.add(cancelButton);

      outer.setWidth(DEFAULT_WIDTH);
      outer.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_CENTER);
      outer.add(panel);
      outer.setStyleName("epg-button-panel");

      return outer;
   }

   /**
    * Creates a form to upload epg plugin.
    *
    * @return A widget.
    */
   private Widget createForm() {
      final FormPanel form = new FormPanel();

      // Create a FormPanel and point it at a service.
      form.setAction(GWT.getModuleBaseURL() + "epgManagerService");
      form.setMethod("post");

      fileUpload = new FileUpload();
      // This is the form field name under which the file is posted.
      fileUpload.setName("uploadFormElement");

      fileUpload.addChangeHandler(new ChangeHandler() {
         public void onChange(ChangeEvent event) {
            final String fileName = fileUpload.getFilename();
            // The check is case-sensitive, so "plugin.ZIP" is rejected. A valid choice is uploaded
            // at once, without waiting for the install button.
            if (!"".equals(fileName) && fileUpload.getFilename().endsWith(".zip")) {
               // The indicator stays up until getPluginInfo returns.
               busyIndicator.center();
               form.submit();
            } else {
               // The install button is disabled so that a format read from an earlier file cannot
               // be installed after an invalid choice.
               PopupBuilder.alert(messages.choosePluginFile());
               WidgetUtils.enableButton(installButton, false);
            }
         }
      });

      form.add(fileUpload);

      form.addSubmitCompleteHandler(new FormPanel.SubmitCompleteHandler() {
         public void onSubmitComplete(FormPanel.SubmitCompleteEvent event) {
            // The submit response body is never read. The plugin details are fetched afterwards by
            // a separate getPluginInfo call.
            getPluginInfo();
         }
      });

      // Because we're going to add a FileUpload widget, we'll need to set the
      // form to use the POST method, and multipart MIME encoding.
      form.setEncoding("multipart/form-data");
      form.setMethod("post");

      LabelWidget title = new LabelWidget(constants.epgUploadFileLabel());
      title.setStyleName("epg-title");
      VerticalContainer innerVer = new VerticalContainer();
      innerVer.add(new LabelWidget(constants.epgUploadFileTips()));
      innerVer.add(form);
      innerVer.setSpacing(SPACING_10);

      VerticalContainer outerVer = new VerticalContainer();
      outerVer.add(title);
      outerVer.add(innerVer);
      outerVer.setSpacing(SPACING_15);

      return outerVer;
   }

   /**
    * Creates a panel to display EPG format info.
    *
    * @return A widget for EPG panel.
    */
   private Widget createEpgFormPanel() {
      FlexTable epgInfoForm = new FlexTable();

      typeBox = new TextBoxWidget();
      typeBox.setReadOnly(true);
      epgInfoForm.setText(0, 0, constants.epgTypeLabel());
      epgInfoForm.setWidget(0, 1, typeBox);

      nameBox = new TextBoxWidget();
      nameBox.setReadOnly(true);
      epgInfoForm.setText(1, 0, constants.epgFormatLabel());
      epgInfoForm.setWidget(1, 1, nameBox);

      versionBox = new TextBoxWidget();
      versionBox.setReadOnly(true);
      epgInfoForm.setText(2, 0, constants.epgVersionLabel());
      epgInfoForm.setWidget(2, 1, versionBox);

      jarNameBox = new TextBoxWidget();
      jarNameBox.setReadOnly(true);
      epgInfoForm.setText(3, 0, constants.epgFormatJarNameLabel());
      epgInfoForm.setWidget(3, 1, jarNameBox);

      epgInfoForm.setCellPadding(4);
      epgInfoForm.setCellSpacing(5);
      HTMLTable.CellFormatter formater = epgInfoForm.getCellFormatter();
      // This right-aligns the label column of the four rows added above.
      for (int i = 0; i < epgInfoForm.getRowCount(); i++) {
         formater.setHorizontalAlignment(i, 0, HasHorizontalAlignment.ALIGN_RIGHT);
      }

      ImageWidget alertImage = new ImageWidget("cms_epgmgmt_ui/resources/28px/warning_yellow_28px.svg");
      pluginInfoLabel = new LabelWidget();
      alertContainer = new HorizontalContainer();
      alertContainer.add(alertImage);
      alertContainer.add(pluginInfoLabel);
      // The alert stays hidden until a version mismatch or a conflict with an installed format is
      // found.
      alertContainer.setVisible(false);
      alertContainer.setSpacing(10);
      alertContainer.setCellVerticalAlignment(alertImage, HasVerticalAlignment.ALIGN_MIDDLE);
      alertContainer.setCellVerticalAlignment(pluginInfoLabel, HasVerticalAlignment.ALIGN_MIDDLE);

      contentContainer = new VerticalContainer();
      contentContainer.add(epgInfoForm);
      contentContainer.add(alertContainer);
      contentContainer.setSpacing(5);
      // The details panel stays hidden until an uploaded plugin has been read.
      contentContainer.setVisible(false);

      return contentContainer;
   }

   /**
    * Fills the epg info table.
    */
   private void fillEpgPanel(final UIEpgFormat result) {
      // The format is kept so that installPlugin sends exactly what was shown and checked.
      epgFormat = result;
      typeBox.setText(result.getType().toString());
      nameBox.setText(result.getName());
      versionBox.setText(result.getVersion());
      jarNameBox.setText(result.getJarName());
      contentContainer.setVisible(true);
      // The button is enabled first and then disabled again by whichever check finds a conflict.
      WidgetUtils.enableButton(installButton, true);
      // A plugin built for another framework version is blocked here, before the server is asked
      // about existing formats.
      if (!epgFormat.isMatchedWithFrameworkVersion()) {
         pluginInfoLabel.setText(messages.notSupportPluginVersion());
         alertContainer.setVisible(true);
         WidgetUtils.enableButton(installButton, false);
         return;
      }
      alertContainer.setVisible(false);
      service.getPluginFormatByNameType(
         epgFormat.getType().toString(),
         epgFormat.getName(), new DefaultAsyncCallback<List<UIEpgFormat>>() {
            public void onSuccess(List<UIEpgFormat> formats) {
               // A null list, an empty list, or a list of only deleted formats means nothing
               // conflicts, and the install button keeps the state set above.
               if (formats == null || isAllDeletedFormat(formats)) {
                  return;
               }
               // A same-version match takes precedence, so the jar-name check runs only when no
               // live format has this version, and at most one alert is shown.
               boolean exists = hasVersion(formats, epgFormat.getVersion());
               if (exists) {
                  pluginInfoLabel.setText(messages.installPluginSameVersionExists());
                  alertContainer.setVisible(true);
                  WidgetUtils.enableButton(installButton, false);
               } else {
                  boolean isSameJarName = hasSameJarName(formats, epgFormat
                     .getJarName());
                  if (isSameJarName) {
                     pluginInfoLabel.setText(messages
                        .installPluginSameJarFileExists());
                     alertContainer.setVisible(true);
                     WidgetUtils.enableButton(installButton, false);
                  }
               }
            }
         });

   }

   /**
    * Checks if format list has a certain version.
    *
    * @param formats Format to check.
    * @param version Version to match.
    * @return true if format list has a certain version, else false.
    */
   private boolean hasVersion(List<UIEpgFormat> formats, String version) {
      for (UIEpgFormat format : formats) {
         if (!format.isDeleted() && format.getVersion().equals(version)) {
            return true;
         }
      }
      return false;
   }

   /**
    * Checks if format list has a certain jarname.
    *
    * @param formats Format to check.
    * @param jarName JarName to match.
    * @return true if format list has a certain jarname, else false.
    */
   private boolean hasSameJarName(List<UIEpgFormat> formats, String jarName) {
      for (UIEpgFormat format : formats) {
         if (!format.isDeleted()) {
            String shortJarName = getFileName(format.getJarName());
            String installingShortJarName = getFileName(jarName);
            // Jars match by short file name only, so "a/x.jar" and "b/x.jar" count as the same jar
            // even though their paths differ.
            if (shortJarName.equals(installingShortJarName)) {
               return true;
            }
         }
      }
      return false;
   }

   /**
    * Gets a file name of the full file name including path.
    *
    * @param fullJarName A full file name including path.
    * @return A file name.
    */
   private String getFileName(String fullJarName) {
      // Only the part after the last slash is kept. For example "lib/epg/x.jar" gives "x.jar", a
      // name with no slash comes back whole, and "a/b/" gives "b" because split drops trailing
      // empty strings.
      String[] parts = fullJarName.split("/");
      return parts[parts.length - 1];
   }

   /**
    * If all the epgformats are deleted,we should install the plugin again, it
    * should be ignored.
    *
    * @param formats The relative epgformat list.
    * @return true:deleted.The new plugin can be install. false:Not all deleted.
    */
   private boolean isAllDeletedFormat(List<UIEpgFormat> formats) {
      // An empty list returns true, so it counts as "all deleted" and allows the install.
      for (UIEpgFormat format : formats) {
         if (!format.isDeleted()) {
            return false;
         }
      }
      return true;
   }

   /** Gets information of a plugin. */
   private void getPluginInfo() {
      service.getPluginInfo(new DefaultAsyncCallback<UIEpgFormatResult>() {
         public void onFailure(Throwable caught) {
            busyIndicator.hide();
            super.onFailure(caught);
         }

         public void onSuccess(UIEpgFormatResult result) {
            // This hides the indicator that was shown just before the form was submitted.
            busyIndicator.hide();
            int nResult = result.getResult();
            // Code 0 means the upload was read as a plugin. Codes 1 to 4 map to specific messages,
            // and any other code shows the fixed fallback text.
            if (nResult == 0) {
               fillEpgPanel(result.getUiEpgFormat());
            } else {
               String errMsg = "Unknow error";
               switch (nResult) {
                  case 1:
                     errMsg = messages.uploadFileCorruptedFile();
                     break;
                  case 2:
                     errMsg = messages.uploadFileNoPluginFoud();
                     break;
                  case 3:
                     errMsg = messages.uploadFileNoUploadFile();
                     break;
                  case 4:
                     errMsg = messages.uploadFileIoFaild();
                     break;
                  default:
                     break;
               }
               PopupBuilder.alert(errMsg);
               WidgetUtils.enableButton(installButton, false);
            }
         }
      });
   }

   /** Asks for confirmation, then installs the plugin. */
   private void disableOtherPluginsThenInstallPlugin() {
      // installPlugin runs only after the user confirms, and cancelling the dialog leaves the
      // popup unchanged.
      String msg = messages.installPluginConfirm();
      CallbackAction okAction = new CallbackAction() {
         public void doAction() {
            installPlugin();
         }
      };
      PopupBuilder.confirmWithOkAction(msg, okAction);
   }

   /** Installs a plugin. */
   private void installPlugin() {
      // The file name comes from the upload widget, so it must still hold the file that produced
      // epgFormat.
      service.installPlugin(null, fileUpload.getFilename(), epgFormat,
         new DefaultAsyncCallback<String>() {
            public void onSuccess(String result) {
               // A null or blank reply means success, so the popup closes and the plugin list
               // reloads. Any other text is shown as an error, and the popup stays open so the
               // user can retry.
               if (result == null || result.trim().equals("")) {
                  hide();
                  pluginTable.refresh();
               } else {
                  PopupBuilder.alert(result);
               }
            }
         });
   }

   /** Component constants. */
   private final EPGComponentConstantsWrapper constants = new EPGComponentConstantsWrapper();

   /** Component messages. */
   private final EPGComponentMessagesWrapper messages = new EPGComponentMessagesWrapper();

   /** Plugin service. */
   private final IPluginMgmtServiceAsync service = GWT.create(IPluginMgmtService.class);

   /** Install button. */
   private Button installButton;

   /** Display type of plugin. */
   private TextBoxWidget typeBox;

   /** Display name of plugin. */
   private TextBoxWidget nameBox;

   /** Display version of plugin. */
   private TextBoxWidget versionBox;

   /** Display jar name of plugin. */
   private TextBoxWidget jarNameBox;

   /** Busy indicator widget to show when operating. */
   private final BusyIndicator busyIndicator = new BusyIndicator();

   /** Upload file. */
   private FileUpload fileUpload;

   /** EPG format. */
   private UIEpgFormat epgFormat;

   /** Plugin list table. */
   private final Table<String, UIPluginInfo> pluginTable;

   /** Container for the EPG format info and alert. */
   private VerticalContainer contentContainer;

   /** Alert container for the plugin. */
   private HorizontalContainer alertContainer;

   /** Label to display the plugin information. */
   private LabelWidget pluginInfoLabel;

   /** Spacing. */
   private static final int SPACING_15 = 15;

   /** Spacing. */
   private static final int SPACING_10 = 10;
}
