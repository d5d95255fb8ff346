/*
 * Implements the connection-based NTLM scheme of commons-httpclient with the jCIFS message
 * classes, as a small state machine. processChallenge records the server's WWW-Authenticate value
 * and advances the state. authenticate builds the next Authorization value, and isComplete tells
 * the client when the exchange is over. A bare "NTLM" challenge leads to a Base64 type 1 message,
 * and a challenge carrying a token leads to a type 3 message built from that type 2 token and the
 * NTCredentials. A challenge must come first, because authenticate rejects the UNINITIATED state.
 */
package com.ericsson.cms.sites.monitoring.common;

import java.io.IOException;

import jcifs.ntlmssp.Type1Message;
import jcifs.ntlmssp.Type2Message;
import jcifs.ntlmssp.Type3Message;
import jcifs.util.Base64;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.NTCredentials;
import org.apache.commons.httpclient.auth.AuthChallengeParser;
import org.apache.commons.httpclient.auth.AuthScheme;
import org.apache.commons.httpclient.auth.AuthenticationException;
import org.apache.commons.httpclient.auth.InvalidCredentialsException;
import org.apache.commons.httpclient.auth.MalformedChallengeException;

/**
 * The NTLM scheme of commons-httpclient done by jCIFS, which MediaRoomAuthenticationConfiguror
 * registers under "NTLM": the first answer is a type 1 message, the answer to the server's type 2
 * challenge a type 3 message made from the NT credentials.
 */
public class JCIFS_NTLMScheme implements AuthScheme {

    /**
     * States in handshake order. Any bare challenge that arrives after UNINITIATED moves the state
     * to FAILED.
     */
    private static final int UNINITIATED = 0;
    private static final int INITIATED = 1;
    private static final int TYPE1_MSG_GENERATED = 2;
    private static final int CHALLENGE_RECEIVED = 3;
    private static final int TYPE3_MSG_GENERATED = 4;
    private static final int FAILED = Integer.MAX_VALUE;

    /**
     * The token part of the last challenge, empty for a bare one; getID also returns it.
     */
    private String ntlmchallenge;
    private int state = UNINITIATED;

    @Override
    public void processChallenge(String challenge) throws MalformedChallengeException {
        String scheme = AuthChallengeParser.extractScheme(challenge);
        if (!scheme.equalsIgnoreCase(getSchemeName())) {
            throw new MalformedChallengeException("Invalid NTLM challenge: " + challenge);
        }
        // Everything after the first space is the token, e.g. "NTLM abc==" gives "abc==". This
        // moves the state to CHALLENGE_RECEIVED whatever the previous state was.
        int space = challenge.indexOf(' ');
        if (space != -1) {
            ntlmchallenge = challenge.substring(space).trim();
            state = CHALLENGE_RECEIVED;
        } else {
            // a bare "NTLM" starts the handshake; a second one means the server refused it
            ntlmchallenge = "";
            state = state == UNINITIATED ? INITIATED : FAILED;
        }
    }

    @Override
    public String getSchemeName() {
        return "ntlm";
    }

    @Override
    public String getParameter(String name) {
        if (name == null) {
            throw new IllegalArgumentException("Parameter name may not be null");
        }
        return null;
    }

    @Override
    public String getRealm() {
        return null;
    }

    @Override
    @SuppressWarnings("deprecation")
    public String getID() {
        return ntlmchallenge;
    }

    @Override
    public boolean isConnectionBased() {
        return true;
    }

    @Override
    public boolean isComplete() {
        // The exchange counts as complete after the type 3 answer, or once a repeated bare
        // challenge has set FAILED.
        return state == TYPE3_MSG_GENERATED || state == FAILED;
    }

    @Override
    @SuppressWarnings("deprecation")
    public String authenticate(Credentials credentials, String method, String uri) throws AuthenticationException {
        // Only the HttpMethod overload is implemented; callers of this deprecated form get an
        // exception.
        throw new UnsupportedOperationException("Use authenticate(Credentials, HttpMethod)");
    }

    @Override
    public String authenticate(Credentials credentials, HttpMethod method) throws AuthenticationException {
        if (state == UNINITIATED) {
            throw new IllegalStateException("NTLM authentication process has not been initiated");
        }
        NTCredentials nt;
        try {
            // Only NTCredentials supply the domain, host and user that NTLM messages need; any
            // other type is reported as InvalidCredentialsException.
            nt = (NTCredentials) credentials;
        } catch (ClassCastException e) {
            throw new InvalidCredentialsException("Credentials cannot be used for NTLM authentication: "
                    + credentials.getClass().getName());
        }
        String message;
        // INITIATED and FAILED both start again with a type 1 message. Every other state, normally
        // CHALLENGE_RECEIVED, answers with a type 3 message built from the stored token.
        if (state == INITIATED || state == FAILED) {
            Type1Message type1 = new Type1Message(Type1Message.getDefaultFlags(), nt.getDomain(), nt.getHost());
            message = Base64.encode(type1.toByteArray());
            state = TYPE1_MSG_GENERATED;
        } else {
            Type2Message type2;
            try {
                // A token that does not parse as a type 2 message surfaces as an
                // AuthenticationException instead of an IOException.
                type2 = new Type2Message(Base64.decode(ntlmchallenge));
            } catch (IOException e) {
                throw new AuthenticationException("Invalid NTLM type 2 message", e);
            }
            Type3Message type3 = new Type3Message(type2, nt.getPassword(), nt.getDomain(), nt.getUserName(),
                    nt.getHost(), 0);
            message = Base64.encode(type3.toByteArray());
            state = TYPE3_MSG_GENERATED;
        }
        // The prefix is upper case while getSchemeName reports "ntlm"; processChallenge compares
        // the scheme without regard to case.
        return "NTLM " + message;
    }
}
