package com.ericsson.cms.categorymgmt.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

/**
 * The persistent class for the CAT_CATEGORY_METADATA database table.
 */
@Entity
@Table(name = "CAT_CATEGORY_METADATA")
public class CatCategoryMetadata implements Serializable, Comparable<CatCategoryMetadata> {

    private static final long serialVersionUID = 1L;

    /**
     * id.
     */
    @Id
    @SequenceGenerator(name = "CAT_CATEGORY_METADATA_ID_GENERATOR", sequenceName = "CAT_CATEGORY_METADATA_SEQ")
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "CAT_CATEGORY_METADATA_ID_GENERATOR")
    @Column(unique = true, nullable = false, precision = 22)
    private long id;

    /**
     * dateValue.
     */
    @Column(name = "DATE_VALUE")
    private Date dateValue;

    /**
     * fieldId.
     */
    @Column(name = "FIELD_ID", nullable = false)
    private Long fieldId;

    /**
     * imageValue.
     */
    @Lob
    @Column(name = "IMAGE_VALUE")
    private byte[] imageValue;

    /**
     * numberValue.
     */
    @Column(name = "NUMBER_VALUE", precision = 22)
    private BigDecimal numberValue;

    /**
     * occNum.
     */
    @Column(name = "OCC_NUM", precision = 22)
    private Long occNum;

    /**
     * stringValue.
     */
    @Column(name = "STRING_VALUE", length = 1024)
    private String stringValue;

    /**
     * catCategory.
     */
    // bi-directional many-to-one association to CatCategory
    @ManyToOne
    @JoinColumn(name = "CATEGORY_ID", nullable = false)
    private CatCategory catCategory;

    /**
     * Gets the id.
     * 
     * @return the id
     */
    public long getId() {
        return id;
    }

    /**
     * Sets the id.
     * 
     * @param id
     *        the new id
     */
    public void setId(long id) {
        this.id = id;
    }

    /**
     * Gets the date value.
     * 
     * @return the dateValue
     */
    public Date getDateValue() {
        return dateValue;
    }

    /**
     * Sets the date value.
     * 
     * @param dateValue
     *        the dateValue to set
     */
    public void setDateValue(Date dateValue) {
        this.dateValue = dateValue;
    }

    /**
     * Gets the image value.
     * 
     * @return the imageValue
     */
    public byte[] getImageValue() {
        return imageValue;
    }

    /**
     * Sets the image value.
     * 
     * @param imageValue
     *        the imageValue to set
     */
    public void setImageValue(byte[] imageValue) {
        this.imageValue = imageValue;
    }

    /**
     * Gets the number value.
     * 
     * @return the numberValue
     */
    public BigDecimal getNumberValue() {
        return numberValue;
    }

    /**
     * Sets the number value.
     * 
     * @param numberValue
     *        the numberValue to set
     */
    public void setNumberValue(BigDecimal numberValue) {
        this.numberValue = numberValue;
    }

    /**
     * Gets the occ num.
     * 
     * @return the occNum
     */
    public Long getOccNum() {
        // A missing occurrence number reads as 1, so equals and compareTo treat a null occNum and
        // 1 as the same. Because of this the null branches below never fire.
        return occNum == null ? 1L : occNum;
    }

    /**
     * Sets the occ num.
     * 
     * @param occNum
     *        the occNum to set
     */
    public void setOccNum(Long occNum) {
        this.occNum = occNum;
    }

    /**
     * Gets the string value.
     * 
     * @return the stringValue
     */
    public String getStringValue() {
        return stringValue;
    }

    /**
     * Sets the string value.
     * 
     * @param stringValue
     *        the stringValue to set
     */
    public void setStringValue(String stringValue) {
        this.stringValue = stringValue;
    }

    /**
     * Gets the cat category.
     * 
     * @return the catCategory
     */
    public CatCategory getCatCategory() {
        return catCategory;
    }

    /**
     * Sets the cat category.
     * 
     * @param catCategory
     *        the catCategory to set
     */
    public void setCatCategory(CatCategory catCategory) {
        this.catCategory = catCategory;
    }

    /**
     * Sets the field id.
     * 
     * @param fieldId
     *        the fieldId to set
     */
    public void setFieldId(Long fieldId) {
        this.fieldId = fieldId;
    }

    /**
     * Gets the field id.
     * 
     * @return the fieldId
     */
    public Long getFieldId() {
        return fieldId;
    }

    /**
     * To string.
     * 
     * @see java.lang.Object#toString()
     * @return the output string
     */
    @Override
    public String toString() {
        // A missing catCategory prints as null. The raw
        // occNum is printed, so it can show null where getOccNum would return 1.
        return (catCategory == null ? null : catCategory.getId()) + ":" + id + ":" + fieldId + ":" + occNum + ":" + stringValue + ":" + numberValue + ":" + dateValue;
    }

    /**
     * Equals.
     * 
     * @param other
     *        the other
     * @return true, if successful
     */
    public boolean equals(CatCategoryMetadata other) {

        // This overloads Object.equals without hashCode, so hash-based sets of metadata compare by
        // identity.
        if (this == other) {
            return true;
        }
        if (other == null) {
            return false;
        }

        if ((getCatCategory() == null) && (other.getCatCategory() != null)) {
            return false;
        }
        if ((getCatCategory() != null) && (other.getCatCategory() == null)) {
            return false;
        }
        // Categories are matched with CatCategory.equals(CatCategory), so they must share the same
        // parent instance and have equal names.
        if ((getCatCategory() != null) && (!getCatCategory().equals(other.getCatCategory()))) {
            return false;
        }
        if ((getFieldId() == null) && (other.getFieldId() != null)) {
            return false;
        }
        if ((getFieldId() != null) && (other.getFieldId() == null)) {
            return false;
        }
        if ((getFieldId() != null) && (!getFieldId().equals(other.getFieldId()))) {
            return false;
        }
        if ((getOccNum() == null) && (other.getOccNum() != null)) {
            return false;
        }
        if ((getOccNum() != null) && (other.getOccNum() == null)) {
            return false;
        }
        if ((getOccNum() != null) && (!getOccNum().equals(other.getOccNum()))) {
            return false;
        }
        return true;
    }

    /**
     * Compares the category metadata.
     * 
     * @param other
     *        the other
     * @return the int
     * @see java.lang.Comparable#compareTo
     */
    @Override
    public int compareTo(CatCategoryMetadata other) {

        // Passing null to compareTo gets past this check and then fails with NullPointerException
        // when getCatCategory is called.
        if (equals(other)) {
            return 0;
        }

        // The order is category first, then field id, then occurrence. A null on the other side of
        // a non-null field throws NullPointerException.
        if ((getCatCategory() != null) && (getCatCategory().compareTo(other.getCatCategory()) != 0)) {
            return getCatCategory().compareTo(other.getCatCategory());
        }
        if ((getFieldId() != null) && (getFieldId().compareTo(other.getFieldId()) != 0)) {
            return getFieldId().compareTo(other.getFieldId());
        }
        if ((getOccNum() != null) && (getOccNum().compareTo(other.getOccNum()) != 0)) {
            return getOccNum().compareTo(other.getOccNum());
        }

        // This is also returned when the categories compare equal but are not equals, or when this
        // side's field id is null, so 0 here does not always mean equals.
        return 0;
    }

    /**
     * hasValue.
     * 
     * @return boolean
     */
    public boolean hasValue() {
        boolean hasValue = false;
        // Any one of the four value columns being non-null counts as a value. An empty string or a
        // zero-length image still counts.
        hasValue = (this.stringValue != null) || (this.numberValue != null) || (this.dateValue != null) || (this.imageValue != null);
        return hasValue;
    }

}
