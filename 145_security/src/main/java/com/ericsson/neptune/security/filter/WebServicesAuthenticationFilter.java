/*
 * Authenticates web-service requests from their Authorization header and, on success, stores a
 * NeptunePrincipal under a request attribute before passing the request down the filter chain.
 * applyFilter first reuses a principal already on the request when the client-certificate
 * fingerprint header is present. Otherwise it sends Basic headers to doBasic and Bearer headers to
 * doBearer. Credential failures surface as an AuthenticationException from doError401, while a
 * failed provider call sends a 500 and stops the chain. loadConfiguration must run before any
 * bearer validation, because it creates providerClient and gives it the validate URL.
 */
package com.ericsson.neptune.security.filter;

import com.ericsson.neptune.security.NeptunePrincipal;
import com.ericsson.neptune.security.authprovider.AuthProviderClient;
import com.ericsson.neptune.security.authprovider.TokenInfo;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.binary.Base64;

/**
 * Filter to authenticate webservice requests through the Authorization header.<br/>
 * <br/>
 * Basic credentials are turned into a principal directly, Bearer tokens are validated at the auth provider (on a
 * Neptune instance only). A principal already set on the request is reused when the client certificate fingerprint
 * header is present. On success the principal is stored as a request attribute and the filter chain continues.
 */
public class WebServicesAuthenticationFilter extends BaseSecurityFilter {

    /**
     * Request attribute key that applyFilter reads for reuse and writes on success;
     * CookieCacheManager uses the same string as a session attribute key.
     */
    private static final String NEPTUNE_SSO_OAUTH2_AUTHENTICATION_PRINCIPAL = "neptune_sso_oauth2_principal";
    /**
     * Key looked up in providerUrls by loadConfiguration; a missing or blank value falls back to
     * DEFAULT_PROVIDER_VALIDATE_URL.
     */
    protected static final String NEPTUNE_SSO_OAUTH2_PROVIDER_VALIDATE_URL = "neptune_sso_oauth2_provider_validate_url";
    private static final String DEFAULT_PROVIDER_VALIDATE_URL = "https://localhost:8443/provider/oauth/validate";
    protected String providerValidateUrl;
    protected AuthProviderClient providerClient;

    public WebServicesAuthenticationFilter() {
        super();
    }

    private NeptunePrincipal doBasic(final String header, NeptunePrincipal nsp, final HttpServletResponse response)
            throws IOException {
        try {
            // Skips the six characters of "Basic "; the rest is Base64 of user:password, and a
            // decoded "alice:s3:cret" splits at the first colon into user "alice" and token
            // "s3:cret". With no colon, indexOf gives -1 and substring throws, which the catch
            // turns into the 401 exception.
            final String base64val = header.substring(6);
            final String decodedVal = new String(Base64.decodeBase64(base64val.getBytes()));
            final int ColonIndex = decodedVal.indexOf(":");
            final String username = decodedVal.substring(0, ColonIndex);
            final String password = decodedVal.substring(ColonIndex + 1);

            nsp = new NeptunePrincipal(username);
            // The password is kept as the principal's token and is not checked against anything
            // here.
            nsp.setToken(password);
        } catch (final Exception ex) {
            logger.error("Error while doing Basic Authorization", ex);
            doError401();
        }
        return nsp;
    }

    private NeptunePrincipal doBearer(final String header, final HttpServletRequest request,
            NeptunePrincipal principal, final HttpServletResponse response) throws IOException {
        // "Bearer " is seven characters, so a header of that length or less carries no token to
        // validate.
        if (header.length() <= 7) {
            doError401("Invalid bearer token");
            return null;
        }
        final String accessToken = header.substring(7);
        final TokenInfo tokenInfo = providerClient.validateToken(accessToken, request);

        // A null result is treated as a failed provider call, so it is answered as a server error
        // rather than a credential error.
        if (tokenInfo == null) {
            logger.error("Internal server error, could not proceed. Please check previous exception.");
            doError500(response);
            return null;
        }

        if (!tokenInfo.isValid()) {
            logger.error("Invalid token found: " + tokenInfo);
            doError401("Invalid bearer token");
            return null;
        }

        logger.debug("Login succeeded at provider, caching user info");

        principal = new NeptunePrincipal(tokenInfo, accessToken);

        return principal;
    }

    @Override
    public void applyFilter(final HttpServletRequest request, final HttpServletResponse response,
            final FilterChain filterChain) throws IOException, ServletException {

        NeptunePrincipal nsp = null;

        // with a client certificate fingerprint header, reuse a principal already set on the request
        if (request.getHeader("X-SSL-Client-FINGERPRINT") != null
                && request.getAttribute(NEPTUNE_SSO_OAUTH2_AUTHENTICATION_PRINCIPAL) != null) {
            nsp = (NeptunePrincipal) request.getAttribute(NEPTUNE_SSO_OAUTH2_AUTHENTICATION_PRINCIPAL);
        }

        if (nsp == null) {
            final String authHeader = request.getHeader("Authorization");

            if ((authHeader == null) || (authHeader.isEmpty())) {
                final String err = "Authorization header was absent. Could not proceed";
                logger.error(err);
                doError401(err);
                return;
            } else if (authHeader.startsWith("Basic")) {
                nsp = doBasic(authHeader, nsp, response);
            } else if (authHeader.startsWith("Bearer")) {
                // bearer tokens are only validated on a Neptune instance, other components pass them on
                if (!isNeptune) {
                    // The request continues without any principal attribute being set.
                    filterChain.doFilter(request, response);
                    return;
                }

                nsp = doBearer(authHeader, request, nsp, response);
            } else {
                final String err = "Authorization header was invalid. Could not proceed";
                logger.error(err);
                doError401(err);
                return;
            }
        }

        // nsp is null here only after doBearer sent a 500, because the other failure paths throw
        // or return earlier; in that case the chain is not continued.
        if (nsp != null) { // all is well with authentication so far, continue with rest of interception to validate
                           // authorization
            logger.debug("Continuing with rest of the filters in the filter chain");
            request.setAttribute(NEPTUNE_SSO_OAUTH2_AUTHENTICATION_PRINCIPAL, nsp);
            filterChain.doFilter(request, response);
            return;
        }
        // else nothing to do here, the error response has already been sent
    }

    private void doError401() throws IOException {
        doError401("Invalid user credentials");
    }

    private void doError401(final String msg) throws IOException {
        // Throws instead of writing the response, so producing the 401 is left to whatever catches
        // AuthenticationException above this filter.
        throw new AuthenticationException(msg);
    }

    private void doError500(final HttpServletResponse response) throws IOException {
        response.sendError(500, "Internal server error");
    }

    @Override
    public void loadConfiguration(final FilterConfig config) throws ServletException {
        providerClient = new AuthProviderClient();
        providerValidateUrl = providerUrls.getProperty(NEPTUNE_SSO_OAUTH2_PROVIDER_VALIDATE_URL);
        if (isEmpty(providerValidateUrl)) {
            logger.debug(NEPTUNE_SSO_OAUTH2_PROVIDER_VALIDATE_URL + " is not set. Set it to the default value: "
                    + DEFAULT_PROVIDER_VALIDATE_URL);
            providerValidateUrl = DEFAULT_PROVIDER_VALIDATE_URL;
        }
        providerClient.setValidateUrl(providerValidateUrl);
    }

    private boolean isEmpty(final String str) {
        // Whitespace-only values count as empty, so a blank property also selects the default URL.
        return (str == null) || (str.trim().length() == 0);
    }
}
