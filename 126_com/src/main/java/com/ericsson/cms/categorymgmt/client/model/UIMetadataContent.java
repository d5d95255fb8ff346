package com.ericsson.cms.categorymgmt.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The value of one metadata occurrence: text, number, date, image, yes/no, or the nodes of a set.
 */
public class UIMetadataContent implements IsSerializable {

    private String string;
    private BigDecimal number;
    private Date date;
    private byte[] image;
    private Boolean boolean_;
    private List<UIMetadataNode> list;

    public UIMetadataContent() {
    }

    public String getString() {
        return string;
    }

    public void setString(String string) {
        this.string = string;
    }

    public BigDecimal getNumber() {
        return number;
    }

    public void setNumber(BigDecimal number) {
        this.number = number;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public byte[] getImage() {
        return image;
    }

    public void setImage(byte[] image) {
        this.image = image;
    }

    public Boolean getBoolean() {
        return boolean_;
    }

    public void setBoolean(Boolean value) {
        this.boolean_ = value;
    }

    public List<UIMetadataNode> getList() {
        return list;
    }

    public void setList(List<UIMetadataNode> list) {
        this.list = list;
    }

    /** A yes/no as the category metadata stores it: "T" is yes, anything else (but null) no. */
    public void setBoolean(String value) {
        this.boolean_ = value == null ? null : Boolean.valueOf("T".equals(value));
    }

    public void setNumber(double number) {
        this.number = BigDecimal.valueOf(number);
    }

    public void setNumber(int number) {
        this.number = new BigDecimal(number);
    }

    /** The number as a whole number, or null. */
    public Long getLong() {
        return number == null ? null : Long.valueOf(number.longValue());
    }

    /** The number as a double, or null. */
    public Double getDouble() {
        return number == null ? null : Double.valueOf(number.doubleValue());
    }

    /** Whether any value is held (a set counts when it has nodes). */
    public boolean hasValue() {
        return (string != null && string.length() > 0) || number != null || date != null || image != null
                || boolean_ != null || (list != null && !list.isEmpty());
    }
}
