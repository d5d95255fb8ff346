package com.sysavio.neptune.usermgmt.external.ldap.conf;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for ExternalUserType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="ExternalUserType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="userName" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="firstName" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="lastName" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="email" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="phone" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="extension" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="employeeId" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="department" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="location" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ExternalUserType", propOrder = { "userName", "firstName", "lastName", "email", "phone", "extension", "employeeId", "department", "location" })
public class ExternalUserType {

  // Only userName is required. The other elements are optional and stay null when absent. In the
  // XML they must appear in the propOrder sequence.
  @XmlElement(required = true)
  protected String userName;
  protected String firstName;
  protected String lastName;
  protected String email;
  protected String phone;
  protected String extension;
  protected String employeeId;
  protected String department;
  protected String location;

  /**
   * Gets the value of the userName property.
   * 
   * @return possible object is {@link String }
   */
  public String getUserName() {
    // Never null for a file that follows the schema.
    return userName;
  }

  /**
   * Sets the value of the userName property.
   * 
   * @param value
   *          allowed object is {@link String }
   */
  public void setUserName(String value) {
    this.userName = value;
  }

  /**
   * Gets the value of the firstName property.
   * 
   * @return possible object is {@link String }
   */
  public String getFirstName() {
    // The getters for the optional elements below return null when the element was omitted.
    return firstName;
  }

  /**
   * Sets the value of the firstName property.
   * 
   * @param value
   *          allowed object is {@link String }
   */
  public void setFirstName(String value) {
    this.firstName = value;
  }

  /**
   * Gets the value of the lastName property.
   * 
   * @return possible object is {@link String }
   */
  public String getLastName() {
    return lastName;
  }

  /**
   * Sets the value of the lastName property.
   * 
   * @param value
   *          allowed object is {@link String }
   */
  public void setLastName(String value) {
    this.lastName = value;
  }

  /**
   * Gets the value of the email property.
   * 
   * @return possible object is {@link String }
   */
  public String getEmail() {
    return email;
  }

  /**
   * Sets the value of the email property.
   * 
   * @param value
   *          allowed object is {@link String }
   */
  public void setEmail(String value) {
    this.email = value;
  }

  /**
   * Gets the value of the phone property.
   * 
   * @return possible object is {@link String }
   */
  public String getPhone() {
    return phone;
  }

  /**
   * Sets the value of the phone property.
   * 
   * @param value
   *          allowed object is {@link String }
   */
  public void setPhone(String value) {
    this.phone = value;
  }

  /**
   * Gets the value of the extension property.
   * 
   * @return possible object is {@link String }
   */
  public String getExtension() {
    return extension;
  }

  /**
   * Sets the value of the extension property.
   * 
   * @param value
   *          allowed object is {@link String }
   */
  public void setExtension(String value) {
    this.extension = value;
  }

  /**
   * Gets the value of the employeeId property.
   * 
   * @return possible object is {@link String }
   */
  public String getEmployeeId() {
    return employeeId;
  }

  /**
   * Sets the value of the employeeId property.
   * 
   * @param value
   *          allowed object is {@link String }
   */
  public void setEmployeeId(String value) {
    this.employeeId = value;
  }

  /**
   * Gets the value of the department property.
   * 
   * @return possible object is {@link String }
   */
  public String getDepartment() {
    return department;
  }

  /**
   * Sets the value of the department property.
   * 
   * @param value
   *          allowed object is {@link String }
   */
  public void setDepartment(String value) {
    this.department = value;
  }

  /**
   * Gets the value of the location property.
   * 
   * @return possible object is {@link String }
   */
  public String getLocation() {
    return location;
  }

  /**
   * Sets the value of the location property.
   * 
   * @param value
   *          allowed object is {@link String }
   */
  public void setLocation(String value) {
    this.location = value;
  }

}
