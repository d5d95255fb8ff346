/*
 * Starts the contract manager web application in an embedded Jetty host on the given port, or
 * 8094. It makes every portal request arrive as a user who holds the four contract manager
 * permissions. It then fills the data through the screens' own RPC services. Authorization answers
 * come from a proxy bound in naming. The session principal is put in place by a filter added to
 * the root web context. The calling thread's principal is set so the services called directly from
 * main run as the same user. Input goes in dependency order: lists, then holder, contract, deal
 * and licence, each read back to get the key the next one refers to.
 */
package com.ericsson.cms.contractmgmt.server;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.webapp.WebAppContext;
import org.jboss.security.SecurityContextAssociation;

import com.ericsson.cms.contractmgmt.client.model.UiContract;
import com.ericsson.cms.contractmgmt.client.model.UiContractType;
import com.ericsson.cms.contractmgmt.client.model.UiCopyrightHolder;
import com.ericsson.cms.contractmgmt.client.model.UiCurrency;
import com.ericsson.cms.contractmgmt.client.model.UiDeal;
import com.ericsson.cms.contractmgmt.client.model.UiDealType;
import com.ericsson.cms.contractmgmt.client.model.UiKeyName;
import com.ericsson.cms.contractmgmt.client.model.UiLanguage;
import com.ericsson.cms.contractmgmt.client.model.UiLicense;
import com.ericsson.cms.contractmgmt.client.model.UiLicenseDetails;
import com.ericsson.cms.contractmgmt.client.tab.config.configurablefield.ConfigurableFieldTypeEnum;
import com.ericsson.cms.contractmgmt.client.tab.license.UiLicenseRecord;
import com.ericsson.neptune.security.NeptunePrincipal;
import com.sysavio.neptune.authorization.service.IAuthorizationService;

import stubs.jboss.HostNaming;
import stubs.jboss.JBossHost;

/**
 * The contract manager screens served from behind the contract manager's licence check (its module
 * provider offers the ContractManager permissions only with ContractMgrLicense): the program started
 * in the host stand-in as start.sh starts it, then a signed-in user with the contract manager's
 * permissions (the session principal the portal's sign-in leaves; the authorization service answers
 * with that principal's permissions, as the EPG SSO filter does). Before serving, it enters the input
 * through the screens' own RPC services: currencies and contract, deal and licence types, a
 * copyright holder, a contract, a deal and a licence. Run with the test class path:
 * ContractScreensServer [port]; the screens are at /portal/ContractManager.html.
 */
public final class ContractScreensServer {

    /**
     * This is the session attribute name under which SignedInFilter stores the principal on each
     * portal request.
     */
    static final String PRINCIPAL = "neptune_sso_oauth2_principal";
    static final String USER = "contractadmin";
    /**
     * The set keeps insertion order. isAuthorized answers true only for these names, and both
     * getAuthorizedRoles and the filter hand out copies of it.
     */
    static final Set<String> PERMISSIONS = new LinkedHashSet<String>(Arrays.asList("ContractManager_View",
            "ContractManager_Create", "ContractManager_Modify", "ContractManager_Delete"));

    public static void main(String[] args) throws Exception {
        // A non-numeric argument makes parseInt throw NumberFormatException before anything
        // starts.
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8094;
        JBossHost host = new JBossHost(Paths.get("."), port);
        host.start();
        HostNaming.bind("cms/AuthorizationService/local", signedInUser());
        signIn(host);
        // enterInput calls the services in this thread rather than over HTTP, where the filter
        // would act, so the thread's principal is set here first.
        SecurityContextAssociation.setPrincipal(new NeptunePrincipal(USER));
        enterInput();
        System.out.println("Contract screens on http://127.0.0.1:" + host.getPort() + "/portal/ContractManager.html");
    }

