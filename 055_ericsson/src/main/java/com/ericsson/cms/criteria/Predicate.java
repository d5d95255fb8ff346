/*
 * Describes one binary comparison. A comparison has a left-hand field path with its section path
 * and field type, a LogicalOperator, an optional data type, a case flag and a negation flag. The
 * subclasses registered with @XmlSeeAlso add the right-hand side: another field, a constant, or a
 * list of child predicates. The getters define the XML shape, and the Hibernate-named accessor
 * pairs convert the enum fields to and from strings. clone copies the comparison but not the
 * predicate id, version or dates.
 */
package com.ericsson.cms.criteria;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlTransient;

/*--------------------------------------------------------------------------------------------------------------------*/
/**
 * The predicate provides a description of a binary predicate logical operation
 * (we restrict the predicates to binary operations in order to make algorithmic decencies on cms searches more
 * practical during optimization etc a unary operation needs to me managed as x op y e.g. x=empty , where empty is y,
 * i.e. if x=w and (x empty),
 *
 */
@XmlRootElement(name = "predicate")
@XmlSeeAlso( { PredicateComplex.class, PredicateRightField.class, PredicateRightValue.class })
public class Predicate implements Serializable, Cloneable {

    private static final long serialVersionUID = 560513553850166233L;

    /*----------------------------------------------------------------------------------------------------------------*/

    protected Integer predicateId;
    // This may be null internally, but getFieldLeft returns "" in that case.
    protected String fieldLeft;
    // This holds a slash-separated section path. An empty path, or one starting with "//", makes
    // fieldLeftIsWildCard true.
    protected String fieldLeftSectionType;
    protected FieldType fieldTypeLhs;
    protected Integer version;
    protected LogicalOperator operator;

    protected Date createDate;
    protected Date updateDate;

    protected String dataType;

    // As a primitive this defaults to false when it is not set.
    protected boolean ignoreCase;

    // This is a boxed value and can be null. getSearchComplientOperator unboxes it and throws
    // NullPointerException when it is null.
    private Boolean not;

    /*----------------------------------------------------------------------------------------------------------------*/

    public Predicate() {
    }

    /*----------------------------------------------------------------------------------------------------------------*/

    public Predicate(String fieldLeft, String fieldLeftSectionType, FieldType fieldTypeLhs, LogicalOperator operator,
            Boolean not) {
        setFieldLeft(fieldLeft);
        this.operator = operator;
        setFieldLeftSectionType(fieldLeftSectionType);
        this.not = not;
        setFieldTypeLhs(fieldTypeLhs);
    }

    /*----------------------------------------------------------------------------------------------------------------*/

    public Predicate(String fieldLeft, String fieldLeftSectionType, FieldType fieldTypeLhs, LogicalOperator operator,
            String dataType, Boolean not) {
        this.fieldLeft = fieldLeft;
        this.operator = operator;
        this.fieldLeftSectionType = fieldLeftSectionType;
        this.dataType = dataType;
        this.not = not;
        setFieldTypeLhs(fieldTypeLhs);
    }

    /*----------------------------------------------------------------------------------------------------------------*/

    @Deprecated
    public Predicate(int predicateId, int version, String fieldLeft, String fieldLeftSectionType, FieldType fieldTypeLhs,
            LogicalOperator operator, Boolean not) {
        // This is the only constructor that sets predicateId and version.
        this.predicateId = predicateId;
        this.version = version;
        this.fieldLeft = fieldLeft;
        this.operator = operator;
        this.fieldLeftSectionType = fieldLeftSectionType;
        this.not = not;
        setFieldTypeLhs(fieldTypeLhs);
    }

    /*----------------------------------------------------------------------------------------------------------------*/

    public Predicate(String fieldLeft, String fieldLeftSectionType, FieldType fieldTypeLhs, LogicalOperator operator,
            String dataType, Boolean not, Boolean ignoreCase) {
        // ignoreCase is a primitive field, so passing a null Boolean throws NullPointerException
        // on unboxing.
        this(fieldLeft, fieldLeftSectionType, fieldTypeLhs, operator, dataType, not);
        this.ignoreCase = ignoreCase;
    }

    /*----------------------------------------------------------------------------------------------------------------*/

    public void setPredicateId(Integer predicateId) {
        this.predicateId = predicateId;
    }

    /*----------------------------------------------------------------------------------------------------------------*/

    @XmlAttribute
    public Integer getPredicateId() {
        return predicateId;
    }

    /*----------------------------------------------------------------------------------------------------------------*/

    public void setFieldLeft(String fieldLeft) {
        this.fieldLeft = fieldLeft;
    }

    /*----------------------------------------------------------------------------------------------------------------*/

    @XmlElement(nillable = true)
    public String getFieldLeft() {
        // A null value is returned as "", so callers such as getFieldLeftTail can call string
        // methods without a null check.
        if (fieldLeft == null) {
            return "";
        }
        return fieldLeft;
    }

    /*----------------------------------------------------------------------------------------------------------------*/

    public void setVersion(Integer version) {
        this.version = version;
    }

    /*----------------------------------------------------------------------------------------------------------------*/

    @XmlElement(nillable = true)
    public Integer getVersion() {
        return version;
    }

    /*----------------------------------------------------------------------------------------------------------------*/

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    /*----------------------------------------------------------------------------------------------------------------*/

    @XmlElement(nillable = true)
    public Date getCreateDate() {
        return createDate;
    }

