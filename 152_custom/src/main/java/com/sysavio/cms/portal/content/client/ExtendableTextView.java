/*
 * Keeps the full text and an expanded flag, and show() rebuilds the label and the link from these
 * two whenever the text is set or the link is clicked. show() needs the widgets, so
 * preInitialValueSet must have run before the first setViewValue.
 */
package com.sysavio.cms.portal.content.client;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.HyperlinkWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.ViewBase;

/**
 * A table cell of a long text: shows its first maxLength characters and a "more" link that shows
 * the rest ("less" shortens it again).
 */
public class ExtendableTextView extends ViewBase<String>
{
    private FlowPanel panel;

    private LabelWidget label;

    private HyperlinkWidget toggle;

    private String text;

    private int maxLength;

    private boolean extended;

    public ExtendableTextView(String text, int maxLength, String styleName)
    {
        super(text);
        this.maxLength = maxLength;
        setStyleName(styleName);
        // Sets the text again now that maxLength is assigned; any show() run during super(text)
        // sees maxLength 0 and leaves the text whole.
        setViewValue(text);
    }

    @Override
    protected void preInitialValueSet()
    {
        panel = new FlowPanel();
        label = new LabelWidget("");
        toggle = new HyperlinkWidget();
        panel.add(label);
        panel.add(toggle);
        toggle.addClickHandler(new ClickHandler()
        {
            public void onClick(ClickEvent event)
            {
                // Only the flag flips; show() redraws from the stored text.
                extended = !extended;
                show();
            }
        });
    }

    @Override
    protected String getViewValue()
    {
        return text;
    }

    @Override
    protected void setViewValue(String value)
    {
        // A null value is kept as empty text so show() can take its length.
        text = value == null ? "" : value;
        show();
    }

    private void show()
    {
        // A maxLength of 0 or less turns shortening off. Example: with maxLength 10, a
        // 25-character text shows its first 10 characters, "..." and "more"; a click shows all 25
        // and "less".
        boolean longText = maxLength > 0 && text.length() > maxLength;
        label.setText(longText && !extended ? text.substring(0, maxLength) + "..." : text);
        toggle.setText(extended ? "less" : "more");
        toggle.setVisible(longText);
    }

    @Override
    public Widget getWidget()
    {
        return panel;
    }
}
