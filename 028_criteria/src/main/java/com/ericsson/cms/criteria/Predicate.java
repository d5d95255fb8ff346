/*
 * Represents one condition in a search criteria tree: a left-hand field, given by a path and a
 * section type, plus an operator, an optional negation, a data type and a case flag. It is the
 * common base for three subclasses, which add child conditions, a right-hand field or a list of
 * right-hand values. Its Jackson and JAXB annotations let a serialized condition record which
 * subclass it is. The Hibernate-named accessors expose the operator and field type as strings for
 * storage. Each subclass extends clone and hasChanges with its own fields.
 */
package com.ericsson.cms.criteria;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlTransient;

/**
 * JAXB needs these subclasses listed to marshal a Predicate reference that holds one of them.
 * Jackson writes the subtype name into a "type" property and reads it back to choose the class, so
 * {"type":"predicateRightValue", ...} becomes a PredicateRightValue.
 */
@XmlSeeAlso({com.ericsson.cms.criteria.PredicateComplex.class,
    com.ericsson.cms.criteria.PredicateRightField.class,
    com.ericsson.cms.criteria.PredicateRightValue.class})
@XmlRootElement(name = "predicate")
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
@JsonSubTypes({
    @JsonSubTypes.Type(value = PredicateComplex.class, name = "predicateComplex"),
    @JsonSubTypes.Type(value = PredicateRightField.class, name = "predicateRightField"),
    @JsonSubTypes.Type(value = PredicateRightValue.class, name = "predicateRightValue")})
public class Predicate implements Serializable, Cloneable, EntityChangeRecord<Predicate> {
  private static final long serialVersionUID = 560513553850166233L;

  protected Integer predicateId;
  protected String fieldLeft;
  protected String fieldLeftSectionType;
  protected FieldType fieldTypeLhs;
  protected Integer version;
  protected LogicalOperator operator;
  protected Date createDate;
  protected Date updateDate;
  protected String dataType;
  protected boolean ignoreCase;

  public Predicate() {};

  // Leaves dataType null and ignoreCase false. A null not is accepted here, but
  // getSearchComplientOperator later fails when it unboxes it.
  public Predicate(String fieldLeft, String fieldLeftSectionType, FieldType fieldTypeLhs, LogicalOperator operator, Boolean not) {
    setFieldLeft(fieldLeft);
    this.operator = operator;
    setFieldLeftSectionType(fieldLeftSectionType);
    this.not = not;
    setFieldTypeLhs(fieldTypeLhs);
  }

  public Predicate(String fieldLeft, String fieldLeftSectionType, FieldType fieldTypeLhs, LogicalOperator operator, String dataType, Boolean not) {
    this.fieldLeft = fieldLeft;
    this.operator = operator;
    this.fieldLeftSectionType = fieldLeftSectionType;
    this.dataType = dataType;
    this.not = not;
    setFieldTypeLhs(fieldTypeLhs);
  }

  @Deprecated
  public Predicate(int predicateId, int version, String fieldLeft, String fieldLeftSectionType, FieldType fieldTypeLhs, LogicalOperator operator, Boolean not) {
    this.predicateId = predicateId;
    this.version = version;
    this.fieldLeft = fieldLeft;
    this.operator = operator;
    this.fieldLeftSectionType = fieldLeftSectionType;
    this.not = not;
    setFieldTypeLhs(fieldTypeLhs);
  }

  // Chains to the dataType constructor, then unboxes ignoreCase, so a null ignoreCase throws
  // NullPointerException.
  public Predicate(String fieldLeft, String fieldLeftSectionType, FieldType fieldTypeLhs, LogicalOperator operator, String dataType, Boolean not, Boolean ignoreCase) {
    this(fieldLeft, fieldLeftSectionType, fieldTypeLhs, operator, dataType, not);
    this.ignoreCase = ignoreCase;
  }


  public void setPredicateId(Integer predicateId) {
    this.predicateId = predicateId;
  }
  @XmlAttribute
  public Integer getPredicateId() {
    return predicateId;
  }

  public void setFieldLeft(String fieldLeft) {
    this.fieldLeft = fieldLeft;
  }
  @XmlElement(nillable = true)
  public String getFieldLeft() {
    // A null field reads back as an empty string, so hasChanges and the path helpers below treat
    // null and empty alike and never see null.
    if (fieldLeft == null) {
      return "";
    }
    return fieldLeft;
  } 

  public void setVersion(Integer version) {
    this.version = version;
  }
  @XmlElement(nillable = true)
  public Integer getVersion() {
    return version;
  }

  public void setCreateDate(Date createDate) {
    this.createDate = createDate;
  }
  @XmlElement(nillable = true)
  public Date getCreateDate() {
    return createDate;
  }

  public void setUpdateDate(Date updateDate) {
    this.updateDate = updateDate;
  }
  @XmlElement(nillable = true)
  public Date getUpdateDate() {
    return updateDate;
  }

