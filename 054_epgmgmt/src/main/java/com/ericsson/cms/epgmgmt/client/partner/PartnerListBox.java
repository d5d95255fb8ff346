package com.ericsson.cms.epgmgmt.client.partner;

import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentConstantsWrapper;
import com.ericsson.cms.epgmgmt.client.model.UIPartner;
import com.ericsson.cms.epgmgmt.client.model.enumeration.LogSourceTypeEnum;
import com.ericsson.cms.epgmgmt.client.model.enumeration.PartnerType;
import com.ericsson.cms.epgmgmt.client.rpc.EPGDispatchServiceAsync;
import com.ericsson.cms.epgmgmt.client.rpc.IEPGDispatchServiceAsync;
import com.ericsson.cms.epgmgmt.client.rpc.UIHandler;
import com.ericsson.cms.epgmgmt.client.utils.CollectionUtils;
import com.ericsson.cms.epgmgmt.client.utils.CookieStore;
import com.ericsson.cms.epgmgmt.client.utils.WidgetUtils;
import com.ericsson.cms.epgmgmt.client.widget.basic.TypedListBoxWidget;
import com.ericsson.cms.epgmgmt.shared.GetPartnersAction;
import com.ericsson.cms.epgmgmt.shared.GetPartnersResult;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.ui.Composite;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.converter.IValueConverter;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.converter.IntegerConverter;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.converter.StringConverter;

import java.util.LinkedList;
import java.util.List;

/**
 * The Class PartnerListBox.
 *
 */
public class PartnerListBox extends Composite {

    /** The Constant UNSELECTED_VALUE. */
    private static final long UNSELECTED_VALUE = -1;

    /** The rpc. */
    private final IEPGDispatchServiceAsync rpc = EPGDispatchServiceAsync.getInstance();

    /** The partners. */
    private final List<UIPartner> partners = new LinkedList<UIPartner>();

    /** The source type list box widget. */
    private final TypedListBoxWidget<String> sourceTypeListBoxWidget = new TypedListBoxWidget<String>(
            new StringConverter());

    /** The partner list box widget. */
    private final TypedListBoxWidget<Long> partnerListBoxWidget = new TypedListBoxWidget<Long>(
            (IValueConverter) new IntegerConverter());

    /** The constants. */
    private final EPGComponentConstantsWrapper constants = new EPGComponentConstantsWrapper();

    /** The auto select if only one. */
    private final boolean autoSelectIfOnlyOne;

    /**
     * Instantiates a new partner list box.
     */
    public PartnerListBox() {
        // The no-argument form never auto-selects a partner, even when only one is returned.
        this(false);
    }

    /**
     * Constructor with a boolean indicate whether to auto select some partner if only one is returned by
     * the query (if the boolean is true).
     *
     * @param autoSelectIfOnlyOne
     *            the auto select if only one
     */
    public PartnerListBox(boolean autoSelectIfOnlyOne) {
        this.autoSelectIfOnlyOne = autoSelectIfOnlyOne;
        fillSourceTypeListBox(sourceTypeListBoxWidget);
        sourceTypeListBoxWidget.setWidth("120px");
        partnerListBoxWidget.setWidth("160px");

        // Each change of source type queries the partners of that type again. The handler replaces
        // the partner list rather than appending to it.
        sourceTypeListBoxWidget.addValueChangeHandler(new ValueChangeHandler<String>() {

            @Override
            public void onValueChange(ValueChangeEvent<String> event) {
                rpc.execute(createAction(), new GetPartnerHandler());
            }
        });

        HorizontalContainer horizontalContainer = new HorizontalContainer();
        horizontalContainer.add(sourceTypeListBoxWidget);
        horizontalContainer.add(WidgetUtils.createSpace("5px"));
        horizontalContainer.add(partnerListBoxWidget);
        initWidget(horizontalContainer);
        // The first load uses the source type restored from the cookie, or the first entry if no
        // cookie is found.
        rpc.execute(createAction(), new GetPartnerHandler());
    }

    /**
     * Creates the action.
     *
     * @return the gets the partners action
     */
    private GetPartnersAction createAction() {
        // Only PROVIDER and PUBLISHER set a partner type. Any other source type, such as ALL,
        // sends the action with no type set.
        GetPartnersAction action = new GetPartnersAction();
        if (isProviderSource()) {
            action.setType(PartnerType.Provider);
        }
        else if (isPublisherSource()) {
            action.setType(PartnerType.Receiver);
        }
        return action;
    }

    /**
     * Checks if is publisher type.
     *
     * @return true, if is publisher type
     */
    private boolean isPublisherSource() {
        // The item value is the enum's numeric value written as a decimal string (see
        // fillSourceTypeListBox), so parseInt turns it back into that value.
        return LogSourceTypeEnum.getEnumByValue(Integer.parseInt(sourceTypeListBoxWidget.getSelectedItem())) == LogSourceTypeEnum.PUBLISHER;
    }

