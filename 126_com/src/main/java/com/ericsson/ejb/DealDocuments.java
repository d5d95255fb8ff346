/*
 * Maps a file stored against a deal: its name, raw bytes and ID_DEAL link, behind the Document
 * interface that CopyHolderDocuments also implements. Deal's document set has no cascade, so each
 * document is persisted separately.
 */
package com.ericsson.ejb;

import java.io.Serializable;
import javax.persistence.*;
import org.hibernate.annotations.Type;

/**
 * A document uploaded to a Deal.
 */
@Entity
@Table(name = "CM_DEAL_DOCUMENTS")
public class DealDocuments implements Serializable, Document {

	private static final long serialVersionUID = 1L;

	private Long idDocument;
	private Deal deal;
	private String fileName;
	private byte[] fileBytes;

	public DealDocuments() {
	}

	@Override
	@Id
	@Column(name = "ID_DOCUMENT", unique = true, nullable = false)
	@SequenceGenerator(name = "DealDocuments_GEN", sequenceName = "CM_DEAL_DOCUMENTS_SEQ", allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "DealDocuments_GEN")
	public Long getIdDocument() {
		return idDocument;
	}

	public void setIdDocument(Long idDocument) {
		this.idDocument = idDocument;
	}

	/**
	 * This is the owning side, so setDeal is what fills ID_DEAL.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ID_DEAL")
	public Deal getDeal() {
		return deal;
	}

	public void setDeal(Deal deal) {
		this.deal = deal;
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
	 * The bytes go in the DEAL_FILE LOB. Lazy fetching is only a hint, so loading a document may
	 * still read the whole file.
	 */
	@Override
	@Lob
	@Basic(fetch = FetchType.LAZY)
	@Type(type = "org.hibernate.type.BinaryType")
	@Column(name = "DEAL_FILE")
	public byte[] getFileBytes() {
		return fileBytes;
	}

	public void setFileBytes(byte[] fileBytes) {
		this.fileBytes = fileBytes;
	}
}
