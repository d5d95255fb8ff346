package com.ericsson.cms.epgmgmt.client.programguide.widget;

import java.util.List;

/**
 * Common lifecycle for editable program-guide widgets, typed by the data passed to save.
 */
public interface IEPGStandardWidget<T> {
    void initLayout();

    void initFields();

    void loadData();

    void enableEdit(boolean editable);

    boolean isChanged();

    /*
     * if the result is empty,the validation passed else return the error message. 
     */
    List<String> validate();

    boolean save(T data);
  
}
