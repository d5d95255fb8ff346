/*
 * Holds a validation message: the text kept by ActionMessage plus a ValidationMessageType and an
 * email-notify flag, bound to XML under the root element "validationMessage".
 */
package com.sysavio.marvin.udt;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "validationMessage")
public class ValidationMessage extends ActionMessage {

    private ValidationMessageType messageType;
    private boolean isEmailNotify = false;

    /**
     * JAXB needs this no-argument constructor; it leaves the type null and the flag false.
     */
    public ValidationMessage() {
    }

    public ValidationMessage(ValidationMessageType messageType, String message) {
        super(message);
        this.messageType = messageType;
    }

    public void setMessageType(ValidationMessageType messageType) {
        this.messageType = messageType;
    }

    /**
     * With nillable, a null type is written as an xsi:nil element rather than left out.
     */
    @XmlElement(nillable = true)
    public ValidationMessageType getMessageType() {
        return messageType;
    }
    
    public boolean getIsEmailNotify() {
        return isEmailNotify;
    }
    
    public void setIsEmailNotify(boolean emailNotify) {
        isEmailNotify = emailNotify;
    }
}
