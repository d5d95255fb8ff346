/*
 * Builds a two-tab GWT editor for an HTTP endpoint: a URL plus a list of header name/value rows on
 * one tab, and a basic-auth user id and password on the other. setEndPointValues copies the
 * endpoint's fields into the text boxes, populateValues writes the edited values into a given
 * endpoint, and validate collects messages while marking the failing fields. createDetailTab must
 * run before validate, because it creates the two forms that the validation methods write errors
 * into. Header rows are HttpHeaderWidget children of one vertical panel, and
 * checkIfshowAddRemoveButtons recomputes which rows show their add and remove buttons after each
 * change. A single row left fully blank counts as no headers, both when saving and when
 * validating.
 */
package com.ericsson.cms.epgmgmt.client.task.enpoint;

import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentConstantsWrapper;
import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentMessagesWrapper;
import com.ericsson.cms.epgmgmt.client.model.UIEndPoint;
import com.ericsson.cms.epgmgmt.client.task.IEndPointWidget;
import com.ericsson.cms.epgmgmt.client.utils.CollectionUtils;
import com.ericsson.cms.epgmgmt.client.utils.StringUtils;
import com.ericsson.cms.epgmgmt.client.utils.WidgetUtils;
import com.ericsson.cms.epgmgmt.client.widget.ButtonFactory;
import com.ericsson.cms.epgmgmt.client.widget.MultiColumnForm;
import com.ericsson.cms.epgmgmt.client.widget.ToggleImage;
import com.ericsson.cms.epgmgmt.client.widget.basic.ButtonWidget;
import com.ericsson.cms.epgmgmt.client.widget.basic.PasswordTextBoxWidget;
import com.ericsson.cms.epgmgmt.client.widget.basic.TextBoxWidget;
import com.google.common.base.Strings;
import com.google.common.collect.Maps;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.PasswordTextBox;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.TabContainer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EndpointHttpWidget implements IEndPointWidget
{
   private final EPGComponentConstantsWrapper constants = new EPGComponentConstantsWrapper();
   private final EPGComponentMessagesWrapper constantsMsg = new EPGComponentMessagesWrapper();

   /**
    * Header values longer than this many characters get a tooltip with the full text; a
    * 30-character value gets one, a 26-character value does not.
    */
   private static final int SHOW_TITLE_LENGTH = 26;
   private static final String HTTPS = "https://";
   private static final String HTTP = "http://";

   private final UIEndPoint uiEndPoint;
   private MultiColumnForm normalForm;
   private MultiColumnForm basicAuthForm;
   private final TextBoxWidget urlValueWidget = new TextBoxWidget();
   private final TextBoxWidget userValueWidget = new TextBoxWidget();
   private final PasswordTextBox passwordValueWidget = new PasswordTextBoxWidget();
   private final VerticalPanel httpHeadersWholeContainer = new VerticalPanel();
   private final VerticalPanel urlValueContainer = new VerticalPanel();
   /**
    * Static, so the limit is shared by every instance; once the row count reaches it, no row shows
    * an add button.
    */
   private static int maxHttpHeaderNumber = 10;

   /**
    * Only the input limits are set here; no form or header row exists until createDetailTab is
    * called.
    */
   public EndpointHttpWidget(UIEndPoint uiEndPoint)
   {
      this.uiEndPoint = uiEndPoint;
      initForm();
   }

   private void initForm()
   {
      urlValueWidget.setMaxLength(100);
      urlValueWidget.setWidth("253px");
      userValueWidget.setMaxLength(20);
      passwordValueWidget.setMaxLength(100);
   }

   @Override
   public void setEndPointValues()
   {
      if (uiEndPoint == null) {
         return;
      }
      urlValueWidget.setText(uiEndPoint.getHttpUrl());
      userValueWidget.setText(uiEndPoint.getUserName());
      passwordValueWidget.setText(uiEndPoint.getPassword());
   }

   @Override
   public Widget createDetailTab()
   {
      // createNormalTab and createBasicAuthTab assign the form fields, so each must run before its
      // form is added. Every call builds new forms around the same field widgets.
      TabContainer tab = new TabContainer();
      tab.setWidth("370px");
      tab.setHeight("100%");
      createNormalTab();
      tab.add(normalForm, constants.normalTabLabel());
      createBasicAuthTab();
      tab.add(basicAuthForm, constants.basicAuthTabLabel());
      // Opens on the URL and headers tab.
      tab.selectTab(0);
      return tab;
   }

   private void createNormalTab()
   {
      normalForm = new MultiColumnForm();
      // The URL box sits in its own container so that error messages can be attached to the
      // container as well as to the box.
      urlValueContainer.add(urlValueWidget);
      urlValueContainer.setSpacing(3);
      normalForm.addField(new LabelWidget(constants.apiReceiverUrl()), urlValueContainer, true);
      normalForm.addField(new LabelWidget(constants.httpHeader()), httpHeadersWholeContainer);
      // addHttpHeadersWidget clears the panel and rebuilds the rows from uiEndPoint, so rows typed
      // since the last build are replaced; button visibility is then fixed for the new row count.
      addHttpHeadersWidget();
      checkIfshowAddRemoveButtons();
   }

   private void createBasicAuthTab()
   {
      basicAuthForm = new MultiColumnForm();
      basicAuthForm.addField(new LabelWidget(constants.userid()), userValueWidget, true);
      basicAuthForm.addField(new LabelWidget(constants.password()), passwordValueWidget);
   }

   @Override
   public void populateValues(final UIEndPoint endpointToPop)
   {
      // URL and user are trimmed but the password is stored as typed, so its leading and trailing
      // spaces are kept.
      endpointToPop.setHttpUrl(urlValueWidget.getValue().trim());
      endpointToPop.setUserName(userValueWidget.getValue().trim());
      endpointToPop.setPassword(passwordValueWidget.getValue());
      endpointToPop.setHttpHeader(populateHttpHeadersValue());
   }

   private Map<String, String> populateHttpHeadersValue()
   {
      // A LinkedHashMap keeps row order. If two rows share a name, put lets the later row's value
      // replace the earlier one.
      Map<String, String> allHttpHeaders = new LinkedHashMap<String, String>();
      // Without this, one blank row would be saved as an entry with an empty name and value.
      if (isSingleEmptyHeader())
      {
          return allHttpHeaders;
      }
      for (int i = 0; i < httpHeadersWholeContainer.getWidgetCount(); i++)
      {
         HttpHeaderWidget headerWidget = (HttpHeaderWidget) httpHeadersWholeContainer.getWidget(i);
         allHttpHeaders.put(headerWidget.getHeaderName(), headerWidget.getHeaderValue());
      }
      return allHttpHeaders;
   }

   /**
    * True only when there is exactly one row and both its name and value are blank after trimming;
    * two blank rows return false and are validated as errors.
    */
   protected boolean isSingleEmptyHeader()
   {
      return (httpHeadersWholeContainer.getWidgetCount() == 1)
            && noHeaderInput((HttpHeaderWidget) httpHeadersWholeContainer.getWidget(0));
   }

   @Override
   public List<String> validate()
   {
      // Clearing first stops error marks from an earlier run lingering on fields that are now
      // valid.
      clearVaildationError();
      List<String> validationMessages = new ArrayList<String>();
      // Messages come back in a fixed order: URL, then credentials, then headers.
      validationMessages.addAll(validateHttpUrl());
      validationMessages.addAll(validateCredentials());
      validationMessages.addAll(validateHttpHeaders());
      return validationMessages;
   }

   private boolean isUrlHttpProtocol()
   {
      // Tests the untrimmed text, so a URL typed with a leading space fails here even though
      // populateValues would trim it.
      return (urlValueWidget.getValue().startsWith(HTTP) || urlValueWidget.getValue().startsWith(HTTPS));
   }

   private List<String> validateCredentials()
   {
      List<String> validationMessages = new ArrayList<String>();
      // The second check on the user id runs only when checkRequired returns true.
      if (WidgetUtils.checkRequired(basicAuthForm, userValueWidget, constantsMsg.requiredUserName(), validationMessages)) {
         WidgetUtils.checkAnd(basicAuthForm, userValueWidget, constantsMsg.invalidUserName(), validationMessages);
      }

      // the password must not contain '&'
      if (!passwordValueWidget.getText().isEmpty() && passwordValueWidget.getText().indexOf('&') != -1) {
         validationMessages.add(constantsMsg.invalidPassword());
         basicAuthForm.setErrorMessage(passwordValueWidget, constantsMsg.invalidPassword());
      }

      return validationMessages;
   }

   private List<String> validateHttpUrl()
   {
      List<String> validationMessages = new ArrayList<String>();

      // When checkRequired returns false, the container also gets the message and the method
      // returns early, so the protocol and host checks are skipped.
      if (!WidgetUtils.checkRequired(normalForm, urlValueWidget, constantsMsg.requireHttpUrl(), validationMessages))
      {
         normalForm.setErrorMessage(urlValueContainer, constantsMsg.requireHttpUrl());
         return validationMessages;
      }

      // The protocol and host checks are independent, so one URL can produce both messages.
      if (!isUrlHttpProtocol())
      {
         WidgetUtils.addErrorMessage(normalForm, urlValueWidget, constantsMsg.httpProcotolSupported(),
               validationMessages);
         normalForm.setErrorMessage(urlValueContainer, constantsMsg.httpProcotolSupported());
      }
      if (hasNoUrlString()) {
         WidgetUtils.addErrorMessage(normalForm, urlValueWidget, constantsMsg.validUrlRequired(),
                 validationMessages);
         normalForm.setErrorMessage(urlValueContainer, constantsMsg.validUrlRequired());
      }
      return validationMessages;
   }

   private boolean hasNoUrlString() {

      final int index = urlValueWidget.getValue().lastIndexOf("//");
      String urlpart = urlValueWidget.getValue().substring(index + 2);

      return StringUtils.isBlank(urlpart);
   }
   /**
    * Validates all HTTP headers.
    */
   private List<String> validateHttpHeaders()
   {
      List<String> validationMessages = new ArrayList<String>();
      boolean hasError = false;
      if (isSingleEmptyHeader())
      {
          return validationMessages;
      }
      for (int i = 0; i < httpHeadersWholeContainer.getWidgetCount(); i++)
      {
         HttpHeaderWidget headerWidget = (HttpHeaderWidget) httpHeadersWholeContainer.getWidget(i);
         // Calling validateSingleHeader before the || makes every row get checked and marked; with
         // the operands swapped, short-circuiting would skip rows after the first error.
         hasError = validateSingleHeader(headerWidget) || hasError;
      }

      if(hasError) {
         // Only one summary message is added, however many rows have empty fields.
         validationMessages.add(constantsMsg.requireHttpHeaderOrValue());
      }
      // Duplicate names are checked even when rows already have empty-field errors.
      validationMessages.addAll(checkDuplicateHeader());

      return validationMessages;
   }

   private boolean noHeaderInput(HttpHeaderWidget headerWidget)
   {
      return headerWidget.getHeaderName().trim().isEmpty()
            && headerWidget.getHeaderValue().trim().isEmpty();
   }

   /**
    * Validates a single HTTP header.
    */
   private boolean validateSingleHeader(HttpHeaderWidget headerWidget)
   {
      // A row has one error icon, so when both fields are empty the value message replaces the
      // name message as its tooltip.
      boolean hasError = false;
      if (headerWidget.getHeaderName().trim().isEmpty())
      {
         headerWidget.setError(constantsMsg.httpHeaderIsEmpty());
         hasError = true;
      }
      if (headerWidget.getHeaderValue().trim().isEmpty())
      {
         headerWidget.setError(constantsMsg.httpHeaderValueIsEmpty());
         hasError = true;
      }
      return hasError;
   }

   /**
    * Checks HTTP headers for duplicates
    */
   private List<String> checkDuplicateHeader()
   {
      List<String> validationMessages = new ArrayList<String>();
      // Names are already trimmed by getHeaderName and are lowercased here, so "Accept" and
      // "ACCEPT" collide. The first occurrence is left unmarked; each later one is marked and adds
      // its own message.
      Set<String> headerSet = new HashSet<String>();
      for (int i = 0; i < httpHeadersWholeContainer.getWidgetCount(); i++)
      {
         HttpHeaderWidget headerWidget = (HttpHeaderWidget) httpHeadersWholeContainer.getWidget(i);
         String headerName = headerWidget.getHeaderName();
         // Rows with an empty name are skipped here because validateSingleHeader already reports
         // them.
         if(StringUtils.isNotEmpty(headerName)) {
            if (!headerSet.add(headerName.toLowerCase()))
            {
               headerWidget.setError(constantsMsg.duplicateHttpHeaderFound(headerName));
               validationMessages.add(constantsMsg.duplicateHttpHeaderFound(headerName));
            }
         }
      }
      return validationMessages;
   }

   @Override
   public void clearVaildationError()
   {
      // The forms exist only after createDetailTab, so these checks let this run before the tab is
      // built.
      if (normalForm != null) {
         normalForm.clearErrorMessage();
      }
      if (basicAuthForm != null) {
         basicAuthForm.clearErrorMessage();
      }
      for (int i = 0; i < httpHeadersWholeContainer.getWidgetCount(); i++)
      {
         HttpHeaderWidget headerWidget = (HttpHeaderWidget) httpHeadersWholeContainer.getWidget(i);
         // Passing null hides the icon and empties its tooltip.
         headerWidget.setError(null);
      }
   }

   @Override
   public void refreshExportToFolder(boolean isExportToFolder)
   {
      // nothing required
   }

   private void addHttpHeadersWidget()
   {
      httpHeadersWholeContainer.clear();
      // A null uiEndPoint, which setEndPointValues allows, counts as one without headers.
      if (uiEndPoint == null || CollectionUtils.isEmpty(uiEndPoint.getHttpHeader()))
      {
         // Adds one blank placeholder row so the user always has a row to type into.
         addHeaderWidget(Maps.immutableEntry("",""));
         return;
      }
      for (Map.Entry<String, String> headerKV : uiEndPoint.getHttpHeader().entrySet())
      {
         addHeaderWidget(headerKV);
      }
   }

   private void addHeaderWidget(Map.Entry<String, String> headerKV)
   {
      httpHeadersWholeContainer.add(new HttpHeaderWidget(headerKV));
   }

   /**
    * An inner class so that its button handlers can reach the outer panel and methods. Cells are
    * laid out as name (0), value (1), remove (2), add (3) and error icon (4), and
    * checkIfshowAddRemoveButtons depends on these column indices.
    */
   class HttpHeaderWidget extends Composite
   {
      private final HorizontalContainer singleHeaderContainer = new HorizontalContainer();
      private final TextBoxWidget headerNameWidget = new TextBoxWidget();
      private final TextBoxWidget headerValueWidget = new TextBoxWidget();
      private final ToggleImage<Object> error = new ToggleImage<Object>("cms_epgmgmt_ui/images/error.png", null);
      private ButtonWidget removeButton = null;
      private ButtonWidget addButton = null;

      public HttpHeaderWidget(Map.Entry<String, String> headerKV)
      {
         singleHeaderContainer.setSpacing(3);
         headerNameWidget.setWidth("100px");
         headerValueWidget.setWidth("150px");
         removeButton = ButtonFactory.createDeleteRowSmallImageButton(constants.removeHttpHeaderTip(),
               new ClickHandler()
               {
                  @Override
                  public void onClick(ClickEvent event)
                  {
                     // The row removes itself, and the button visibility of the remaining rows is
                     // then recomputed.
                     httpHeadersWholeContainer.remove(HttpHeaderWidget.this);
                     checkIfshowAddRemoveButtons();
                  }
               });
         addButton = ButtonFactory.createAddRowSmallImageButton(constants.addMoreHttpHeaderTip(),
               new ClickHandler()
               {
                  @Override
                  public void onClick(ClickEvent event)
                  {
                     // A blank row is appended at the end, and the add button then moves to that
                     // new last row.
                     addHeaderWidget(Maps.immutableEntry("",""));
                     checkIfshowAddRemoveButtons();
                  }
               });

         // showHeader runs first so that the name and value take columns 0 and 1 before the icons
         // are appended.
         showHeader(headerKV);
         showAddRemoveButtons();
      }

      /**
       * Adds the add and remove buttons to this widget, but only if the widget
       * image button is not null. The order in which these buttons are added
       * must be maintained.
       */
      private void showAddRemoveButtons() {
            // Adding remove before add puts them in columns 2 and 3, the indices
            // checkIfshowAddRemoveButtons uses.
            if (removeButton != null)
                addIconToContainer(removeButton);
            if (addButton != null)
                addIconToContainer(addButton);
            addIconToContainer(error);
            // The icon stays hidden until setError receives a non-empty message.
            error.setVisible(false);
      }

      private void showHeader(Map.Entry<String, String> headerKV) {
            singleHeaderContainer.add(headerNameWidget);
            singleHeaderContainer.add(headerValueWidget);
            headerNameWidget.setMaxLength(100);
            headerNameWidget.setValue(headerKV.getKey(), false);
            headerValueWidget.setMaxLength(100);
            headerValueWidget.setValue(headerKV.getValue(), false);
            // The tooltip is set only from the initial value, so later edits to the value do not
            // change it.
            showTitle(headerValueWidget, headerKV.getValue());

            // Composite requires initWidget to be called once; after that, the row renders as this
            // container.
            initWidget(singleHeaderContainer);
      }

      public String getHeaderName()
      {
         // Trimmed, so callers compare and store names without surrounding spaces.
         return headerNameWidget.getValue().trim();
      }

      public String getHeaderValue()
      {
         return headerValueWidget.getValue().trim();
      }

      public void setError(String msg)
      {
         // An empty or null message hides the icon; any other message shows it and becomes its
         // tooltip.
         error.setVisible(!Strings.isNullOrEmpty(msg));
         error.setTitle(Strings.nullToEmpty(msg));
      }

      public TextBoxWidget getTextBox() {
            return headerNameWidget;
      }

      /**
       * Shows an widget in a specified column in this row by changing it's
       * visibility.
       */
      private void showWidget(boolean visible, int column) {
            // Indices beyond the container are ignored. A hidden widget's cell is shrunk to 1px so
            // that it does not leave a gap.
            if (column < singleHeaderContainer.getWidgetCount()) {
                    Widget widget;
                    widget = singleHeaderContainer.getWidget(column);
                    widget.setVisible(visible);
                    singleHeaderContainer.setCellWidth(widget, visible ? "20px" : "1px");
            }
      }

      private void showTitle(Widget w, String title) {
         if (Strings.nullToEmpty(title).length() > SHOW_TITLE_LENGTH) {
            w.setTitle(title);
         }
      }

      /**
       * Adds the icon to the container and sets its properties.
       */
      private void addIconToContainer(Widget w) {
            singleHeaderContainer.add(w);
            singleHeaderContainer.setCellVerticalAlignment(w, HasVerticalAlignment.ALIGN_MIDDLE);
            singleHeaderContainer.setCellWidth(w, "20px");
            singleHeaderContainer.setCellHorizontalAlignment(w, HasHorizontalAlignment.ALIGN_CENTER);
      }

   }

   /**
    * Checks if the add and remove buttons should be shown or hidden.
    */
   protected void checkIfshowAddRemoveButtons() {
      // Example with a limit of 10: for 3 rows, every row shows remove and only the row at index 2
      // shows add. A single row shows add but not remove, and at 10 rows no row shows add.
      int count = httpHeadersWholeContainer.getWidgetCount();
      int removeButtonColumnIndex = 2;
      int addButtonColumnIndex = 3;

      for (int i = 0; i < count; i++) {
         final boolean isShowAddButton = ((count - 1) == i) && count < maxHttpHeaderNumber;
         final  boolean isShowRemoveButton = count>1;
         HttpHeaderWidget singleHeaderWidget = (HttpHeaderWidget)httpHeadersWholeContainer.getWidget(i);
         singleHeaderWidget.showWidget(isShowAddButton, addButtonColumnIndex);
         singleHeaderWidget.showWidget(isShowRemoveButton, removeButtonColumnIndex);
      }
   }
}
