/*
 * Shows the subscription profiles in a table fed by a data provider that is given this panel. It
 * keeps the table and a menu entry's anchor in step both ways: the menu pushes its anchor into the
 * table through the listener from getAnchorChangeListener, and the table reports its own anchor
 * changes through the listener passed to setReverseAnchorChangeListener. The provider's busy
 * callbacks center a busy indicator while it works and hide it when it is done.
 */
package com.ericsson.cms.me.client.view.subscriptionprofile;

import com.google.gwt.user.client.ui.Composite;
import com.sysavio.neptune.widgettoolkit.client.menu.WidgetMenuItem;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Table;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

/**
 * The subscription profiles screen: the profiles (id, name, provider plug-in) in a table; the
 * menu entry's anchor goes to the table.
 */
public class SubscriptionProfileListPanel extends Composite
{
    /**
     * Assigned only in the constructor. The anchor listener below reads it only when called, and
     * that listener can be reached only through the getter, after construction.
     */
    private final Table<Long, UiSubscriptionProfileRecord> table;
    private final BusyIndicator busyIndicator = new BusyIndicator();

    private final WidgetMenuItem.AnchorChangeListener anchorChangeListener = new WidgetMenuItem.AnchorChangeListener()
    {
        public void anchorChanged(String anchor)
        {
            table.setAnchor(anchor);
        }
    };

    public SubscriptionProfileListPanel()
    {
        // The provider receives the panel before initWidget has run, so the panel is not built yet
        // at this point.
        SubscriptionProfileDataProvider dataProvider = new SubscriptionProfileDataProvider(this);
        // The notifier is set before the table is created and initialized, so any busy period
        // those steps start is already reported.
        dataProvider.setBusyNotifier(new SubscriptionProfileDataProvider.IBusyNotifier()
        {
            public void startingToBeBusy()
            {
                busyIndicator.center();
            }

            public void doneBeingBusy()
            {
                busyIndicator.hide();
            }
        });
        VerticalContainer mainContainer = new VerticalContainer();
        // The container becomes the composite's widget. The table is added to it afterwards.
        initWidget(mainContainer);
        table = new Table<Long, UiSubscriptionProfileRecord>(dataProvider);
        mainContainer.add(table);
        table.initialize(new NeptuneAsyncCallback<Void>()
        {
            public void onNeptuneFailure(Throwable caught)
            {
            }

            public void onNeptuneSuccess(Void result)
            {
            }
        });
    }

    /**
     * The menu calls this listener with its anchor, and the listener passes it on to the table.
     */
    public WidgetMenuItem.AnchorChangeListener getAnchorChangeListener()
    {
        return anchorChangeListener;
    }

    /** The menu entry's listener, told when the table changes the anchor. */
    public void setReverseAnchorChangeListener(WidgetMenuItem.AnchorChangeListener reverseAnchorChangeListener)
    {
        table.setAnchorChangeNotifier(reverseAnchorChangeListener);
    }
}