    /*----------------------------------------------------------------------------------------------------------------*/

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }

    /*----------------------------------------------------------------------------------------------------------------*/

    @XmlElement(nillable = true)
    public Date getUpdateDate() {
        return updateDate;
    }

    /*----------------------------------------------------------------------------------------------------------------*/

    public void setOperator(LogicalOperator operator) {
        this.operator = operator;
    }

    /*----------------------------------------------------------------------------------------------------------------*/

    @XmlElement(nillable = true)
    public LogicalOperator getOperator() {
        return operator;
    }

    /**
     * Returns the operator, inverted when the predicate is negated.
     *
     * @return
     */
    public LogicalOperator getSearchComplientOperator() {

        // Negation is folded into the operator. For example, not=true with LESSTHAN gives
        // GREATERTHANEQUAL, and not=false returns the operator unchanged.
        if (getNot()) {
            return operator.invert();
        }
        return operator;
    }

    /*----------------------------------------------------------------------------------------------------------------*/

    /**
     * Sets the operator from its name, used when databinding the operator to hibernate.
     *
     * @param operator
     */
    public void setHibernateOperator(String operator) {
        // The lookup is case-insensitive. An unknown name throws IllegalArgumentException.
        this.operator = LogicalOperator.lookUp(operator);
    }

    /*----------------------------------------------------------------------------------------------------------------*/

    /**
     * Returns the operator name, used when databinding the operator to hibernate.
     */
    @XmlTransient
    public String getHibernateOperator() {
        // This returns the constant name, which setHibernateOperator turns back into the same
        // constant. @XmlTransient keeps this copy out of the XML, so the operator is marshalled
        // only through getOperator. A null operator throws NullPointerException.
        return operator.toString();
    }

    /*----------------------------------------------------------------------------------------------------------------*/

    /**
     * Multi value field name with the field name section (i.e. Department/Employee/FirstName).
     *
     * @param fieldLeftSectionType
     */
    public void setFieldLeftSectionType(String fieldLeftSectionType) {
        this.fieldLeftSectionType = fieldLeftSectionType;
    }

    /*----------------------------------------------------------------------------------------------------------------*/

    @XmlElement(nillable = true)
    public String getFieldLeftSectionType() {
        // A null value is returned as "", so the wildcard check and the split below never see
        // null.
        if (fieldLeftSectionType == null) {
            return "";
        }
        return fieldLeftSectionType;
    }

    /*----------------------------------------------------------------------------------------------------------------*/

    public boolean fieldLeftIsWildCard() {
        // Examples: "" or an unset value gives true, "//Employee" gives true, and
        // "Department/Employee" gives false.
        return getFieldLeftSectionType().startsWith("//") || getFieldLeftSectionType().isEmpty();
    }

    /*----------------------------------------------------------------------------------------------------------------*/

    /**
     * The LeftSectionType String split on '/' into a list of sections.
     */
    @XmlTransient
    public List<String> getFieldLeftSectionTypeAsList() {
        // "Department/Employee/FirstName" gives [Department, Employee, FirstName]. "" gives a
        // single empty string, and "//Employee" gives ["", "", "Employee"]. The list is
        // fixed-size, so adding or removing elements throws UnsupportedOperationException.
        return Arrays.asList(getFieldLeftSectionType().split("/"));
    }

    /*----------------------------------------------------------------------------------------------------------------*/

    @XmlElement(nillable = true)
    public String getDataType() {
        return dataType;
    }

    /*----------------------------------------------------------------------------------------------------------------*/

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    /*----------------------------------------------------------------------------------------------------------------*/

    public void setIgnoreCase(boolean ignoreCase) {
        this.ignoreCase = ignoreCase;
    }

    /*----------------------------------------------------------------------------------------------------------------*/

    @XmlElement(nillable = true)
    public boolean getIgnoreCase() {
        // This is declared as an XML element, so it always marshals, as false when unset.
        return ignoreCase;
    }

    /*----------------------------------------------------------------------------------------------------------------*/

    public void setNot(Boolean not) {
        this.not = not;
    }

    /*----------------------------------------------------------------------------------------------------------------*/

    @XmlElement(nillable = true)
    public Boolean getNot() {
        return not;
    }

    /*----------------------------------------------------------------------------------------------------------------*/

    @XmlElement(nillable = true)
    public FieldType getFieldTypeLhs() {
        return fieldTypeLhs;
    }

    /*----------------------------------------------------------------------------------------------------------------*/

    @XmlTransient
    public String getFieldTypeLhsHibernate() {
        // This throws NullPointerException when fieldTypeLhs is null.
        return fieldTypeLhs.name();
    }

    /*----------------------------------------------------------------------------------------------------------------*/

    public void setFieldTypeLhs(FieldType fieldTypeLhs) {
        this.fieldTypeLhs = fieldTypeLhs;
    }

    /*----------------------------------------------------------------------------------------------------------------*/

    public void setFieldTypeLhsHibernate(String fieldTypeLhs) {
        // The name is upper-cased before valueOf, so a lowercase name still finds its constant. An
        // unknown name throws IllegalArgumentException, and null throws NullPointerException.
        setFieldTypeLhs(FieldType.valueOf(fieldTypeLhs.toUpperCase()));
    }

    /*----------------------------------------------------------------------------------------------------------------*/

    public String getFieldLeftTail() {
        // Trace: "a/b/c" gives "c". With no slash, lastIndexOf gives -1, so the substring starts
        // at 0 and the whole path is returned. "a/" gives "".
        return getFieldLeft().substring((getFieldLeft().lastIndexOf('/') + 1));
    }

    /*----------------------------------------------------------------------------------------------------------------*/

    @Override
    public Predicate clone() {
        // The copy has the same comparison fields but no predicateId, version or dates. The not
        // value is shared as the same Boolean object. Subclasses override this method so that
        // their copies keep their own type and right-hand side.
        return new Predicate(fieldLeft, fieldLeftSectionType, fieldTypeLhs, operator, dataType, not, ignoreCase);
    }

}
