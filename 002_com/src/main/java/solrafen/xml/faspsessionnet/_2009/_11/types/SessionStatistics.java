/*
 * JAXB type for one session's figures, marshalled in the fixed order: status, error code, error
 * description, expected byte count, bytes transferred.
 */
package solrafen.xml.faspsessionnet._2009._11.types;

import java.math.BigInteger;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/** Statistics of one transfer session: its status (e.g. Completed), error and byte counts. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SessionStatistics", propOrder = {"status", "errorCode", "errorDescription", "expectedByteCount", "bytesTransferred"})
public class SessionStatistics {
    @XmlElement(name = "Status")
    protected String status;

    public String getStatus() { return status; }
    public void setStatus(String value) { this.status = value; }

    // This is a primitive int, so a reply without ErrorCode leaves 0, and a missing code cannot be
    // told apart from a code of zero.
    @XmlElement(name = "ErrorCode")
    protected int errorCode;

    public int getErrorCode() { return errorCode; }
    public void setErrorCode(int value) { this.errorCode = value; }

    @XmlElement(name = "ErrorDescription")
    protected String errorDescription;

    public String getErrorDescription() { return errorDescription; }
    public void setErrorDescription(String value) { this.errorDescription = value; }

    // BigInteger holds the unbounded schema integer. A missing element leaves null, so check both
    // counts for null, and the expected count for zero, before dividing one by the other.
    @XmlElement(name = "ExpectedByteCount")
    protected BigInteger expectedByteCount;

    public BigInteger getExpectedByteCount() { return expectedByteCount; }
    public void setExpectedByteCount(BigInteger value) { this.expectedByteCount = value; }

    // Read together with expectedByteCount for progress; nothing here keeps it at or below that
    // count.
    @XmlElement(name = "BytesTransferred")
    protected BigInteger bytesTransferred;

    public BigInteger getBytesTransferred() { return bytesTransferred; }
    public void setBytesTransferred(BigInteger value) { this.bytesTransferred = value; }
}
