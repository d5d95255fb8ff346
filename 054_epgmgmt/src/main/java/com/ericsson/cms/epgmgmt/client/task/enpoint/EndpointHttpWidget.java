/*
 * Builds and drives a GWT editor for an HTTP endpoint: a target URL, a list of header name/value
 * rows, and authentication settings that are either basic (user and password) or bearer (token
 * server URL, certificate path and password, compression flag). The constructor only sizes fields;
 * setEndPointValues copies the model into the shared field widgets, and createDetailTab assembles
 * the two tabs from them. createDetailTab must run before validate or populateValues, because the
 * forms and header rows it builds are what those methods read and mark. The selected
 * authentication type decides which form is shown, validated and written back. Header rows live in
 * httpHeadersWholeContainer; each row can add or remove rows, after which the outer class
 * recomputes which row buttons are visible.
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
import com.ericsson.cms.epgmgmt.client.widget.basic.TypedListBoxWidget;
import com.google.common.base.Strings;
import com.google.common.collect.Maps;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.PasswordTextBox;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.CheckBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.TabContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.converter.StringConverter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class EndpointHttpWidget implements IEndPointWidget {
    /**
     * These values fill the type list and are compared against it and the endpoint to pick the
     * basic or bearer path in display, validation and population.
     */
    public static final String AUTHENTICATION_TYPE_BASIC = "Basic";
    public static final String AUTHENTICATION_TYPE_BEARER = "Bearer";

    private final EPGComponentConstantsWrapper constants = new EPGComponentConstantsWrapper();
    private final EPGComponentMessagesWrapper constantsMsg = new EPGComponentMessagesWrapper();

    /**
     * A header value longer than this many characters gets itself as a tooltip, so a value wider
     * than its 150px box can still be read.
     */
    private static final int SHOW_TITLE_LENGTH = 26;

    /**
     * These are the prefixes the endpoint URL may start with; the token server URL is held to
     * HTTPS alone.
     */
    private static final String HTTPS = "https://";
    private static final String HTTP = "http://";

    /**
     * May be null; then setEndPointValues does nothing and the header list starts with a single
     * empty row.
     */
    private final UIEndPoint uiEndPoint;

    // normal tab
    private MultiColumnForm normalForm;

    // authentication Tab
    private final VerticalPanel authenticationContainer = new VerticalPanel();
    /**
     * Its current value is read fresh in validate and populateValues, so switching type just
     * before saving changes which fields are checked and written.
     */
    private TypedListBoxWidget<String> authenticationTypeList;
    private MultiColumnForm basicAuthForm;
    private MultiColumnForm bearerAuthForm;
    private final TextBoxWidget urlValueWidget = new TextBoxWidget();
    private final TextBoxWidget userValueWidget = new TextBoxWidget();
    private final PasswordTextBox passwordValueWidget = new PasswordTextBoxWidget();

    private final TextBoxWidget tokenServerURLValueWidget = new TextBoxWidget();
    private final TextBoxWidget certificationFilePathValueWidget = new TextBoxWidget();
    private final PasswordTextBox certificationPasswordValueWidget = new PasswordTextBoxWidget();
    private final CheckBoxWidget compressCheckbox = new CheckBoxWidget();
    // normal tab
    private final VerticalPanel httpHeadersWholeContainer = new VerticalPanel();
    /**
     * Wraps the URL box so URL errors can be set on the container cell, not only on the text box.
     */
    private final VerticalPanel urlValueContainer = new VerticalPanel();
    /**
     * Upper limit on header rows: once this many rows exist, no row shows the add button. Rows
     * loaded from the model are not capped by it.
     */
    private static int maxHttpHeaderNumber = 10;

    /**
     * Stores the model and configures fields only; no tab or form exists until createDetailTab is
     * called.
     */
    public EndpointHttpWidget(final UIEndPoint uiEndPoint) {
        this.uiEndPoint = uiEndPoint;
        initForm();
    }

    /**
     * Sets input limits: URL and password up to 100 characters, user name up to 20. The two list
     * items are added in the order basic, then bearer.
     */
    private void initForm() {
        final String inputWidth = "253px";
        urlValueWidget.setMaxLength(100);
        urlValueWidget.setWidth(inputWidth);

        userValueWidget.setMaxLength(20);
        passwordValueWidget.setMaxLength(100);

        authenticationTypeList = new TypedListBoxWidget<String>(new StringConverter());
        authenticationTypeList.addItem(constants.authenticationListBasic(), AUTHENTICATION_TYPE_BASIC);
        authenticationTypeList.addItem(constants.authenticationListBearer(), AUTHENTICATION_TYPE_BEARER);
        authenticationTypeList.setWidth("120px");

        tokenServerURLValueWidget.setWidth(inputWidth);
        certificationFilePathValueWidget.setWidth(inputWidth);
        certificationPasswordValueWidget.setWidth(inputWidth);
    }

    @Override
    public void setEndPointValues() {
        // With no model there is nothing to copy, so the widgets keep their current contents.
        if (uiEndPoint == null) {
            return;
        }
        urlValueWidget.setText(uiEndPoint.getHttpUrl());

        userValueWidget.setText(uiEndPoint.getUserName());
        passwordValueWidget.setText(uiEndPoint.getPassword());

        // Passing true fires a value change event, so if createAuthenticationTab has already
        // attached its handler the matching form is shown immediately.
        authenticationTypeList.setValue(uiEndPoint.getAuthenticationType(), true);

        tokenServerURLValueWidget.setValue(uiEndPoint.getTokenServerURL());
        certificationFilePathValueWidget.setValue(uiEndPoint.getCertificationFilePath());
        certificationPasswordValueWidget.setValue(uiEndPoint.getCertificationPassword());
        compressCheckbox.setValue(uiEndPoint.isCompress());
    }

    /*
     * (non-Javadoc)
     * @see com.ericsson.cms.epgmgmt.client.task.IEndPointWidget#createDetailTab()
     */
    @Override
    public Widget createDetailTab() {
        // Each call builds fresh forms but re-adds the same field widgets and containers, and
        // rebuilds the header rows from the model. The first (normal) tab is selected.
        final TabContainer tab = new TabContainer();
        tab.setWidth("370px");
        tab.setHeight("100%");
        createNormalTab();
        tab.add(normalForm, constants.normalTabLabel());
        createAuthenticationTab();
        tab.add(authenticationContainer, constants.authenticationTabLabel());
        tab.selectTab(0);
        return tab;
    }

    /**
     * The header rows are rebuilt from the model before button visibility is computed, because
     * that computation depends on the final row count.
     */
    private void createNormalTab() {
        // create form
        normalForm = new MultiColumnForm();
        urlValueContainer.add(urlValueWidget);
        urlValueContainer.setSpacing(3);
        normalForm.addField(new LabelWidget(constants.apiReceiverUrl()), urlValueContainer, true);

        normalForm.addField(new LabelWidget(constants.httpHeader()), httpHeadersWholeContainer);
        addHttpHeadersWidget();
        checkIfshowAddRemoveButtons();
    }

    private void createAuthenticationTab() {
        // create basic authentication form
        basicAuthForm = new MultiColumnForm();
        basicAuthForm.addField(new LabelWidget(constants.userid()), userValueWidget, true);
        basicAuthForm.addField(new LabelWidget(constants.password()), passwordValueWidget);

        // create bearer authentication form
        bearerAuthForm = new MultiColumnForm();
        bearerAuthForm.addField(new LabelWidget(constants.tokenServerUrl()), tokenServerURLValueWidget, true);
        bearerAuthForm.addField(new LabelWidget(constants.certificationFilePath()), certificationFilePathValueWidget,
                true);
        bearerAuthForm.addField(new LabelWidget(constants.certificationPassword()),
                certificationPasswordValueWidget, true);
        bearerAuthForm.addField(new LabelWidget(constants.compressData()), compressCheckbox);

        // add form to composite container.
        authenticationContainer.add(authenticationTypeList);
        authenticationContainer.add(basicAuthForm);
        authenticationContainer.add(bearerAuthForm);

        // The handler keeps form visibility in step with later selections; the direct call after
        // it syncs the state already selected, including a value set by setEndPointValues before
        // the tab was built.
        authenticationTypeList.addValueChangeHandler(new ValueChangeHandler<String>() {

            @Override
            public void onValueChange(final ValueChangeEvent<String> event) {
                changeFormVisible(event.getValue());
            }

        });
        changeFormVisible(authenticationTypeList.getValue());
    }

    /**
     * Any other value, including null, leaves both forms' visibility unchanged.
     */
    private void changeFormVisible(final String authenticationType) {
        if (AUTHENTICATION_TYPE_BASIC.equals(authenticationType)) {
            basicAuthForm.setVisible(true);
            bearerAuthForm.setVisible(false);
        } else if (AUTHENTICATION_TYPE_BEARER.equals(authenticationType)) {
            basicAuthForm.setVisible(false);
            bearerAuthForm.setVisible(true);
        }
    }

    /**
     * The URL and user-name-like fields are trimmed, passwords are written as typed. Only the
     * fields of the selected type are set; the other type's fields on endpointToPop are left
     * untouched.
     */
    @Override
    public void populateValues(final UIEndPoint endpointToPop) {
        final String authenticationType = authenticationTypeList.getValue();
        endpointToPop.setHttpUrl(urlValueWidget.getValue().trim());
        endpointToPop.setHttpHeader(populateHttpHeadersValue());
        endpointToPop.setAuthenticationType(authenticationType);
        if (AUTHENTICATION_TYPE_BASIC.equals(authenticationType)) {
            endpointToPop.setUserName(userValueWidget.getValue().trim());
            endpointToPop.setPassword(passwordValueWidget.getValue());

        } else if (AUTHENTICATION_TYPE_BEARER.equals(authenticationType)) {
            endpointToPop.setTokenServerURL(tokenServerURLValueWidget.getValue().trim());
            endpointToPop.setCertificationFilePath(certificationFilePathValueWidget.getValue().trim());
            endpointToPop.setCertificationPassword(certificationPasswordValueWidget.getValue());
            endpointToPop.setCompress(compressCheckbox.getValue());
        }
    }

    /**
     * A LinkedHashMap keeps header rows in on-screen order. A single blank row yields an empty
     * map. Names and values arrive trimmed, and a repeated name with identical spelling overwrites
     * the earlier entry, so rows "X-A"="1" then "X-A"="2" give one entry "X-A"="2".
     */
    private Map<String, String> populateHttpHeadersValue() {
        final Map<String, String> allHttpHeaders = new LinkedHashMap<String, String>();

        if (isSingleEmptyHeader()) {
            return allHttpHeaders;
        }
        for (int i = 0; i < httpHeadersWholeContainer.getWidgetCount(); i++) {
            final HttpHeaderWidget headerWidget = (HttpHeaderWidget) httpHeadersWholeContainer.getWidget(i);
            allHttpHeaders.put(headerWidget.getHeaderName(), headerWidget.getHeaderValue());
        }
        return allHttpHeaders;
    }

    /**
     * True only when exactly one row exists and both its trimmed name and value are blank; that
     * state means "no headers" and skips both population and header validation.
     */
    protected boolean isSingleEmptyHeader() {
        return httpHeadersWholeContainer.getWidgetCount() == 1
                && noHeaderInput((HttpHeaderWidget) httpHeadersWholeContainer.getWidget(0));
    }

    /*
     * (non-Javadoc)
     * @see com.ericsson.cms.epgmgmt.client.task.IEndPointWidget#validate()
     */
    @Override
    public List<String> validate() {

        // Old error marks are cleared first so a field fixed since the last validation no longer
        // shows an error.
        clearVaildationError();

        final List<String> validationMessages = new ArrayList<String>();

        // Messages are collected in the order URL, authentication fields, headers.
        validationMessages.addAll(validateHttpUrl());
        final String authenticationType = authenticationTypeList.getValue();
        if (AUTHENTICATION_TYPE_BASIC.equals(authenticationType)) {
            validationMessages.addAll(validateBasicInfo());
        } else if (AUTHENTICATION_TYPE_BEARER.equals(authenticationType)) {
            validationMessages.addAll(validateBearerInfo());
        }

        validationMessages.addAll(validateHttpHeaders());
        return validationMessages;
    }

    private boolean isUrlHttpProtocol(final String url) {
        return (url.startsWith(HTTP) || url.startsWith(HTTPS));
    }

    /**
     * The user name only gets its further check when the required check reports it present. A
     * password is not required here, but one containing '&', such as "a&b", is rejected.
     */
    private List<String> validateBasicInfo() {
        final List<String> validationMessages = new ArrayList<String>();
        if (WidgetUtils.checkRequired(basicAuthForm, userValueWidget, constantsMsg.requiredUserName(),
                validationMessages)) {
            WidgetUtils.checkAnd(basicAuthForm, userValueWidget, constantsMsg.invalidUserName(), validationMessages);
        }
        if (!passwordValueWidget.getText().isEmpty() && (passwordValueWidget.getText().indexOf('&') != -1)) {
            validationMessages.add(constantsMsg.invalidPassword());
            basicAuthForm.setErrorMessage(passwordValueWidget, constantsMsg.invalidPassword());
        }
        return validationMessages;
    }

    private List<String> validateBearerInfo() {
        final List<String> validationMessages = new ArrayList<String>();
        if (WidgetUtils.checkRequired(bearerAuthForm, tokenServerURLValueWidget,
                constantsMsg.requiredTokenServerURL(), validationMessages)) {

            if (!tokenServerURLValueWidget.getValue().startsWith(HTTPS)) {
                WidgetUtils.addErrorMessage(bearerAuthForm, tokenServerURLValueWidget,
                        constantsMsg.tokenServerUrlHttpProcotolSupported(), validationMessages);
                bearerAuthForm.setErrorMessage(tokenServerURLValueWidget,
                        constantsMsg.tokenServerUrlHttpProcotolSupported());
            }
        }
        WidgetUtils.checkRequired(bearerAuthForm, certificationFilePathValueWidget,
                constantsMsg.requiredCertificationFilePath(), validationMessages);
        // A password of only spaces counts as missing here, even though populateValues stores
        // passwords untrimmed.
        if (certificationPasswordValueWidget.getText().trim().isEmpty()) {
            final String requiredPasswordMsg = constantsMsg.requiredCertificationPassword();
            validationMessages.add(requiredPasswordMsg);
            bearerAuthForm.setErrorMessage(certificationPasswordValueWidget, requiredPasswordMsg);
        }
        // As with basic authentication, any '&' in the certificate password is rejected.
        if (!certificationPasswordValueWidget.getText().isEmpty()
                && (certificationPasswordValueWidget.getText().indexOf('&') != -1)) {
            validationMessages.add(constantsMsg.invalidPassword());
            bearerAuthForm.setErrorMessage(certificationPasswordValueWidget, constantsMsg.invalidPassword());
        }
        return validationMessages;

    }

    private List<String> validateHttpUrl() {
        final List<String> validationMessages = new ArrayList<String>();
        // When the URL is missing, the message is placed on the container and the method returns
        // early so the protocol and host checks never run on an empty value.
        if (!WidgetUtils.checkRequired(normalForm, urlValueWidget, constantsMsg.requireHttpUrl(),
                validationMessages)) {
            normalForm.setErrorMessage(urlValueContainer, constantsMsg.requireHttpUrl());
            return validationMessages;
        }

        if (!isUrlHttpProtocol(urlValueWidget.getValue())) {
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
        final String urlpart = urlValueWidget.getValue().substring(index + 2);
        return StringUtils.isBlank(urlpart);
    }

    /**
     * The row check is written before "|| hasError" so every row is evaluated and marked; with the
     * operands swapped, rows after the first bad one would be skipped. However many rows fail, one
     * combined message is added, then duplicate names are checked.
     */
    private List<String> validateHttpHeaders() {
        final List<String> validationMessages = new ArrayList<String>();
        boolean hasError = false;
        if (isSingleEmptyHeader()) {
            return validationMessages;
        }
        for (int i = 0; i < httpHeadersWholeContainer.getWidgetCount(); i++) {
            final HttpHeaderWidget headerWidget = (HttpHeaderWidget) httpHeadersWholeContainer.getWidget(i);
            hasError = validateSingleHeader(headerWidget) || hasError;

        }
        if (hasError) {
            validationMessages.add(constantsMsg.requireHttpHeaderOrValue());
        }
        validationMessages.addAll(checkDuplicateHeader());
        return validationMessages;

    }

    private boolean noHeaderInput(final HttpHeaderWidget headerWidget) {
        return (headerWidget.getHeaderName().trim().isEmpty()) && (headerWidget.getHeaderValue().trim().isEmpty());
    }

    /**
     * When both name and value are blank, the second setError overwrites the first, so the row's
     * icon shows the value message.
     */
    private boolean validateSingleHeader(final HttpHeaderWidget headerWidget) {
        boolean hasError = false;
        if (headerWidget.getHeaderName().trim().isEmpty()) {
            headerWidget.setError(constantsMsg.httpHeaderIsEmpty());
            hasError = true;
        }
        if (headerWidget.getHeaderValue().trim().isEmpty()) {
            headerWidget.setError(constantsMsg.httpHeaderValueIsEmpty());
            hasError = true;
        }
        return hasError;
    }

    /**
     * Names are compared lower-cased, so "Accept" followed by "accept" is a duplicate. The first
     * occurrence is kept and only later ones are marked; their mark replaces any empty-value
     * message on that row. Rows with an empty name are skipped.
     */
    private List<String> checkDuplicateHeader() {
        final List<String> validationMessages = new ArrayList<String>();
        final Set<String> headerSet = new HashSet<String>();
        for (int i = 0; i < httpHeadersWholeContainer.getWidgetCount(); i++) {
            final HttpHeaderWidget headerWidget = (HttpHeaderWidget) httpHeadersWholeContainer.getWidget(i);
            final String headerName = headerWidget.getHeaderName();
            if ((StringUtils.isNotEmpty(headerName)) && (!headerSet.add(headerName.toLowerCase()))) {
                headerWidget.setError(constantsMsg.duplicateHttpHeaderFound(headerName));
                validationMessages.add(constantsMsg.duplicateHttpHeaderFound(headerName));
            }
        }
        return validationMessages;
    }

    /*
     * (non-Javadoc)
     * @see com.ericsson.cms.epgmgmt.client.task.IEndPointWidget#clearVaildationError()
     */
    @Override
    public void clearVaildationError() {
        // The forms are null until createDetailTab runs, hence the checks; passing null to each
        // row hides its error icon.
        if (normalForm != null) {
            normalForm.clearErrorMessage();
        }
        if (basicAuthForm != null) {
            basicAuthForm.clearErrorMessage();
        }
        if (bearerAuthForm != null) {
            bearerAuthForm.clearErrorMessage();
        }
        for (int i = 0; i < httpHeadersWholeContainer.getWidgetCount(); i++) {
            final HttpHeaderWidget headerWidget = (HttpHeaderWidget) httpHeadersWholeContainer.getWidget(i);
            headerWidget.setError(null);
        }
    }

    /**
     * HTTP endpoints have nothing that depends on exporting to a folder, so this does nothing.
     */
    @Override
    public void refreshExportToFolder(final boolean isExportToFolder) {
        return;
    }

    /**
     * One header row. Cells are added in the fixed order name, value, remove button, add button,
     * error icon, which makes remove column 2 and add column 3 as checkIfshowAddRemoveButtons
     * expects. It is an inner class so its buttons can edit the outer row container.
     */
    class HttpHeaderWidget extends Composite {
        private final HorizontalContainer singleHeaderContainer = new HorizontalContainer();
        private final TextBoxWidget headerNameWidget = new TextBoxWidget();
        private final TextBoxWidget headerValueWidget = new TextBoxWidget();
        private final ToggleImage<Object> error = new ToggleImage<Object>("cms_epgmgmt_ui/images/error.png", null);
        private ButtonWidget removeButton = null;
        private ButtonWidget addButton = null;

        public HttpHeaderWidget(final Entry<String, String> headerKV) {
            singleHeaderContainer.setSpacing(3);
            headerNameWidget.setWidth("100px");
            headerValueWidget.setWidth("150px");
            removeButton = ButtonFactory.createDeleteRowSmallImageButton(constants.removeHttpHeaderTip(),
                    new ClickHandler() {
                        @Override
                        public void onClick(final ClickEvent event) {
                            // The row removes itself, then button visibility is recomputed for the
                            // new count so the new last row regains its add button.
                            httpHeadersWholeContainer.remove(HttpHeaderWidget.this);
                            checkIfshowAddRemoveButtons();
                        }
                    });
            addButton = ButtonFactory.createAddRowSmallImageButton(constants.addMoreHttpHeaderTip(), new ClickHandler() {
                @Override
                public void onClick(final ClickEvent event) {
                    // A new blank row is always appended at the end, which is why only the last
                    // row offers the add button.
                    addHeaderWidget(Maps.immutableEntry("", ""));
                    checkIfshowAddRemoveButtons();
                }
            });
            // The name and value cells must be added before the buttons so the column indexes line
            // up; showHeader also calls initWidget.
            showHeader(headerKV);
            showAddRemoveButtons();
        }

        private void showAddRemoveButtons() {
            if (removeButton != null) {
                addIconToContainer(removeButton);
            }
            if (addButton != null) {
                addIconToContainer(addButton);
            }
            addIconToContainer(error);
            // The error icon stays hidden until setError is given a non-empty message.
            error.setVisible(false);
        }

        private void showHeader(final Entry<String, String> headerKV) {
            singleHeaderContainer.add(headerNameWidget);
            singleHeaderContainer.add(headerValueWidget);
            headerNameWidget.setMaxLength(100);
            // Values are set without firing change events, since loading is not a user edit.
            headerNameWidget.setValue(headerKV.getKey(), false);

            headerValueWidget.setMaxLength(100);
            headerValueWidget.setValue(headerKV.getValue(), false);
            // The tooltip is set once from the loaded value and is not updated as the user types.
            showTitle(headerValueWidget, headerKV.getValue());
            initWidget(singleHeaderContainer);
        }

        public String getHeaderName() {
            return headerNameWidget.getValue().trim();
        }

        public String getHeaderValue() {
            return headerValueWidget.getValue().trim();
        }

        /**
         * A null or empty message hides the icon and clears its tooltip; any other message shows
         * the icon with the message as its tooltip.
         */
        public void setError(final String msg) {
            error.setVisible(!Strings.isNullOrEmpty(msg));
            error.setTitle(Strings.nullToEmpty(msg));
        }

        public TextBoxWidget getTextBox() {
            return headerNameWidget;
        }

        /**
         * A column past the row's cell count is ignored. Hidden cells shrink to 1px so they leave
         * no gap.
         */
        private void showWidget(final boolean visible, final int column) {
            if (column < singleHeaderContainer.getWidgetCount()) {
                final Widget widget = singleHeaderContainer.getWidget(column);
                widget.setVisible(visible);
                singleHeaderContainer.setCellWidth(widget, visible ? "20px" : "1px");
            }
        }

        private void showTitle(final Widget w, final String title) {
            if (Strings.nullToEmpty(title).length() > SHOW_TITLE_LENGTH) {
                w.setTitle(title);
            }
        }

        private void addIconToContainer(final Widget w) {
            singleHeaderContainer.add(w);
            singleHeaderContainer.setCellVerticalAlignment(w, HasVerticalAlignment.ALIGN_MIDDLE);
            singleHeaderContainer.setCellWidth(w, "20px");
            singleHeaderContainer.setCellHorizontalAlignment(w, HasHorizontalAlignment.ALIGN_CENTER);
        }
    }

    /**
     * Clearing first stops repeated createDetailTab calls from stacking duplicate rows. With no
     * model or no headers, one empty row is added so the user always has a row to type in.
     */
    private void addHttpHeadersWidget() {
        httpHeadersWholeContainer.clear();
        if (uiEndPoint == null || CollectionUtils.isEmpty(uiEndPoint.getHttpHeader())) {
            addHeaderWidget(Maps.immutableEntry("", ""));
            return;
        }
        for (final Entry<String, String> headerKV : uiEndPoint.getHttpHeader().entrySet()) {
            addHeaderWidget(headerKV);
        }

    }

    private void addHeaderWidget(final Entry<String, String> headerKV) {
        httpHeadersWholeContainer.add(new HttpHeaderWidget(headerKV));
    }

    /**
     * For 3 rows, rows 0 and 1 hide add and row 2 shows it, while all three show remove. For 1
     * row, remove is hidden so the last row cannot be deleted. At 10 rows, no row shows add.
     */
    protected void checkIfshowAddRemoveButtons() {
        final int count = httpHeadersWholeContainer.getWidgetCount();
        // hide add button for all widget except the last one
        final int removeButtonColumnIndex = 2;
        final int addButtonColumnIndex = 3;
        for (int i = 0; i < count; i++) {
            final boolean isShowAddButton = ((count - 1) == i) && (count < maxHttpHeaderNumber);
            final boolean isShowRemoveButton = count > 1;
            final HttpHeaderWidget singleHeaderWidget = (HttpHeaderWidget) httpHeadersWholeContainer.getWidget(i);
            singleHeaderWidget.showWidget(isShowAddButton, addButtonColumnIndex);
            singleHeaderWidget.showWidget(isShowRemoveButton, removeButtonColumnIndex);
        }
    }
}
