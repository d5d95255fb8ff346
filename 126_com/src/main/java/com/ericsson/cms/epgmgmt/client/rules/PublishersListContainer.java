/*
 * Fills a rules detail tab with one row holding two radio buttons, a global choice and a
 * select-publishers choice, placed in the inherited main container.
 */
package com.ericsson.cms.epgmgmt.client.rules;

import com.sysavio.neptune.widgettoolkit.client.widget.basic.RadioButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;

public class PublishersListContainer extends RulesContentContainer {

    public PublishersListContainer(AbstractRulesDetailView parent) {
        super(parent);
    }

    @Override
    protected void addWidgets() {

        HorizontalContainer radioButtons = new HorizontalContainer();
        radioButtons.setSpacing(10);
        mainContainer.add(radioButtons);

        // Both buttons use the group name "publishers", so selecting one clears the other; the
        // global choice starts selected.
        RadioButtonWidget globalRadio = new RadioButtonWidget("publishers", constants.global());
        globalRadio.setValue(true);
        RadioButtonWidget publishersRadio = new RadioButtonWidget("publishers", constants.selectPublishers());

        radioButtons.add(globalRadio);
        radioButtons.add(publishersRadio);


    }

}
