/*
 * A predicate whose right-hand side is another field path rather than a constant, with its own
 * section path and field type for that side. The setters turn a null right-hand path or section
 * into "". As a result the getters return "" after construction through the argument constructors,
 * but null after the blank constructor until the setters run. clone keeps this subtype and its
 * right-hand fields.
 */
package com.ericsson.cms.criteria;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/*--------------------------------------------------------------------------------------------------------------------*/
/**
 * PredicateRightField is a special predicate type which refers to a right side value which is also defined as a field,
 * (as opposed to a constant). This is useful when you want to dynamically evaluate a search query.
 * e.g. Person.name=Person.age
 * This can be set up quite well in the case of simple elements, but quite problematic in the case of complex multi
 * cardinal elements (i.e. lists).
 *
 *
 */
@XmlRootElement(name = "predicateRightField")
public class PredicateRightField extends Predicate implements Serializable {

    private static final long serialVersionUID = 8727754133386581018L;

    /**
     * This is null only after the blank constructor until setFieldRight is called.
     */
    private String fieldRight;
    private String fieldRightSectionType;
    /**
     * This can stay null. getFieldTypeRhsHibernate returns null in that case rather than throwing.
     */
    private FieldType fieldTypeRhs;

    /*----------------------------------------------------------------------------------------------------------------*/


    /**
     * Blank constructor
     */
    public PredicateRightField() {

    }

    /*----------------------------------------------------------------------------------------------------------------*/

    public PredicateRightField(String fieldLeft, String fieldLeftSectionType, FieldType fieldTypeLhs, String fieldRight,
            String fieldRightSectionType, FieldType fieldTypeRhs, LogicalOperator operator, String dataType, Boolean not,
            Boolean ignoreCase) {

        // The superclass stores the left side, operator, dataType, not and ignoreCase. A null
        // ignoreCase throws NullPointerException on unboxing there.
        super(fieldLeft, fieldLeftSectionType, fieldTypeLhs, operator, dataType, not, ignoreCase);

        setFieldRight(fieldRight);
        setFieldRightSectionType(fieldRightSectionType);
        setFieldTypeRhs(fieldTypeRhs);
    }

    /*----------------------------------------------------------------------------------------------------------------*/

    @Deprecated
    public PredicateRightField(int predicateId, int version, String fieldLeft, String fieldLeftSectionType,
            FieldType fieldTypeLhs, String fieldRight, String fieldRightSectionType, FieldType fieldTypeRhs,
            LogicalOperator operator, Boolean not, Boolean ignoreCase) {

        // The deprecated superclass constructor takes neither dataType nor ignoreCase. dataType
        // stays null, and ignoreCase is set on the next line.
        super(predicateId, version, fieldLeft, fieldLeftSectionType, fieldTypeLhs, operator, not);

        // setIgnoreCase takes a primitive, so a null Boolean throws NullPointerException here.
        setIgnoreCase(ignoreCase);
        setFieldRight(fieldRight);
        setFieldRightSectionType(fieldRightSectionType);
        setFieldTypeRhs(fieldTypeRhs);
    }

    /*----------------------------------------------------------------------------------------------------------------*/

    public void setFieldRight(String fieldRight) {
        // Null becomes "", so later string operations on the right-hand path need no null check.
        this.fieldRight = fieldRight == null ? "" : fieldRight;
    }

    /*----------------------------------------------------------------------------------------------------------------*/

    @XmlElement(nillable = true)
    public String getFieldRight() {
        return fieldRight;
    }

    /*----------------------------------------------------------------------------------------------------------------*/

    /**
     * Multi value field name with the field name section (i.e. Department/Employee/FirstName).
     */
    @XmlElement(nillable = true)
    public String getFieldRightSectionType() {
        return fieldRightSectionType;
    }

    /*----------------------------------------------------------------------------------------------------------------*/

    public void setFieldRightSectionType(String fieldRightSectionType) {
        // Null becomes "", matching setFieldRight.
        this.fieldRightSectionType = fieldRightSectionType == null ? "" : fieldRightSectionType;
    }

    /*----------------------------------------------------------------------------------------------------------------*/

    public void setFieldTypeRhs(FieldType fieldTypeRhs) {
        this.fieldTypeRhs = fieldTypeRhs;
    }

    /*----------------------------------------------------------------------------------------------------------------*/

    public void setFieldTypeRhsHibernate(String fieldTypeRhs) {
        // Upper-cased before valueOf, as on the left-hand side. An unknown name throws
        // IllegalArgumentException, and null throws NullPointerException.
        this.fieldTypeRhs = FieldType.valueOf(fieldTypeRhs.toUpperCase());
    }

    /*----------------------------------------------------------------------------------------------------------------*/

    @XmlElement(nillable = true)
    public FieldType getFieldTypeRhs() {
        // Both this getter and getFieldTypeRhsHibernate carry @XmlElement, so the right-hand type
        // is written to XML under two element names.
        return fieldTypeRhs;
    }

    /*----------------------------------------------------------------------------------------------------------------*/

    @XmlElement(nillable = true)
    public String getFieldTypeRhsHibernate() {
        // This getter is marshalled as an XML element. It returns null when fieldTypeRhs is
        // unset.
        return fieldTypeRhs == null ? null : fieldTypeRhs.name();
    }

    /*----------------------------------------------------------------------------------------------------------------*/

    @Override
    public Predicate clone() {
        // The copy keeps both sides, operator, dataType, not and ignoreCase. predicateId, version
        // and the dates are not carried over.
        return new PredicateRightField(fieldLeft, fieldLeftSectionType, fieldTypeLhs, fieldRight, fieldRightSectionType,
                fieldTypeRhs, operator, dataType, this.getNot(), ignoreCase);
    }

}
