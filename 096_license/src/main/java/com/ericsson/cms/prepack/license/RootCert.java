/*
 * Holds four X.509 root certificates as PEM text constants for other code to read when it checks
 * license signatures. The interface has no methods, and nothing here parses or uses the strings.
 * Each constant is built only from string literals joined with +, which makes it a compile-time
 * constant. Java copies such constants into every class that reads them, so changing a value means
 * recompiling those classes as well.
 */
package com.ericsson.cms.prepack.license;

public interface RootCert {
	/**
	 * Interface fields are implicitly public static final, so this is a shared constant. Its text
	 * is the header line, one newline, a base64 body whose joined pieces add no line breaks
	 * between them, one newline, and then the footer.
	 */
	String PREPACK_DEV_ROOT_CERT =
			"-----BEGIN CERTIFICATE-----\n" + "MIICRzCCAbCgAwIBAgIIbuviEeCeY14wDQYJKoZIhvcNAQEFBQAwZjELMAkGA1UE"
					+ "BhMCU0UxFDASBgNVBAoTC0VyaWNzc29uIEFCMQ0wCwYDVQQLEwRCVVNTMTIwMAYD"
					+ "VQQDEylFcmljc3NvbiBEZXZlbG9wbWVudCBMaWNlbnNlIFRvb2wgUm9vdCBDQTAe"
					+ "Fw0xNDA0MTcyMTI2NTZaFw0yNDA0MTQyMTI2NTZaMGYxCzAJBgNVBAYTAlNFMRQw"
					+ "EgYDVQQKEwtFcmljc3NvbiBBQjENMAsGA1UECxMEQlVTUzEyMDAGA1UEAxMpRXJp"
					+ "Y3Nzb24gRGV2ZWxvcG1lbnQgTGljZW5zZSBUb29sIFJvb3QgQ0EwgZ8wDQYJKoZI"
					+ "hvcNAQEBBQADgY0AMIGJAoGBAKJoa2WgWmfSYRbHDko4kEA/hGmdnv1upuYF14b6"
					+ "cUKy1PdWWlHmiVUE1jI9LTt39deYSr6oQ9YeQO5qF8vx0Jihu4BEN+H3pMc7yvp9"
					+ "iW2a8tjn+FjtFRYKH7yZAnno72Ex/DDMGrgGrgulDyITipa6LLY2irmuMPewfig0"
					+ "WIujAgMBAAEwDQYJKoZIhvcNAQEFBQADgYEAmKYlwiVovr/TGDpkoM01PsbupO8Q" + "go3ojQyPq16DaZDY1i1w3ZGuCKZWZvXcmSU2oIP3EmbW9pQYN5IdsmX2CWfB"
					+ "HEVFUpdUET8k3jZfigWvdhn22eyDf4Pv5RcLkVHBziH2HjtaRLwPK8Gwc7N5QXh2" + "chkDHNTG0c/15UQj4Ho=\n" + "-----END CERTIFICATE-----";

	/**
	 * Built the same way as the constant above, with the header, a newline, the base64 body with
	 * no inner line breaks, a newline and the footer. Any edit must keep the header and footer
	 * lines exact, because PEM readers find the body between them.
	 */
	String PREPACK_PROD_ROOT_CERT =
			"-----BEGIN CERTIFICATE-----\n" + "MIICRzCCAbCgAwIBAgIIbuviEeCeY14wDQYJKoZIhvcNAQEFBQAwZjELMAkGA1UE"
					+ "BhMCU0UxFDASBgNVBAoTC0VyaWNzc29uIEFCMQ0wCwYDVQQLEwRCVVNTMTIwMAYD"
					+ "VQQDEylFcmljc3NvbiBEZXZlbG9wbWVudCBMaWNlbnNlIFRvb2wgUm9vdCBDQTAe"
					+ "Fw0xNDA0MTcyMTI2NTZaFw0yNDA0MTQyMTI2NTZaMGYxCzAJBgNVBAYTAlNFMRQw"
					+ "EgYDVQQKEwtFcmljc3NvbiBBQjENMAsGA1UECxMEQlVTUzEyMDAGA1UEAxMpRXJp"
					+ "Y3Nzb24gRGV2ZWxvcG1lbnQgTGljZW5zZSBUb29sIFJvb3QgQ0EwgZ8wDQYJKoZI"
					+ "hvcNAQEBBQADgY0AMIGJAoGBAKJoa2WgWmfSYRbHDko4kEA/hGmdnv1upuYF14b6"
					+ "cUKy1PdWWlHmiVUE1jI9LTt39deYSr6oQ9YeQO5qF8vx0Jihu4BEN+H3pMc7yvp9"
					+ "iW2a8tjn+FjtFRYKH7yZAnno72Ex/DDMGrgGrgulDyITipa6LLY2irmuMPewfig0"
					+ "WIujAgMBAAEwDQYJKoZIhvcNAQEFBQADgYEAmKYlwiVovr/TGDpkoM01PsbupO8Q" + "go3ojQyPq16DaZDY1i1w3ZGuCKZWZvXcmSU2oIP3EmbW9pQYN5IdsmX2CWfB"
					+ "HEVFUpdUET8k3jZfigWvdhn22eyDf4Pv5RcLkVHBziH2HjtaRLwPK8Gwc7N5QXh2" + "chkDHNTG0c/15UQj4Ho=\n" + "-----END CERTIFICATE-----";

