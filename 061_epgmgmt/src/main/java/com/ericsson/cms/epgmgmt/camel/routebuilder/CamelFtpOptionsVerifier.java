/*
 * Checks an FTP or SFTP option string by letting Camel resolve a throwaway endpoint for each
 * option, and turns the first failure into a short message naming that option. verify strips
 * leading '&', splits on '&' and tests the pairs one at a time, so an error is tied to a single
 * option; null means every pair passed. It also holds default provider and receiver option sets.
 */
package com.ericsson.cms.epgmgmt.camel.routebuilder;

import com.ericsson.cms.epgmgmt.entity.enumeration.EndpointSchemeEnum;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.camel.ResolveEndpointFailedException;
import org.apache.camel.impl.DefaultCamelContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

public final class CamelFtpOptionsVerifier {

    private static Logger logger = LoggerFactory.getLogger(CamelFtpOptionsVerifier.class);

    private CamelFtpOptionsVerifier() {
    }

    public static String verify(EndpointSchemeEnum endpointScheme, String optionStr) {
        optionStr = normalizeOptionStr(optionStr);
        logger.info(String.format("verifying camel %s option:%s...", endpointScheme.name(), optionStr));
        // For example &binary=true&disconnect=true becomes binary=true&disconnect=true and then
        // two pairs, each checked on its own.
        String[] options = optionStr.split("&");
        for (String optionValuePair : options) {
            String errMsg = verifyByCamel(endpointScheme, optionValuePair);
            if (errMsg != null)
                return composeErrMsg(optionValuePair, errMsg);
        }
        return null;
    }

    private static String verifyByCamel(EndpointSchemeEnum endpointScheme, String optionStr) {
        // A fresh context per option keeps earlier checks from affecting this one; the user,
        // loopback address and port only give the URI a valid authority so Camel can parse the
        // option.
        DefaultCamelContext context = new DefaultCamelContext(); //NOSONAR
        int dummyPort = 21;
        try { //Get endpoint regardless Ftp or Sftp
            String uri = new URI(endpointScheme.name(), "dummyUser", "127.0.0.1", dummyPort, "/", optionStr, null).toString(); //NOSONAR
            context.getEndpoint(uri);
            return null;
        } catch (URISyntaxException e) {
            return e.getMessage();
        } catch (ResolveEndpointFailedException e) {
            return e.getMessage();
        }
    }

    private static String composeErrMsg(String optionStr, String rawErrMsg) {
        // Camel messages may chain causes with ' due to: '. Two parts keep the text after the
        // marker, three parts keep the text after the endpoint-setting phrase, and anything else
        // is kept whole; for example 'X due to: Y' with option a=1 gives 'a=1 : Y'.
        String[] items = rawErrMsg.split(" due to: ");
        switch (items.length) {
            case 2:
                return String.format("%s : %s", optionStr, items[1]);
            case 3:
                items = rawErrMsg.split("couldn't be set on the endpoint. ");
                return String.format("%s : %s", optionStr, items[1]);
            default:
                return String.format("%s : %s", optionStr, rawErrMsg);
        }
    }

    private static String normalizeOptionStr(String optionStr) {
        return StringUtils.trimLeadingCharacter(optionStr, '&');
    }

    public static final String PROVIDER_FTP_OPTS = "&throwExceptionOnConnectFailed=true&maximumReconnectAttempts=0&disconnect=true&noop=false&binary=true&delete=false&separator=UNIX"; // NOSONAR
    public static final String PROVIDER_SFTP_OPTS = "&throwExceptionOnConnectFailed=true&maximumReconnectAttempts=0&disconnect=true&noop=false&binary=true&delete=false&separator=UNIX"; // NOSONAR
    public static final String RECEIVER_FTP_OPTS = "&maximumReconnectAttempts=0&disconnect=true&separator=UNIX";
    public static final String RECEIVER_SFTP_OPTS = "&maximumReconnectAttempts=0&disconnect=true&separator=UNIX";
}
