/*
 * JPA entity for one stored license file, a name plus its raw bytes, kept as a row of
 * CM_LICENSE_DOCUMENTS and tied many-to-one to a License. The mapping annotations sit on the
 * getters, so the provider reads and writes state through these accessors rather than the fields.
 * The id comes from a database sequence drawn one value per insert.
 */
package com.ericsson.ejb;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

@Entity
@Table(name = "CM_LICENSE_DOCUMENTS")
public class LicenseDocuments implements Serializable, Document {

	private static final long serialVersionUID = -2101850209199496233L;

	private Long idDocument;
	private License license;
	private String fileName;
	private byte[] fileBytes;

	public LicenseDocuments() {
	}

	/**
	 * Only the owning license is set; file name and bytes stay null until their setters run.
	 */
	public LicenseDocuments(License license) {
		this.license = license;
	}

	public LicenseDocuments(License license, String fileName,
			byte[] licenseFile) {
		this.license = license;
		this.fileName = fileName;
		this.fileBytes = licenseFile;
	}

	/**
	 * allocationSize 1 makes the provider fetch a new CM_LICENSE_DOCUMENTS_SEQ value for each
	 * persisted document instead of reserving a block.
	 */
	@Override
	@Id
	@Column(name = "ID_DOCUMENT", unique = true, nullable = false, precision = 22, scale = 0)
	@SequenceGenerator(name = "LicenseDocumentsID Sequence Generator", sequenceName = "CM_LICENSE_DOCUMENTS_SEQ", allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "LicenseDocumentsID Sequence Generator")
	public Long getIdDocument() {
		return this.idDocument;
	}

	public void setIdDocument(Long idDocument) {
		this.idDocument = idDocument;
	}

	/**
	 * ID_LICENSE is declared not null, so a license must be set before the entity is persisted;
	 * the lazy fetch means the License is loaded only when first used.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ID_LICENSE", nullable = false)
	public License getLicense() {
		return this.license;
	}

	public void setLicense(License license) {
		this.license = license;
	}

	/**
	 * The column holds at most 50 characters.
	 */
	@Override
	@Column(name = "FILE_NAME", length = 50)
	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * Mapped as a LOB with a lazy fetch hint, so the bytes need not be read when only the name is
	 * needed.
	 */
	@Override
	@Lob
	@Basic(fetch = FetchType.LAZY)
	@Column(name = "LICENSE_FILE")
	public byte[] getFileBytes() {
		return fileBytes;
	}

	public void setFileBytes(byte[] licenseFile) {
		this.fileBytes = licenseFile;
	}

}
