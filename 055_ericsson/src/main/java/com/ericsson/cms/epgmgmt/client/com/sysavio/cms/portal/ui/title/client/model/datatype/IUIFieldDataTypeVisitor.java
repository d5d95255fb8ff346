package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.datatype;

/**
 * Defines entry points to visit each concrete data type.
 */
public interface IUIFieldDataTypeVisitor {

    /**
     * Visit boolean data type.
     *
     * @param dataType
     */
    public void visit(BooleanDataType dataType);

    /**
     * Visit integer data type.
     *
     * @param dataType
     */
    public void visit(IntegerDataType dataType);

    /**
     * Visit float data type.
     *
     * @param dataType
     */
    public void visit(FloatDataType dataType);

    /**
     * Visit date data type.
     *
     * @param dataType
     */
    public void visit(DateDataType dataType);

    /**
     * Visit time data type.
     *
     * @param dataType
     */
    public void visit(TimeDataType dataType);

    /**
     * Visit string data type.
     *
     * @param dataType
     */
    public void visit(StringDataType dataType);

}
