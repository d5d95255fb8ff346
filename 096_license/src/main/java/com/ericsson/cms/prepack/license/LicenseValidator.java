/*
 * Checks a parsed License three ways: the PKI signature over its whitespace-stripped body must
 * verify with the product certificate's key, the chain root to CA to product certificate must
 * verify, and the license fingerprint must match this node. The root is chosen by license type
 * from the two PEM strings given to the constructor. validate runs the checks in that order and
 * throws LicenseInvalidException naming the first that fails. The signature and chain checks turn
 * any exception into false.
 */
package com.ericsson.cms.prepack.license;

import com.ericsson.cms.prepack.license.exception.LicenseInvalidException;
import com.ericsson.cms.prepack.license.model.License;
import com.ericsson.cms.prepack.license.utils.FingerprintUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.Signature;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import javax.xml.bind.DatatypeConverter;

public class LicenseValidator {

	private static final String X509_CERT_TYPE = "X.509";
	private static final String FINGERPRINT_FILE_LOCATION = "/opt/sysavio/cms/conf/workflow/.cmsconfig";

	/**
	 * Fixed prints accepted only when the node fingerprint file is absent.
	 */
	private static final Set<String> AVAILABLE_FINGERPRINTS = new HashSet<String>();
	static {
		AVAILABLE_FINGERPRINTS.add(License.LAB_PRINT);
		AVAILABLE_FINGERPRINTS.add(License.DEV_PRINT);
		AVAILABLE_FINGERPRINTS.add(License.CMS3_PRINT);
	}

	// Root certificates (PEM) for development/lab and production licenses
	private String rootCertDev;
	private String rootCertPro;

	/**
	 * Kept as PEM text and parsed on each chain check, so a malformed root only shows up as a
	 * chain failure during validate.
	 */
	public LicenseValidator(String rootCertDev, String rootCertPro) {
		this.rootCertDev = rootCertDev;
		this.rootCertPro = rootCertPro;
	}

	public void validate(License lic) throws LicenseInvalidException {
		if (!isSignatureValid(lic)) {
			throw new LicenseInvalidException("License signature validation failed!");
		} else if (!isCertificateChainValid(lic)) {
			throw new LicenseInvalidException("License certificate chains validation failed!");
		} else if (!isFingerprintValid(lic)) {
			throw new LicenseInvalidException("License fingerprint validation failed!");
		}
	}

	/**
	 * With the file present, its UUID with hyphens removed must equal the license print exactly,
	 * e.g. "123e4567-e89b-12d3-a456-426614174000" becomes "123e4567e89b12d3a456426614174000";
	 * UUID.toString gives lower-case hex, so the comparison is case-sensitive.
	 */
	private boolean isFingerprintValid(License lic) throws LicenseInvalidException {
		File file = new File(FINGERPRINT_FILE_LOCATION);
		if (file.exists()) {
			UUID uuid = FingerprintUtil.getPrint(file);
			String print = uuid.toString().replaceAll("-", "");
			return print.equals(lic.getFingerprint());
		}
		// Without the file, any of the three fixed prints passes, whatever the license type.
		return AVAILABLE_FINGERPRINTS.contains(lic.getFingerprint());
	}

	/**
	 * Any exception, such as a parse error or a missing chain element, makes this return false.
	 */
	private boolean isCertificateChainValid(License lic) {
		try {
			X509Certificate rootCert = buildRootCertificate(lic.getLicenseType());
			X509Certificate caCert = buildCertificate(lic.getCertificatechain().getCacert());
			X509Certificate prodCert = buildCertificate(lic.getCertificatechain().getProdcert());

			// The root must be self-signed; the CA must be signed by the root and the product
			// certificate by the CA.
			rootCert.verify(rootCert.getPublicKey());
			caCert.verify(rootCert.getPublicKey());
			prodCert.verify(caCert.getPublicKey());

			return true;
		} catch (Exception e) {
		}
		return false;
	}

	private boolean isSignatureValid(License lic) {
		try {
			X509Certificate prodCert = buildCertificate(lic.getCertificatechain().getProdcert());
			// Reuses the algorithm that signed the product certificate, for example SHA1withRSA,
			// to verify the license body.
			String algorithm = prodCert.getSigAlgName();

			Signature signature = Signature.getInstance(algorithm);
			signature.initVerify(prodCert.getPublicKey());

			// The signed bytes are the serialized body with whitespace removed, so formatting
			// changes in the file do not affect the check.
			byte[] xmlBodyArr = stripWhitespace(lic.getBodyContent());
			signature.update(xmlBodyArr);
			// The signature element holds Base64 text, decoded here before verifying.
			return signature.verify(DatatypeConverter.parseBase64Binary(lic.getPkiSignature().getValue()));
		} catch (Exception e) {
		}
		return false;
	}

	private X509Certificate buildCertificate(String certStr) throws CertificateException {
		return (X509Certificate) (CertificateFactory.getInstance(X509_CERT_TYPE))
		        .generateCertificate(new ByteArrayInputStream(certStr.getBytes()));
	}

	private X509Certificate buildRootCertificate(LicenseType licType) throws CertificateException {
		// LAB and DEV use the development root; every other type, including PRODUCTION, uses the
		// production root.
		if (licType == LicenseType.LAB || licType == LicenseType.DEV) {
			return buildCertificate(rootCertDev);
		}
		return buildCertificate(rootCertPro);
	}

	/**
	 * Keeps only bytes above 32, dropping space, tab, CR, LF and control bytes, so "<a> b\n"
	 * becomes "<a>b". Bytes of multi-byte UTF-8 characters are negative as Java bytes and are
	 * dropped too. A null string gives an empty array.
	 */
	private byte[] stripWhitespace(String str) throws UnsupportedEncodingException {
		ByteArrayOutputStream byteList = new ByteArrayOutputStream();
		if (str != null) {
			for (byte curByte : str.getBytes("UTF-8")) {
				if (curByte > 32)
					byteList.write(curByte);
			}
		}
		return byteList.toByteArray();
	}
}
