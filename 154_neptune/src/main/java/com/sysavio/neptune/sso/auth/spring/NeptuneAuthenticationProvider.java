/*
 * Connects Spring Security's username/password login to IAuthenticationService. authenticate takes
 * the name and password from the incoming token and lets the service accept or reject them. On
 * success it builds a new authenticated token that carries a single ROLE_USER authority. supports
 * limits the provider to UsernamePasswordAuthenticationToken and its subclasses. The service must
 * be injected through the setter before authenticate is called.
 */
package com.sysavio.neptune.sso.auth.spring;

import com.sysavio.neptune.sso.auth.IAuthenticationService;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.AuthenticationServiceException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.util.Assert;

/**
 * Authentication provider that delegates the username and password authentication to {@link IAuthenticationService}
 * interface.
 */
public class NeptuneAuthenticationProvider implements AuthenticationProvider {

    /**
     * The only authority placed on every token built by createSuccessAuthentication, whatever the
     * service knows about the user.
     */
    private static final String OAUTH_ROLE = "ROLE_USER";
    
    private IAuthenticationService authenticationService;

    @Override
    public Authentication authenticate(Authentication authentication)
            throws AuthenticationException {
        // Any other token type fails here with IllegalArgumentException, in line with what
        // supports declares.
        Assert.isInstanceOf(UsernamePasswordAuthenticationToken.class, authentication,
                "Only UsernamePasswordAuthenticationToken is supported");
        String userName = authentication.getName();
        // Credentials are expected to be a String, and the raw password is passed to the service
        // unchanged.
        String password = (String) authentication.getCredentials();
        try {
            // The service signals success only by returning normally. Any exception, checked or
            // unchecked, is rewrapped as AuthenticationServiceException with the original as its
            // cause, so Spring Security treats every rejection the same way.
            authenticationService.authenticate(userName, password);
        } catch (Exception e) {
            throw new AuthenticationServiceException("", e);
        }

        // Reached only when the service did not throw.
        Authentication result = createSuccessAuthentication(authentication);
        return result;
    }

    @Override
    public boolean supports(Class<?> authentication) {
        return (authentication != null && (UsernamePasswordAuthenticationToken.class
                .isAssignableFrom(authentication)));

    }

    /**
     * Creates success authentication. The default implementation retrieves the authentication information and set the
     * single authority role to {@value #OAUTH_ROLE}
     */
    private Authentication createSuccessAuthentication(Authentication authentication) {
        List<GrantedAuthority> authorities = new ArrayList<>(1);
        authorities.add(new SimpleGrantedAuthority(OAUTH_ROLE));

        // The three-argument constructor marks the token as authenticated, and the principal and
        // credentials are carried over from the request token.
        UsernamePasswordAuthenticationToken result = new UsernamePasswordAuthenticationToken(authentication.getPrincipal(),
                authentication.getCredentials(), authorities);
        // Copies the request details onto the new token so they are not lost after authentication.
        result.setDetails(authentication.getDetails());
        return result;
    }

    @Required
    @Autowired
    public void setAuthenticationService(IAuthenticationService authenticationService) {
        this.authenticationService = authenticationService;
    }

}
