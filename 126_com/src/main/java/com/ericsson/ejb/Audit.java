/*
 * Maps one row of CM_AUDIT through property access, because the JPA annotations sit on the
 * getters. The identifier comes from the CM_AUDIT_SEQ database sequence. The audit type and action
 * are stored as bare numbers whose meaning is not fixed by this class.
 */
package com.ericsson.ejb;

import java.io.Serializable;
import java.util.Date;
import javax.persistence.*;

/**
 * An audit entry of the contract manager: who did which action on which kind of object, and its message.
 */
@Entity
@Table(name = "CM_AUDIT")
public class Audit implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long idAudit;
	private String userName;
	private Long auditType;
	private Long auditAction;
	private Date createDate;
	private String auditMessage;

	public Audit() {
	}

	/**
	 * With allocationSize 1, each insert takes one sequence value, so ids follow the sequence
	 * directly; the id stays null until the entity is persisted.
	 */
	@Id
	@Column(name = "ID_AUDIT", unique = true, nullable = false)
	@SequenceGenerator(name = "Audit_GEN", sequenceName = "CM_AUDIT_SEQ", allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "Audit_GEN")
	public Long getIdAudit() {
		return idAudit;
	}

	public void setIdAudit(Long idAudit) {
		this.idAudit = idAudit;
	}

	@Column(name = "USER_NAME")
	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	@Column(name = "AUDIT_TYPE")
	public Long getAuditType() {
		return auditType;
	}

	public void setAuditType(Long auditType) {
		this.auditType = auditType;
	}

	@Column(name = "AUDIT_ACTION")
	public Long getAuditAction() {
		return auditAction;
	}

	public void setAuditAction(Long auditAction) {
		this.auditAction = auditAction;
	}

	/**
	 * TIMESTAMP keeps both date and time; nothing here sets the value, so a caller that leaves it
	 * unset saves a null CREATE_DATE.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "CREATE_DATE")
	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	/**
	 * The column is sized for 4000 characters; nothing here shortens a longer message, so the
	 * database decides what happens to it.
	 */
	@Column(name = "AUDIT_MESSAGE", length = 4000)
	public String getAuditMessage() {
		return auditMessage;
	}

	public void setAuditMessage(String auditMessage) {
		this.auditMessage = auditMessage;
	}
}
