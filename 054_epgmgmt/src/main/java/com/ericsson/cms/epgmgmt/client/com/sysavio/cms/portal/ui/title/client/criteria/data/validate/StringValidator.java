/*
 * Accepts text that StringUtils.isNotBlank approves and whose length is at most a cap. The cap is
 * 1000 by default or set by the constructor, and the tooltip message is built from it.
 */
package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.data.validate;

import com.ericsson.cms.epgmgmt.client.i18n.wrapper.TitleMessagesWrapper;
import com.ericsson.cms.epgmgmt.client.utils.StringUtils;

public class StringValidator implements IRulesValidator {

  private TitleMessagesWrapper messages = new TitleMessagesWrapper();
  private int maxLength = 1000;

  public StringValidator() {

  }

  public StringValidator(int length) {
    maxLength = length;
  }

  public String normalize(String in) {
    return in;
  }

  public boolean validate(final String in) {
    // check for non-blank string
    // check for max length allowed

    return (StringUtils.isNotBlank(in) && in.length() <= maxLength);

  }

  public String getToolTip() {
    return messages.validStringTitle(maxLength);

  }

  public int getMaxLength() {
    return maxLength;

  }

}