    /** The user's authorization: the contract manager's permissions. */
    static IAuthorizationService signedInUser() {
        return (IAuthorizationService) Proxy.newProxyInstance(ContractScreensServer.class.getClassLoader(),
                new Class<?>[] { IAuthorizationService.class }, (p, m, a) -> {
                    // The answer depends on the method name alone. getUserName gives USER.
                    // isAuthorized("ContractManager_View") gives true, but a call with two
                    // arguments or an unknown name gives false. getAuthorizedRoles gives a fresh
                    // copy of the set, and any other method returns null, which throws
                    // NullPointerException if its return type is primitive.
                    switch (m.getName()) {
                    case "getUserName":
                        return USER;
                    case "isAuthorized":
                        return a.length == 1 && PERMISSIONS.contains(String.valueOf(a[0]));
                    case "getAuthorizedRoles":
                        return new HashSet<String>(PERMISSIONS);
                    default:
                        return null;
                    }
                });
    }

    /** The session principal on the portal's requests, as the portal's sign-in leaves it. */
    static void signIn(JBossHost host) throws Exception {
        // The Jetty server is read from the host's private field jetty. The casts require its
        // handler to be a ContextHandlerCollection whose every handler is a WebAppContext;
        // otherwise a ClassCastException stops the start.
        Field f = JBossHost.class.getDeclaredField("jetty");
        f.setAccessible(true);
        for (Handler h : ((ContextHandlerCollection) ((Server) f.get(host)).getHandler()).getHandlers()) {
            WebAppContext web = (WebAppContext) h;
            if ("/".equals(web.getContextPath())) {
                web.getServletHandler().addFilterWithMapping(new FilterHolder(new SignedInFilter()), "/portal/*",
                        EnumSet.of(DispatcherType.REQUEST));
            }
        }
    }

