/*
 * A spinner laid out in a row: a left-arrow button, the value text box and a right-arrow button.
 * The arrow buttons are wired to the handlers from the superclass's createSubValueHandler and
 * createAddValueHandler.
 */
package com.ericsson.cms.epgmgmt.client.widget.basic;

import com.ericsson.cms.epgmgmt.client.widget.ButtonFactory;
import com.google.gwt.user.client.ui.HorizontalPanel;

public class HorizontalSpinnerWidget extends SpinnerWidget
{
    public HorizontalSpinnerWidget()
    {

    }

    public HorizontalSpinnerWidget(int minValue, int maxValue)
    {
        // The two-argument constructor sets the allowed range through setDataScope. The
        // no-argument constructor leaves the superclass's default range.
        setDataScope(minValue, maxValue);
    }

    @Override
    protected void initLayout()
    {
        // This override supplies the horizontal arrangement in place of the superclass's layout.
        // The panel becomes the widget through initWidget at the end.
        HorizontalPanel h = new HorizontalPanel();
        h.addStyleName("ebSpinner");
        com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget leftBtn = ButtonFactory.createSmallImageButton("", createSubValueHandler());
        leftBtn.addStyleName("ebIcon ebIcon_leftArrow ebIcon_interactive ");
        h.add(leftBtn);

        h.add(getValueTxt());

        com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget rightBtn = ButtonFactory.createSmallImageButton("", createAddValueHandler());
        rightBtn.addStyleName("ebIcon ebIcon_rightArrow ebIcon_interactive ");
        h.add(rightBtn);
        initWidget(h);
    }

}
