/*
 * JAXB bean for one file's transfer statistics, marshalled as Name, Size, BytesWritten, ErrorCode
 * and ErrorDescription in that order, with field access.
 */
package solrafen.xml.faspsessionnet._2006._01.types;

import java.math.BigInteger;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/** Statistics of the file a session event is about. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FileStatisticsType", propOrder = {"name", "size", "bytesWritten", "errorCode", "errorDescription"})
public class FileStatisticsType {
    @XmlElement(name = "Name")
    protected String name;

    public String getName() { return name; }
    public void setName(String value) { this.name = value; }

    // BigInteger holds any size without long overflow, and is null when the element is absent.
    @XmlElement(name = "Size")
    protected BigInteger size;

    public BigInteger getSize() { return size; }
    public void setSize(BigInteger value) { this.size = value; }

    @XmlElement(name = "BytesWritten")
    protected BigInteger bytesWritten;

    public BigInteger getBytesWritten() { return bytesWritten; }
    public void setBytesWritten(BigInteger value) { this.bytesWritten = value; }

    // A primitive int, so an absent ErrorCode reads as 0 and cannot be told apart from an explicit
    // 0; marshalling always writes the element.
    @XmlElement(name = "ErrorCode")
    protected int errorCode;

    public int getErrorCode() { return errorCode; }
    public void setErrorCode(int value) { this.errorCode = value; }

    @XmlElement(name = "ErrorDescription")
    protected String errorDescription;

    public String getErrorDescription() { return errorDescription; }
    public void setErrorDescription(String value) { this.errorDescription = value; }
}
