/*
 * Maps one uploaded file of a contract to a row of CM_CONTRACT_DOCUMENTS. It serves the id, file
 * name and bytes through the Document interface, whose getters it overrides. As the owning side of
 * the link, setContract is what fills the ID_CONTRACT column.
 */
package com.ericsson.ejb;

import java.io.Serializable;
import javax.persistence.*;
import org.hibernate.annotations.Type;

/**
 * A document uploaded to a Contract.
 */
@Entity
@Table(name = "CM_CONTRACT_DOCUMENTS")
public class ContractDocuments implements Serializable, Document {

	private static final long serialVersionUID = 1L;

	private Long idDocument;
	private Contract contract;
	private String fileName;
	private byte[] fileBytes;

	public ContractDocuments() {
	}

	/**
	 * Null until persist takes the next value from CM_CONTRACT_DOCUMENTS_SEQ, one value per
	 * insert.
	 */
	@Override
	@Id
	@Column(name = "ID_DOCUMENT", unique = true, nullable = false)
	@SequenceGenerator(name = "ContractDocuments_GEN", sequenceName = "CM_CONTRACT_DOCUMENTS_SEQ", allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "ContractDocuments_GEN")
	public Long getIdDocument() {
		return idDocument;
	}

	public void setIdDocument(Long idDocument) {
		this.idDocument = idDocument;
	}

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ID_CONTRACT")
	public Contract getContract() {
		return contract;
	}

	public void setContract(Contract contract) {
		this.contract = contract;
	}

	@Override
	@Column(name = "FILE_NAME")
	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * A LOB marked for lazy fetch, so listing documents need not pull the file contents; Hibernate
	 * honours lazy basic properties only with bytecode enhancement, and otherwise loads the bytes
	 * with the row.
	 */
	@Override
	@Lob
	@Basic(fetch = FetchType.LAZY)
	@Type(type = "org.hibernate.type.BinaryType")
	@Column(name = "CONTRACT_FILE")
	public byte[] getFileBytes() {
		return fileBytes;
	}

	public void setFileBytes(byte[] fileBytes) {
		this.fileBytes = fileBytes;
	}
}
