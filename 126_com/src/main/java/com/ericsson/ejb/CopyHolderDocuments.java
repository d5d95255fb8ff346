package com.ericsson.ejb;

import java.io.Serializable;
import javax.persistence.*;
import org.hibernate.annotations.Type;

/**
 * A document uploaded to a CopyrightHolder.
 */
@Entity
@Table(name = "CM_COPY_HOLDER_DOCUMENTS")
public class CopyHolderDocuments implements Serializable, Document {

	private static final long serialVersionUID = 1L;

	private Long idDocument;
	private CopyrightHolder copyrightHolder;
	private String fileName;
	private byte[] fileBytes;

	public CopyHolderDocuments() {
	}

	@Override
	@Id
	@Column(name = "ID_DOCUMENT", unique = true, nullable = false)
	@SequenceGenerator(name = "CopyHolderDocuments_GEN", sequenceName = "CM_COPY_HOLDER_DOCUMENTS_SEQ", allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "CopyHolderDocuments_GEN")
	public Long getIdDocument() {
		return idDocument;
	}

	public void setIdDocument(Long idDocument) {
		this.idDocument = idDocument;
	}

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ID_COPYRIGHTHOLDER")
	public CopyrightHolder getCopyrightHolder() {
		return copyrightHolder;
	}

	public void setCopyrightHolder(CopyrightHolder copyrightHolder) {
		this.copyrightHolder = copyrightHolder;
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
	 * The bytes are mapped as a binary LOB and marked lazy. JPA treats lazy basic fetching only as
	 * a hint, so the bytes may still be read with the rest of the row.
	 */
	@Override
	@Lob
	@Basic(fetch = FetchType.LAZY)
	@Type(type = "org.hibernate.type.BinaryType")
	@Column(name = "COPY_HOLDER_FILE")
	public byte[] getFileBytes() {
		return fileBytes;
	}

	public void setFileBytes(byte[] fileBytes) {
		this.fileBytes = fileBytes;
	}
}
