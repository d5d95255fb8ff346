/*
 * Compares a left-hand field with another field of the template rather than with literal values.
 * It adds the right field's path, section type and field type to the inherited left side. Its
 * setters turn a null right path or section type into an empty string, and it extends clone and
 * hasChanges to cover the three right-side fields.
 */
package com.ericsson.cms.criteria;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "predicateRightField")
public class PredicateRightField extends Predicate implements Serializable {
  private static final long serialVersionUID = 8727754133386581018L;

  /**
   * When set through setters these read as empty instead of null. Only the no-argument constructor
   * leaves them null until they are set.
   */
  private String fieldRight;
  private String fieldRightSectionType;
  private FieldType fieldTypeRhs;


  public PredicateRightField() {
  }

  /**
   * Passes dataType and ignoreCase to the parent, so both are kept; a null ignoreCase fails on
   * unboxing there.
   */
  public PredicateRightField(String fieldLeft, String fieldLeftSectionType, FieldType fieldTypeLhs, String fieldRight, String fieldRightSectionType, FieldType fieldTypeRhs, LogicalOperator operator, String dataType, Boolean not, Boolean ignoreCase) {
    super(fieldLeft, fieldLeftSectionType, fieldTypeLhs, operator, dataType, not, ignoreCase);
    setFieldRight(fieldRight);
    setFieldRightSectionType(fieldRightSectionType);
    setFieldTypeRhs(fieldTypeRhs);
  }

  /**
   * ignoreCase is applied through setIgnoreCase after the parent call, which unboxes it, so null
   * throws NullPointerException.
   */
  @Deprecated
  public PredicateRightField(int predicateId, int version, String fieldLeft, String fieldLeftSectionType, FieldType fieldTypeLhs, String fieldRight, String fieldRightSectionType, FieldType fieldTypeRhs, LogicalOperator operator, Boolean not, Boolean ignoreCase) {
    super(predicateId, version, fieldLeft, fieldLeftSectionType, fieldTypeLhs, operator, not);
    setIgnoreCase(ignoreCase);
    setFieldRight(fieldRight);
    setFieldRightSectionType(fieldRightSectionType);
    setFieldTypeRhs(fieldTypeRhs);
  }

  public void setFieldRight(String fieldRight) {
    this.fieldRight = (fieldRight==null? "" : fieldRight);
  }
  @XmlElement(nillable = true)
  public String getFieldRight() {
    return fieldRight;
  }

  @XmlElement(nillable = true)
  public String getFieldRightSectionType() {
    return fieldRightSectionType;
  }

  public void setFieldRightSectionType(String fieldRightSectionType) {
    this.fieldRightSectionType = (fieldRightSectionType == null? "": fieldRightSectionType);
  }

  public void setFieldTypeRhs(FieldType fieldTypeRhs) {
    this.fieldTypeRhs = fieldTypeRhs;
  }

  /**
   * Writes the field directly, unlike setFieldTypeLhsHibernate; null clears it, an unknown name throws.
   */
  public void setFieldTypeRhsHibernate(String fieldTypeRhs) {
    this.fieldTypeRhs = (fieldTypeRhs == null ? null : FieldType.valueOf(fieldTypeRhs.toUpperCase()));
  }

  @XmlElement(nillable = true)
  public FieldType getFieldTypeRhs() {
    return fieldTypeRhs;
  }

  /**
   * Unlike the left-side counterpart, this getter carries no JsonIgnore or XmlTransient. The name
   * string is therefore serialized as its own property alongside fieldTypeRhs.
   */
  @XmlElement(nillable = true)
  public  String getFieldTypeRhsHibernate() {
    if (fieldTypeRhs != null) {
      return fieldTypeRhs.name();
    }
    return null;
  }

  @Override
  public Predicate clone() {
    // Copies all ten constructor fields, including dataType and ignoreCase; id, version and dates
    // are not carried.
    return new PredicateRightField(fieldLeft, fieldLeftSectionType,
        fieldTypeLhs, fieldRight, fieldRightSectionType,
        fieldTypeRhs, operator, dataType, getNot(), ignoreCase);
  }

  @Override
  public boolean hasChanges(Predicate predicate) {
    if (super.hasChanges(predicate)) {
      return true;
    }

    // The left sides match here; a predicate of another class still counts as changed.
    if (!(predicate instanceof PredicateRightField)) {
      return true;
    }

    PredicateRightField rightField = (PredicateRightField) predicate;
    ChangesBuilder builder = new ChangesBuilder();
    // When the right-side strings were set through setters, a null and an empty value both read as
    // "" and so compare alike.
    builder.appendFields(this.getFieldRight(), rightField.getFieldRight());
    builder.appendFields(this.getFieldRightSectionType(), rightField.getFieldRightSectionType());
    builder.appendFields(this.getFieldTypeRhs(), rightField.getFieldTypeRhs());

    return builder.build();
  }
}