    static void enterInput() throws Exception {
        // One list service saves all the list entries, and later steps read back its first entries
        // as the types and language for the records.
        ContractManagerDropDownServiceImpl lists = new ContractManagerDropDownServiceImpl();
        lists.saveCurrency(currency("Euro", "EUR"));
        lists.saveCurrency(currency("US Dollar", "USD"));
        // Each key name goes into the list named by the enum; the contract, deal, licence and
        // language steps below each take the first entry of their list.
        lists.saveGenericDropDownKeyName(new UiKeyName(null, "Output deal"), ConfigurableFieldTypeEnum.ContractType);
        lists.saveGenericDropDownKeyName(new UiKeyName(null, "Flat fee"), ConfigurableFieldTypeEnum.DealType);
        lists.saveGenericDropDownKeyName(new UiKeyName(null, "VOD"), ConfigurableFieldTypeEnum.LicenseType);
        lists.saveGenericDropDownKeyName(new UiKeyName(null, "English"), ConfigurableFieldTypeEnum.Language);

        ContractManagerServiceImpl service = new ContractManagerServiceImpl();
        UiCopyrightHolder holder = new UiCopyrightHolder();
        holder.setName("Studio A");
        holder.setExternalId("CH-1");
        holder.setAddress("1 Studio Road");
        holder.setAffiliation("Independent");
        holder.setUiContactList(new ArrayList<>());
        holder.setUiContractList(new ArrayList<>());
        holder.setUiDocumentList(new ArrayList<>());
        holder.setUserDefinedFieldsValues(new ArrayList<>());
        service.saveCopyrightHolder(holder);
        // The holder is read back as the first of up to 10 holders by name, so the contract refers
        // to the stored holder with its key; this holds while Studio A sorts first.
        holder = service.getCopyrightHolderList(0, 10, "name", true).getRecords().get(0);

        UiContract contract = new UiContract();
        contract.setName("Studio A output deal 2027");
        contract.setExternalId("C-2027");
        contract.setCopyrightHolder(holder);
        // The contract type is the key of the first contract type entry, which is Output deal, the
        // only one entered.
        contract.setType(new UiContractType(lists.getContractTypeKeyNameList().get(0).getKey()));
        contract.setActive(true);
        contract.setCreationDate("2026-12-01");
        contract.setEffectiveDate("2027-01-01");
        contract.setExpiryDate("2027-12-31");
        contract.setUiContactList(new ArrayList<>());
        contract.setUiDocumentList(new ArrayList<>());
        contract.setUserDefinedFieldsValues(new ArrayList<>());
        service.saveContract(contract);
        // The contract is read back the same way, so the deal points at the stored contract with
        // its key.
        contract = service.getContractList(0, 10, "name", true).getRecords().get(0);

        UiDeal deal = new UiDeal();
        deal.setName("Spring titles");
        deal.setContract(contract);
        deal.setType(new UiDealType(lists.getDealTypeKeyNameList().get(0).getKey()));
        deal.setActive(true);
        deal.setCreationDate("2026-12-01");
        deal.setEffectiveDate("2027-01-01");
        deal.setExpiryDate("2027-06-30");
        deal.setUiContactList(new ArrayList<>());
        deal.setUiDocumentList(new ArrayList<>());
        deal.setUiLicenseList(new ArrayList<>());
        deal.setUserDefinedFieldsValues(new ArrayList<>());
        service.saveDeal(deal);
        deal = service.getDealsList(0, 10, "name", true).getRecords().get(0);

        UiLicense license = new UiLicense();
        license.setName("Spring titles VOD");
        license.setDeal(deal);
        // The licence type comes from the paged LicenseType list, the first of up to 10 entries
        // sorted by name, so it is VOD.
        license.setType(lists.getGenericDropDownKeyNameList(0, 10, "name", true, ConfigurableFieldTypeEnum.LicenseType)
                .getRecords().get(0));
        license.setActive(true);
        license.setAllAssets(false);
        license.setNotes("Video on demand in all regions");
        license.setCreationDate("2026-12-01");
        license.setEffectiveDate("2027-01-01");
        license.setExpiryDate("2027-06-30");
        // The licence starts with every user-defined field the service reports, and
        // resetDefaultValues is called only after those fields are in place.
        license.getUserDefinedFields().addAll(service.getLicenseUserDefinedFields());
        license.resetDefaultValues();
        UiLicenseDetails details = new UiLicenseDetails(license);
        // The language is the key of the first Language entry, English, wrapped in a UiLanguage.
        details.getLanguageList().add(new UiLanguage(lists.getGenericDropDownKeyNameList(0, 10, "name", true,
                ConfigurableFieldTypeEnum.Language).getRecords().get(0).getKey()));
        details.setSmPosterArtRequired(false);
        details.setSmPreviewRequired(false);
        details.setSmEffectiveDate("2027-01-01");
        details.setSmExpiryDate("2027-06-30");
        details.setAeAdRemoval(false);
        details.setAeContentEdit(false);
        details.setAeContentSecurity(false);
        details.setAeFingerPrinting(false);
        details.setAeQualityCheck(false);
        details.setAeTranscoding(false);
        details.setAeWaterMarking(false);
        license.getLicenseDetailsList().add(details);
        // saveLicense takes the licence wrapped in a UiLicenseRecord.
        service.saveLicense(new UiLicenseRecord(license));
        List<UiLicense> licenses = service.getLicenseList(0, 10, "name", true).getRecords();
        // If the licence list comes back empty, none is printed instead of an index error.
        System.out.println("Entered: contract " + contract.getKey() + ", deal " + deal.getKey() + ", licence "
                + (licenses.isEmpty() ? "none" : licenses.get(0).getKey()));
    }

    private static UiCurrency currency(String name, String symbol) {
        UiCurrency c = new UiCurrency();
        c.setName(name);
        c.setSymbol(symbol);
        return c;
    }

    /** Puts the signed-in user's principal in the session. */
    static final class SignedInFilter implements Filter {

        @Override
        public void init(FilterConfig filterConfig) {
        }

        @Override
        public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
                throws IOException, ServletException {
            // A new principal with a fresh copy of the roles is built on every request and
            // replaces whatever the session held, so even the first request of a new session is
            // signed in as USER.
            NeptunePrincipal principal = new NeptunePrincipal(USER);
            principal.setRoles(new LinkedHashSet<String>(PERMISSIONS));
            ((HttpServletRequest) request).getSession().setAttribute(PRINCIPAL, principal);
            // The chain continues only after the attribute is set, so the portal's code sees the
            // principal on this same request.
            chain.doFilter(request, response);
        }

        @Override
        public void destroy() {
        }
    }
}
