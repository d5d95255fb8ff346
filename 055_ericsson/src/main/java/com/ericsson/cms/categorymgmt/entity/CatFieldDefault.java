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
 * The persistent class for the CAT_FIELD_DEFAULTS database table.
 * 
 */
@Entity
@Table(name = "CAT_FIELD_DEFAULTS")
public class CatFieldDefault implements Serializable {

    /**
     * Serializable entity. Change this value if the field layout changes in a way that breaks
     * stored serialized forms.
     */
    private static final long serialVersionUID = 1L;

    /**
     * id.
     */
    @Id
    @SequenceGenerator(name = "CAT_FIELD_DEFAULTS_ID_GENERATOR", sequenceName = "CAT_FIELD_DEFAULTS_SEQ")
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "CAT_FIELD_DEFAULTS_ID_GENERATOR")
    @Column(unique = true, nullable = false, precision = 22)
    private long id;

    /**
     * dateValue.
     */
    @Column(name = "DATE_VALUE")
    private Date dateValue;

    /**
     * imageValue.
     */
    @Lob
    @Column(name = "IMAGE_VALUE")
    private byte[] imageValue;

    /**
     * isDefault.
     */
    @Column(name = "IS_DEFAULT", length = 1)
    private String isDefault;

    /**
     * keyValue.
     */
    @Column(name = "KEY_VALUE", length = 100)
    private String keyValue;

    /**
     * numberValue.
     */
    @Column(name = "NUMBER_VALUE", precision = 22)
    private BigDecimal numberValue;

    /**
     * stringValue.
     */
    @Column(name = "STRING_VALUE", length = 256)
    private String stringValue;

    /**
     * catFieldSchema.
     */
    @ManyToOne
    @JoinColumn(name = "FIELD_ID", nullable = false)
    private CatFieldSchema catFieldSchema;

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
     * Gets the checks if is default.
     * 
     * @return the isDefault
     */
    public String getIsDefault() {
        return isDefault;
    }

    /**
     * Sets the checks if is default.
     * 
     * @param isDefault
     *        the isDefault to set
     */
    public void setIsDefault(String isDefault) {
        this.isDefault = isDefault;
    }

    /**
     * Gets the key value.
     * 
     * @return the keyValue
     */
    public String getKeyValue() {
        return keyValue;
    }

    /**
     * Sets the key value.
     * 
     * @param keyValue
     *        the keyValue to set
     */
    public void setKeyValue(String keyValue) {
        this.keyValue = keyValue;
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
     * Gets the cat field schema.
     * 
     * @return the catFieldSchema
     */
    public CatFieldSchema getCatFieldSchema() {
        return catFieldSchema;
    }

    /**
     * Sets the cat field schema.
     * 
     * @param catFieldSchema
     *        the catFieldSchema to set
     */
    public void setCatFieldSchema(CatFieldSchema catFieldSchema) {
        this.catFieldSchema = catFieldSchema;
    }

    /**
     * String.
     * 
     * @see java.lang.Object#toString()
     * @return the string
     */
    @Override
    public String toString() {
        // imageValue and catFieldSchema are left out, so the string neither holds the binary data
        // nor reaches into the schema association.
        return "id=" + this.getId() + ":isDefault=" + this.getIsDefault() + ":keyValue=" + this.getKeyValue() + ":numberValue=" + this.getNumberValue() + ":stringValue=" + this.getStringValue() + ":dateValue=" + this.getDateValue();
    }

}