	/**
	 * Here the body is split across more literals than in the constants above. The concatenation
	 * still yields one unbroken base64 run, since how a value is split into literals has no effect
	 * on the resulting string.
	 */
	String CORE_DEV_ROOT_CERT =
			"-----BEGIN CERTIFICATE-----\n" + "MIICRzCCAbCgAwIBAgIIbuviEeCeY14wDQYJKoZIhvcNAQEFBQAwZjELMAkGA1UE"
					+ "BhMCU0UxFDASBgNVBAoTC0VyaWNzc29uIEFCMQ0wCwYDVQQLEwRCVVNTMTIwMAYD"
					+ "VQQDEylFcmljc3NvbiBEZXZlbG9wbWVudCBMaWNlbnNlIFRvb2wgUm9vdCBDQTAe"
					+ "Fw0xNDA0MTcyMTI2NTZaFw0yNDA0MTQyMTI2NTZaMGYxCzAJBgNVBAYTAlNFMRQw"
					+ "EgYDVQQKEwtFcmljc3NvbiBBQjENMAsGA1UECxMEQlVTUzEyMDAGA1UEAxMpRXJp"
					+ "Y3Nzb24gRGV2ZWxvcG1lbnQgTGljZW5zZSBUb29sIFJvb3QgQ0EwgZ8wDQYJKoZI"
					+ "hvcNAQEBBQADgY0AMIGJAoGBAKJoa2WgWmfSYRbHDko4kEA/hGmdnv1upuYF14b6"
					+ "cUKy1PdWWlHmiVUE1jI9LTt39deYSr6oQ9YeQO5qF8vx0Jihu4BEN+H3pMc7yvp9"
					+ "iW2a8tjn+FjtFRYKH7yZAnno72Ex/DDMGrgGrgulDyITipa6LLY2irmuMPewfig0"
					+ "WIujAgMBAAEwDQYJKoZIhvcNAQEFBQADgYEAmKYlwiVovr/TGDpkoM01PsbupO8Q"
					+ "go3ojQyPq16DaZDY1i1w3ZGuCKZWZvXcmSU2oIP3EmbW9pQYN5IdsmX2CWfB"
					+ "HEVFUpdUET8k3jZfigWvdhn22eyDf4Pv5RcLkVHBziH2HjtaRLwPK8Gwc7N5QXh2"
					+ "chkDHNTG0c/15UQj4Ho=\n" + "-----END CERTIFICATE-----";

	/**
	 * Its base64 body is longer than those of the other three constants. It uses the same layout:
	 * header, newline, body, newline, footer.
	 */
	String CORE_PROD_ROOT_CERT =
			"-----BEGIN CERTIFICATE-----\n" + "MIIDqzCCApOgAwIBAgIBATANBgkqhkiG9w0BAQUFADB1MQswCQYDVQQGEwJTRTEU"
					+ "MBIGA1UEChMLRXJpY3Nzb24gQUIxFzAVBgNVBAsTDkxpY2Vuc2UgQ2VudGVyMTcw"
					+ "NQYDVQQDEy5Sb290IGZvciBzaWduaW5nIGxpY2Vuc2UgZmlsZXMgQ0FYIDEwNiAw"
					+ "MDg0LzU3MCIYDzIwMTQwNTI3MDAwMDAwWhgPMjAzODAxMTgwMDAwMDBaMHUxCzAJ"
					+ "BgNVBAYTAlNFMRQwEgYDVQQKEwtFcmljc3NvbiBBQjEXMBUGA1UECxMOTGljZW5z"
					+ "ZSBDZW50ZXIxNzA1BgNVBAMTLlJvb3QgZm9yIHNpZ25pbmcgbGljZW5zZSBmaWxl"
					+ "cyBDQVggMTA2IDAwODQvNTcwggEiMA0GCSqGSIb3DQEBAQUAA4IBDwAwggEKAoIB"
					+ "AQDACdyiBUGt3bMwe0wjTjVoq4UnITlXF3fIbX5yaEQ/3/wjcoRAqmWOJKyi/jX8"
					+ "h0iNnndKjZiA0H3lf8Wqw9x+JlyUaA7jmsoZ2+JP3QeGluCnrZIjxeHnS76Ne4by"
					+ "5EP39wWmQon031oWTroCXbR36xFboKWj1S8EfD1ScilUCYi5SJTVjbHkD15dTtpD"
					+ "TXkSIqylglj+PEda/YYFz2HZVYuRZon3kT4HbQtwu5B5J2AUP9NKiVMTWM3Y7wim"
					+ "OzC4LtU6lLMcABgMbRMQ5aHmVNkSeBaTXlmCbNtTwYLsjM0/uPqWiegQbhKhsbsq"
					+ "ZGbgh2+yVlQmQ6oMFbzy9WBjAgMBAAGjQjBAMB0GA1UdDgQWBBSkHwuHmaNP+Ruw"
					+ "mLYGFqiPleyKDDASBgNVHRMBAf8ECDAGAQH/AgEBMAsGA1UdDwQEAwIBBjANBgkq"
					+ "hkiG9w0BAQUFAAOCAQEAo9pHX2IPT+Ei7ZTWEPa0WCZ3+nOGZN51kGRJ06rqLQE0"
					+ "8BQQ0zoc3oPNkMN+WitFhGu6d8oT1+x8q/C5f2NiBplIcLywwFKZkXgcOnzBOrpc"
					+ "GG5tc/7+noCVdR/bUw143fiQ+3gr/f9lbj29RJ8lyzZwUKe+VAevBIgNVSyy0C2i"
					+ "0i+jZnfYexG93CPbfFaZ6edfSQmDil2YKAQwyNauwWYP/5Wr156aaU0XCaAvae8f"
					+ "cVjc+QRJRdG4IGUeEuaE3wqGEAOBdK2QIRmrF9JPJSAzx1B7a7S2I4r7hDenyMo2" + "2fZ+eM6jvrHi4RLUeqR5WQ/Ddiau0zr71AjyJ/f2LQ==\n" + "-----END CERTIFICATE-----";
}
