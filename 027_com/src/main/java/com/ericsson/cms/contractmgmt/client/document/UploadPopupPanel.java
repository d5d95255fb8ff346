package com.ericsson.cms.contractmgmt.client.document;

import com.ericsson.cms.contractmgmt.client.tab.ErrorPanel;
import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.ui.FormPanel;
import com.google.gwt.user.client.ui.PopupPanel;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;

/**
 * A popup that wraps the upload composite and closes on Escape, or on an outside click when
 * autoHide is true.
 */
public class UploadPopupPanel extends PopupPanel
{
   private static final String POPUP_PANEL_STYLE = "contract-PopupPanel";

   public UploadPopupPanel(final boolean autoHide, final boolean modal,
      final FormPanel.SubmitCompleteHandler submitHandler, final BusyIndicator busyIndicator, final Long recordKey,
      final ErrorPanel errorPanel)
   {
      super(autoHide, modal);

      // The glass keeps clicks outside the popup from registering while it is shown
      setGlassEnabled(true);

      setAnimationEnabled(true);

      // Create and add the popup's contents (i.e., the upload composite)
      final UploadPopupComposite uploadComposite = new UploadPopupComposite(submitHandler, busyIndicator, recordKey,
         errorPanel);
      setWidget(uploadComposite);

      // set style and title for the dialog
      setStyleName(POPUP_PANEL_STYLE);
      setTitle("Upload Document");

      // width
      setWidth("100%");
   }

   @Override
   protected void onPreviewNativeEvent(Event.NativePreviewEvent preview)
   {
      // The superclass handles the event first, keeping the modal and autoHide behavior.
      super.onPreviewNativeEvent(preview);
      final NativeEvent evt = preview.getNativeEvent();

      // Only keydown is checked, so Escape closes the popup once per press rather than once for
      // each key event.
      if (evt.getType().equals("keydown"))
      {
         // Use the popup's key preview hooks to close the dialog when
         // escape is pressed.
         switch (evt.getKeyCode())
         {
            case KeyCodes.KEY_ESCAPE:
            {
               hide();
               break;
            }
         }
      }
   }
}
