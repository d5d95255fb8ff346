/*
 * Sets up NTLM authentication for commons-httpclient across the whole JVM. When a username and
 * password are given, it builds NT credentials and installs a default-params factory, so that
 * every HttpParams created afterwards carries a credentials provider returning them. It also sets
 * a jcifs encoding property and registers JCIFS_NTLMScheme as the NTLM scheme. All of this is
 * static, global state, so it takes effect only for clients whose parameters are created after the
 * call.
 */
package com.ericsson.cms.sites.monitoring.common;

import java.io.IOException;
import java.net.Authenticator;

import jcifs.Config;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.NTCredentials;
import org.apache.commons.httpclient.auth.AuthPolicy;
import org.apache.commons.httpclient.auth.AuthScheme;
import org.apache.commons.httpclient.auth.CredentialsNotAvailableException;
import org.apache.commons.httpclient.auth.CredentialsProvider;
import org.apache.commons.httpclient.params.DefaultHttpParams;
import org.apache.commons.httpclient.params.DefaultHttpParamsFactory;
import org.apache.commons.httpclient.params.HttpParams;

public class MediaRoomAuthenticationConfiguror
    extends Authenticator
{
    public static void configAuthentication( String username, String password, String domain )
        throws IOException
    {
        // A null or empty username or password skips all setup, and nothing installed by an
        // earlier call is reset.
        if ( ( username == null ) || ( username.isEmpty() ) || ( password == null ) || ( password.isEmpty() ) )
        {
            // leave net credentials empty
        }
        else
        {
            // The workstation is given as "localhost", and the domain is passed through unchanged,
            // possibly null.
            NTCredentials ntCred = new NTCredentials( username, password, "localhost", domain );
            // this implementation uses NT credentials only
            final CredentialsProvider ntlmCredProvider = new CredentialsProvider()
            {
                public Credentials getCredentials( AuthScheme scheme, String host, int port, boolean proxy )
                    throws CredentialsNotAvailableException
                {
                    // Once the scheme reports its handshake complete, returning null tells the
                    // client that no more credentials are available, so a rejected exchange is not
                    // retried with the same ones.
                    if ( scheme.isComplete() )
                    {
                        return null;
                    }
                    return ntCred;
                }
            };

            DefaultHttpParamsFactory paramFact = new DefaultHttpParamsFactory()
            {
                @Override
                protected HttpParams createParams()
                {
                    HttpParams htp = super.createParams();
                    htp.setParameter( CredentialsProvider.PROVIDER, ntlmCredProvider );
                    return htp;
                }
            };
            // This replaces the process-wide factory, so every commons-httpclient client in the
            // class loader picks up the provider.
            DefaultHttpParams.setHttpParamsFactory( paramFact );
            Config.setProperty( "jcifs.encoding", "ASCII" );
            // Registering under the id "NTLM" replaces the built-in NTLM scheme with the
            // jcifs-based class.
            AuthPolicy.registerAuthScheme( "NTLM", JCIFS_NTLMScheme.class );
        }
    }
}