    /**
     * Checks if is provider type.
     *
     * @return true, if is provider type
     */
    private boolean isProviderSource() {
        return LogSourceTypeEnum.getEnumByValue(Integer.parseInt(sourceTypeListBoxWidget.getSelectedItem())) == LogSourceTypeEnum.PROVIDER;
    }

    /**
     * Fill source type list box.
     *
     * @param sourceTypeListBox
     *            the source type list box
     */
    private void fillSourceTypeListBox(TypedListBoxWidget<String> sourceTypeListBox) {

        for (LogSourceTypeEnum sourceType : LogSourceTypeEnum.values()) {
            String sourceTypeLabel = getSourceTypeLabel(sourceType);
            // The label is what the user sees. The value is the enum value as a string, which the
            // is...Source methods and getSourceType parse back.
            sourceTypeListBox.addItem(sourceTypeLabel, Integer.toString(sourceType.getValue()));
        }
        // The first entry is selected before the cookie is read, so there is still a selection
        // when no cookie is stored.
        sourceTypeListBox.setSelectedIndex(0);
        CookieStore.restoreFromCookie(sourceTypeListBox, "epgac:sourceType");
    }

    /**
     * Gets the source type label.
     *
     * @param sourceType
     *            the source type
     * @return the source type label
     */
    private String getSourceTypeLabel(LogSourceTypeEnum sourceType) {
        String sourceTypeLabel = constants.getString(sourceType.getLocalizeKey());

        // ALL is labelled with the enum's own toString, not the localized string looked up above.
        if (sourceType.equals(LogSourceTypeEnum.ALL)) {
            sourceTypeLabel = sourceType.toString();
        }
        return sourceTypeLabel;
    }

    /**
     * The Class GetPartnerHandler.
     */
    private final class GetPartnerHandler extends UIHandler<GetPartnersResult> {

        @Override
        public void onSuccess(GetPartnersResult result) {
            // The cached partner list is replaced, not merged, on every result.
            partners.clear();
            partners.addAll(result.getPartners());
            fillPartnerListBox(result.getPartners());
            // The event fires after the list box is refilled, so listeners read the new items and
            // selection even if the selected id did not change.
            partnerListBoxWidget.fireValueChangeEvent();
        }

        /**
         * Fill partner list box.
         *
         * @param partnerList
         *            the partner list
         */
        private void fillPartnerListBox(List<UIPartner> partnerList) {
            partnerListBoxWidget.clear();
            // The blank first item with UNSELECTED_VALUE (-1) stands for "no partner". It is
            // present even when the result is empty.
            partnerListBoxWidget.addItem("", UNSELECTED_VALUE);
            if (CollectionUtils.isEmpty(partnerList)) {
                return;
            }
            for (UIPartner p : partnerList) {
                partnerListBoxWidget.addItem(p.getName(), p.getId());
            }
            // Auto-select only applies when exactly one partner is returned. With 0 or 2 or more,
            // the blank item stays selected unless a cookie restores one.
            if (autoSelectIfOnlyOne && partnerList.size() == 1) {
                partnerListBoxWidget.setValue(partnerList.get(0).getId());
            }
            // The cookie is restored after auto-select, so a stored partner id can replace the
            // auto-selected one.
            CookieStore.restoreFromCookieWithLongValue(partnerListBoxWidget, "epgac:sourceId");
        }
    }

    /**
     * Gets the source type.
     *
     * @return the source type
     */
    public String getSourceType() {
        return LogSourceTypeEnum.getEnumNameByValue(Integer.parseInt(sourceTypeListBoxWidget.getSelectedItem()));
    }

    /**
     * Gets the selected source type id.
     *
     * @return the selected source type id
     */
    public String getSelectedSourceTypeId() {
        return sourceTypeListBoxWidget.getSelectedItem();
    }

    /**
     * Gets the selected partner id.
     *
     * @return the selected partner id
     */
    public Long getSelectedPartnerId() {
        // A missing selection is reported as UNSELECTED_VALUE (-1), so callers never get null from
        // this method.
        return (partnerListBoxWidget.getSelectedItem() != null) ? partnerListBoxWidget.getSelectedItem()
                : UNSELECTED_VALUE;
    }

    /**
     * Adds the value change handler.
     *
     * @param valueChangeHandler
     *            the value change handler
     */
    public void addValueChangeHandler(ValueChangeHandler<Long> valueChangeHandler) {
        // The handler is registered on the partner list box, not the source type box. It also
        // fires after every reload (see GetPartnerHandler.onSuccess).
        partnerListBoxWidget.addValueChangeHandler(valueChangeHandler);
    }

    /**
     * Checks if is unselected.
     *
     * @return true, if is unselected
     */
    public boolean isUnselected() {
        Long selectedPartnerId = getSelectedPartnerId();
        // The null test comes first so the Long is never unboxed when null.
        return selectedPartnerId == null || selectedPartnerId == UNSELECTED_VALUE;
    }

}
