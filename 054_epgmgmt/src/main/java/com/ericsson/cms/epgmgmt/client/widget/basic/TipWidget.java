package com.ericsson.cms.epgmgmt.client.widget.basic;

import com.ericsson.cms.epgmgmt.client.widget.ButtonFactory;
import com.ericsson.cms.epgmgmt.client.widget.HtmlLabelWidget;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.i18n.client.LocaleInfo;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.EventListener;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.UIObject;

import java.util.Date;

/**
 * Info button that toggles a popup holding the tip text.
 */
public class TipWidget extends Composite {
    private String tip;
    private TipPopup popup;
    private String maxWidth;
    private com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget infoImage;
    private HandlerRegistration clickHandler;

    /**
     * Construct widget.
     */
    public TipWidget() {
        // With an empty tip, a click shows nothing until setTip gives text.
        this("");
    }

    /**
     * Construct widget.
     * @param tip tip content
     */
    public TipWidget(final String tip) {
        this.tip = tip;
        this.infoImage = ButtonFactory.createInfoImageButton(null, null);
        initWidget(infoImage);
        bindClickHanleWithWidget();
    }

    /**
     * Construct widget.
     * @param tip tip content
     * @param maxWidth max width of the popup widget.
     */
    public TipWidget(String tip, String maxWidth) {
        this(tip);
        this.maxWidth = maxWidth;
    }

    private void bindClickHanleWithWidget() {
        clickHandler = infoImage.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                handleClickEvent();
            }
        });
    }

    /**
     * For when the element is put into the DOM without attaching the widget, as TipWidgetBinder
     * does. A widget's own handlers fire only while it is attached, so a raw listener is set on
     * the element. The widget handler is removed so a click is not handled twice.
     */
    public final void bindClickHandlerWithElement() {
        if (clickHandler != null) {
            clickHandler.removeHandler();
        }
        DOM.sinkEvents(getElement(), Event.ONCLICK);
        DOM.setEventListener(getElement(), new EventListener() {
            public void onBrowserEvent(Event event) {
                if (DOM.eventGetType(event) == Event.ONCLICK) {
                    handleClickEvent();
                }
            }
        });
    }

    private void handleClickEvent() {
        // Built on the first click, and rebuilt with the current tip and maxWidth each time it is
        // shown, so a later setTip is displayed.
        if (popup == null) {
            popup = new TipPopup(tip, maxWidth);
        }

        Date hideDate = popup.getHideDate();
        // The autohide popup already closes on the mousedown of a click on this button, recording
        // hideDate. Without this guard the following click would reopen it. Example: hidden at
        // t=0, click at t=120 ms, ignored.
        if (hideDate != null && new Date().getTime() - hideDate.getTime() < 200) {
            // if the popup was hidden less than 200 ms ago, don't show it again.
            return;
        }

        if (popup.isShowing()) {
            popup.hide(true);
        } else if (tip != null && !tip.isEmpty()) {
            popup = new TipPopup(tip, maxWidth);
            popup.showRelativeTo1(TipWidget.this);
        }
    }

    /**
     * Set the tip to be showed up
     * @param tip tip content
     */
    public void setTip(String tip) {
        this.tip = tip;
    }

    class TipPopup extends PopupPanel {
        private HtmlLabelWidget labelWidget;
        private Date hideDate = null;

        public TipPopup(String tip, String maxWidth) {
            // true makes the popup autohide on a press outside it.
            super(true);
            labelWidget = new HtmlLabelWidget(tip, true);
            labelWidget.addStyleName("tip-widget");
            if (maxWidth != null) {
                // Replaces the whole style attribute, so maxWidth must include its unit, e.g.
                // "300px".
                labelWidget.getElement().setAttribute("style", "max-width:" + maxWidth);
            }

            add(labelWidget);
            addStyleName("epg-tip-popup");
        }

        public Date getHideDate() {
            return hideDate;
        }

        @Override
        protected void onPreviewNativeEvent(Event.NativePreviewEvent event) {
            super.onPreviewNativeEvent(event);
            if (event.isCanceled()) {
                return;
            }

            Event nativeEvent = Event.as(event.getNativeEvent());
            int type = nativeEvent.getTypeInt();
            // Records every mousedown or touchstart seen while the popup is open, not only one
            // that hides it.
            if (type == Event.ONMOUSEDOWN || type == Event.ONTOUCHSTART) {
                hideDate = new Date();
            }
        }

        public void showRelativeTo1(final UIObject target) {
            // The callback receives the measured popup size before it becomes visible.
            setPopupPositionAndShow(new PositionCallback() {
                public void setPosition(int offsetWidth, int offsetHeight) {
                    position1(target, offsetWidth, offsetHeight);
                }
            });
        }

        /**
         * Positions the popup at the top of the relative object, moving it
         * aside when it is wider than the object and lacks room.
         */
        private void position1(final UIObject relativeObject,
                final int offsetWidth, final int offsetHeight) {
            final int textBoxOffsetWidth = relativeObject.getOffsetWidth();
            final int offsetWidthDiff = offsetWidth - textBoxOffsetWidth;

            int left;
            // For LTR mode:   "popup left = parent left"
            // For RTL mode:   "popup right = parent right"
            if (LocaleInfo.getCurrentLocale().isRTL()) {
                // At RTL mode, popup right edge aligned with parent's right edge
                left = relativeObject.getAbsoluteLeft() - offsetWidthDiff;

                // but if popup width is larger then parent's, and
                // no left_space but enough right_space, align left edges.
                if (offsetWidthDiff > 0) {
                    int right = Window.getClientWidth() + Window.getScrollLeft();
                    int scrollLeft = Window.getScrollLeft();
                    int relativeRight = relativeObject.getAbsoluteLeft()
                            + textBoxOffsetWidth;
                    int space2Right = right - relativeRight;
                    int space2Left = relativeRight - scrollLeft;
                    // Uses left alignment only when the space up to the object's right edge cannot
                    // hold the popup and the room to the right covers the overflow.
                    if (space2Left < offsetWidth && space2Right >= offsetWidthDiff) {
                        left = relativeObject.getAbsoluteLeft();
                    }
                }

            } else {
                // At LTR mode, popup left edge aligned with parent's left edge
                left = relativeObject.getAbsoluteLeft();

                // but if popup width is larger then parent's, place it beside the parent:
                // on the left when there is no right_space but enough left_space, else on the right.
                if (offsetWidthDiff > 0) {
                    int right = Window.getClientWidth() + Window.getScrollLeft();
                    int scrollLeft = Window.getScrollLeft();
                    int space2Right = right - left - relativeObject.getOffsetWidth();
                    int space2Left = left - scrollLeft - 5;
                    // Example: client width 1000, no scroll, object at 700 width 20, popup 300.
                    // The room to the right is 280 < 300 and the room to the left is 695 ≥ 280, so
                    // left = 700 - 305 = 395. Otherwise the popup sits just right of the object.
                    if (space2Right < offsetWidth && space2Left >= offsetWidthDiff) {
                        left -= offsetWidth + 5;
                    } else {
                        left += relativeObject.getOffsetWidth();
                    }
                }
            }
            // Tops are always aligned, with no vertical adjustment.
            final int top = relativeObject.getAbsoluteTop();
            setPopupPosition(left, top);
        }
    }
}
