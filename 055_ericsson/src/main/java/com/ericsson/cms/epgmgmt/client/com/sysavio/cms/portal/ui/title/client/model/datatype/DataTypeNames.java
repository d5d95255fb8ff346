package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.datatype;

import com.google.gwt.i18n.client.Constants;

/**
 * Internationalized field data type names.
 *
 */
public interface DataTypeNames
        extends Constants {

    /**
     * Boolean name.
     * @return
     */
    public String booleanName();

    /**
     * Integer name.
     * @return
     */
    public String integerName();

    /**
     * Float name.
     * @return
     */
    public String floatName();

    /**
     * Date name.
     * @return
     */
    public String dateName();

    /**
     * Time name.
     * @return
     */
    public String timeName();

    /**
     * String name.
     * @return
     */
    public String stringName();

}
