/*
 * Satisfies the DetailView contract for normalization groups without behaviour: release, revert,
 * commit and saveFailed do nothing, and getRecord builds a new empty UiNormalizationGroup on every
 * call, so nothing is kept between calls.
 */
package com.ericsson.cms.epgmgmt.client.rules;

import com.ericsson.cms.epgmgmt.client.model.UiNormalizationGroup;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.DetailView;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;

public class DummyNormalizationDetailView extends SimpleContainer implements
      DetailView<Long, UiNormalizationGroup> {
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
   public UiNormalizationGroup getRecord() {
      return new UiNormalizationGroup();
   }

   @Override
   public void saveFailed(Throwable throwable) {
   }
}
