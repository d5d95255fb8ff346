package com.ericsson.cms.criteria;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 *
 * This class represents the right value in the simple predicate
 *         (PredicateLeftValue and PredicateRightValue).
 *
 * Example:
 *
 * UDATTR_STRING_20 = A ==> UDATTR_STRING_20 is the left value ==> A is the right value.
 *
 */
@XmlRootElement(name = "predicateRightValue")
public class PredicateRightValue extends Predicate implements Serializable {

  /**
   * Serial version UID.
   */
  private static final long serialVersionUID = 8727754133386581018L;

  /**
   * The right-hand-side of the predicate. Most predicates are using one value, but a List
   * allows several; such as IN [A, B, C].
   */
  private List<String> value;

  /**
   * Constructs a new predicate.
   */
  public PredicateRightValue() {

  }

  /**
   *
   * @param fieldLeft The left-hand-side of the predicate.
   * @param fieldLeftSectionType The section type of the left-hand-side of the predicate.
   * @param fieldTypeLhs The field type of the left-hand-side.
   * @param value The right-hand-side of the predicate.
   * @param operator The logic operator such AND, OR
   * @param not Present if the operator is negated.
   */
  public PredicateRightValue(String fieldLeft, String fieldLeftSectionType,
      FieldType fieldTypeLhs, List<String> value, LogicalOperator operator, Boolean not) {
    super(fieldLeft, fieldLeftSectionType, fieldTypeLhs, operator, not);
    setValue(value);
  }

  /**
   *
   * @param fieldLeft The left-hand-side of the predicate.
   * @param fieldLeftSectionType The section type of the left-hand-side of the predicate.
   * @param fieldTypeLhs The field type of the left-hand-side.
   * @param value The right-hand-side of the predicate.
   * @param operator The logic operator such as =, AND, OR
   * @param dataType The data type.
   * @param not Present if the operator is negated.
   */
  public PredicateRightValue(String fieldLeft, String fieldLeftSectionType, FieldType fieldTypeLhs,
      List<String> value, LogicalOperator operator, String dataType, Boolean not) {
    super(fieldLeft, fieldLeftSectionType, fieldTypeLhs, operator, not);
    setValue(value);
    // The superclass constructor used here takes no data type, so it is set after the call.
    this.dataType = dataType;
  }

  public PredicateRightValue(String fieldLeft, String fieldLeftSectionType,
      FieldType fieldTypeLhs, List<String> value, LogicalOperator operator,
        String dataType, Boolean not, Boolean ignoreCase) {
    // Unlike the other constructors, this one hands dataType and ignoreCase to the superclass as
    // well as setting dataType here.
    super(fieldLeft, fieldLeftSectionType, fieldTypeLhs, operator, dataType, not, ignoreCase);
    setValue(value);
    this.dataType = dataType;
  }

  /**
   *
   * @param predicateId The predicate identity.
   * @param version The predicate version.
   * @param fieldLeft The left-hand-side of the predicate.
   * @param fieldLeftSectionType The section type of the left-hand-side of the predicate.
   * @param fieldTypeLhs The field type of the left-hand-side.
   * @param value The right-hand-side of the predicate.
   * @param operator The logic operator such as =, AND, OR
   * @param not Present if the operator is negated.
   */
  @Deprecated
  public PredicateRightValue(int predicateId, int version, String fieldLeft,
      String fieldLeftSectionType, FieldType fieldTypeLhs,
      List<String> value, LogicalOperator operator, Boolean not) {
    // Only this constructor passes an identity and version to the superclass; the others leave
    // them to the superclass defaults.
    super(predicateId, version, fieldLeft, fieldLeftSectionType, fieldTypeLhs, operator, not);
    setValue(value);
  }

  /**
   * Sets the right-hand-side of the predicate.
   *
   * @param value The right-hand-side of the predicate.
   */
  public void setValue(List<String> value) {
    // The caller's list is kept as given, not copied, so later changes to it show up in this
    // predicate and addValue changes the caller's list.
    this.value = value;
  }

  /**
   * Returns the right-hand-side of the predicate.
   *
   * @return The right-hand-side value.
   */
  @XmlElement(nillable = true)
  public List<String> getValue() {
    return value;
  }

  /**
   * Adds a value.
   *
   * @param val The value to be added.
   */
  public void addValue(String val) {
    // The list is created lazily, so a predicate built with the no-argument constructor or a null
    // value can still collect values one at a time.
    if (value == null) {
      value = new ArrayList<>();
    }
    value.add(val);
  }

  /**
   * Creates a new instance of PredicateRightValue that is a copy of this instance.
   *
   * @return A new predicate instance.
   */
  @Override
  public Predicate clone() {
    // The copy gets its own list, so adding to or changing the clone's values leaves this
    // predicate untouched; the strings themselves are shared, which is harmless since they are
    // immutable. A null list stays null rather than becoming empty.
    List<String> value = null;
    if (this.value != null) {
      value = new ArrayList<>(this.value.size());
      for (String val : this.value) {
        value.add(val);
      }
    }
    // Uses the constructor that passes dataType and ignoreCase to the superclass, so both carry
    // over to the copy; predicateId and version are not passed and so are not copied.
    return new PredicateRightValue(fieldLeft, fieldLeftSectionType,
            fieldTypeLhs, value, operator, dataType, getNot(), ignoreCase);
  }

}
