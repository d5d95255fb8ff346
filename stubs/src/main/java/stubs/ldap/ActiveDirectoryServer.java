// Stands in for the Active Directory of the AD user modes (conf/neptune/ActiveDirectory.properties), on UnboundID's in-memory LDAP server.
package stubs.ldap;

import java.io.InputStream;
import java.net.InetAddress;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedSimpleBindRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryOperationInterceptor;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.SimpleBindRequest;
import com.unboundid.ldif.LDIFReader;

/**
 * The directory of the domain example.com on 127.0.0.1 (UnboundID's in-memory LDAP server) with the entries of
 * stubs/ldap/directory.ldif: the service account svc (password svcpw) and the users bob and dana (passwords bobpw,
 * danapw) under cn=Users,dc=example,dc=com. As Active Directory does, it takes a bind as user@example.com for the
 * entry cn=user,cn=Users,dc=example,dc=com. Start: java ... stubs.ldap.ActiveDirectoryServer [port] (10389).
 */
public final class ActiveDirectoryServer {

    private ActiveDirectoryServer() {
    }

    public static InMemoryDirectoryServer start(int port) throws Exception {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
        config.setSchema(null);
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), port, null));
        config.addInMemoryOperationInterceptor(new InMemoryOperationInterceptor() {
            @Override
            public void processSimpleBindRequest(InMemoryInterceptedSimpleBindRequest request) throws LDAPException {
                String upn = request.getRequest().getBindDN();
                if (upn.endsWith("@example.com")) {
                    request.setRequest(new SimpleBindRequest("cn=" + upn.substring(0, upn.indexOf('@')) + ",cn=Users,dc=example,dc=com",
                            request.getRequest().getPassword().getValue()));
                }
            }
        });
        InMemoryDirectoryServer directory = new InMemoryDirectoryServer(config);
        try (InputStream in = ActiveDirectoryServer.class.getResourceAsStream("directory.ldif")) {
            directory.importFromLDIF(true, new LDIFReader(in));
        }
        directory.startListening();
        return directory;
    }

    public static void main(String[] args) throws Exception {
        InMemoryDirectoryServer directory = start(args.length > 0 ? Integer.parseInt(args[0]) : 10389);
        System.out.println("Active Directory stand-in on ldap://127.0.0.1:" + directory.getListenPort());
        Thread.currentThread().join();
    }
}
