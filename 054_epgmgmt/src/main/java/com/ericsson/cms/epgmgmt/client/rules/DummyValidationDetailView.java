/*
 * Satisfies the DetailView contract for validation groups without behaviour: release, revert,
 * commit and saveFailed do nothing, and getRecord builds a new empty UiValidationGroup on every
 * call, so nothing is kept between calls.
 */
package com.ericsson.cms.epgmgmt.client.rules;

import com.ericsson.cms.epgmgmt.client.model.UiValidationGroup;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.DetailView;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;

public class DummyValidationDetailView extends SimpleContainer implements DetailView<Long, UiValidationGroup> {
   @Override
   public void release() {
   }

   @Override
   public void revert() {
   }

   @Override
   public void commit() {
   }

   @Override
   public UiValidationGroup getRecord() {
      return new UiValidationGroup();
   }

   @Override
   public void saveFailed(Throwable throwable) {
   }
}