  public void setOperator(LogicalOperator operator) {
    this.operator = operator;
  }
  @XmlElement(nillable = true)
  public LogicalOperator getOperator() {
    return operator;
  }

  @JsonIgnore
  public LogicalOperator getSearchComplientOperator(){
    // Unboxes not, so not must be set before this is called. When not is true, the inverted
    // operator is returned so a search needs no separate negation, and operator must then be
    // non-null.
    if (getNot()){
      return operator.invert();
    }
    return operator;
  }

  // Reverses getHibernateOperator by turning the stored string back into the enum through
  // LogicalOperator.lookUp.
  public void setHibernateOperator(String operator) {
    this.operator = LogicalOperator.lookUp(operator);
  }

  @JsonIgnore
  @XmlTransient
  public String getHibernateOperator() {
    if (operator != null) {
      return operator.toString();  
    }
    return null;
  }

  public void setFieldLeftSectionType(String fieldLeftSectionType) {
    this.fieldLeftSectionType = fieldLeftSectionType;
  } 
  @XmlElement(nillable = true)
  public String getFieldLeftSectionType() {
    if (fieldLeftSectionType == null){
      return "";
    }
    return fieldLeftSectionType;
  } 

  // True for an empty section type or one beginning with "//": "" and "//item" count, "/item" does
  // not.
  public boolean fieldLeftIsWildCard() {
    return (getFieldLeftSectionType().startsWith("//") || getFieldLeftSectionType().isEmpty());
  }

  @JsonIgnore
  @XmlTransient
  public List<String> getFieldLeftSectionTypeAsList() {
    // Splitting on "/" keeps leading empty parts and drops trailing ones. "a/b" gives [a, b],
    // "//x" gives ["", "", "x"], and an empty section type gives one empty string.
    return Arrays.asList(getFieldLeftSectionType().split("/"));
  } 

  @XmlElement(nillable = true)
  public String getDataType() {
    return dataType;
  }

  public void setDataType(String dataType) {
    this.dataType = dataType;
  }

  public void setIgnoreCase(boolean ignoreCase) {
    this.ignoreCase = ignoreCase;
  }

  @XmlElement(nillable = true)
  public boolean getIgnoreCase() {
    return ignoreCase;
  }

  // Boxed so it can stay null, which it does after the no-argument constructor.
  private Boolean not;

  public void setNot(Boolean not) {
    this.not = not;
  }

  @XmlElement(nillable = true)
  public Boolean getNot() {
    return not;
  }

  @XmlElement(nillable = true)
  public FieldType getFieldTypeLhs() {
    return fieldTypeLhs;
  }

  @JsonIgnore
  @XmlTransient
  public String getFieldTypeLhsHibernate() {
    if (fieldTypeLhs != null) {
      return fieldTypeLhs.name();
    }
    return null;
  }

  public void setFieldTypeLhs(FieldType fieldTypeLhs) {
    this.fieldTypeLhs = fieldTypeLhs;
  }

  public void setFieldTypeLhsHibernate(String fieldTypeLhs) {
    // Upper-cases the name before the enum lookup, so letter case in the stored string does not
    // matter. Null throws NullPointerException and an unknown name throws
    // IllegalArgumentException.
    this.setFieldTypeLhs(FieldType.valueOf(fieldTypeLhs.toUpperCase()));
  }

  @JsonIgnore
  public String getFieldLeftTail() {
    // Takes the text after the last slash, so "a/b/c" gives "c". Without a slash lastIndexOf
    // returns -1, so the whole field comes back, and an empty field gives "".
    return getFieldLeft().substring(getFieldLeft().lastIndexOf('/') + 1);
  }

  @Override
  public Predicate clone() {
    // The copy carries no id, version or dates. Each subclass overrides this to copy its own
    // fields.
    return new Predicate(fieldLeft, fieldLeftSectionType,
        fieldTypeLhs, operator, dataType, not, ignoreCase);
  }

  @Override
  public boolean hasChanges(Predicate predicate) {
    // A missing counterpart counts as a change.
    if (predicate == null) {
      return true;
    }

    // Compares six left-side fields through their getters, so the empty-string defaults apply.
    // dataType, id, version and dates are not compared. Subclasses call this first and then add
    // their own fields.
    ChangesBuilder builder = new ChangesBuilder();
    builder.appendFields(this.getFieldLeft(), predicate.getFieldLeft());
    builder.appendFields(this.getFieldLeftSectionType(), predicate.getFieldLeftSectionType());
    builder.appendFields(this.getFieldTypeLhs(), predicate.getFieldTypeLhs());
    builder.appendFields(this.getNot(), predicate.getNot());
    builder.appendFields(this.getOperator(), predicate.getOperator());
    builder.appendFields(this.getIgnoreCase(), predicate.getIgnoreCase());

    return builder.build();
  }
}
