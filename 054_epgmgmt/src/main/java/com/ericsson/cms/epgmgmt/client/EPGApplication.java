/*
 * Starts the EPG client. On module load it sends one batched dispatch of three requests: two ask
 * for the configured display date and time formats, and one asks for the user's permissions. The
 * page is built only when the user-info reply succeeds. Page building matches the browser history
 * token to a view factory from EPGTokenConstants, makes that factory's widget the only content of
 * the root panel, and hands it the rest of the token as an anchor. Outside an iframe, later
 * history changes rebuild the page the same way, and lastToken suppresses repeated values.
 */
package com.ericsson.cms.epgmgmt.client;

import com.ericsson.cms.epgmgmt.client.auth.AuthManager;
import com.ericsson.cms.epgmgmt.client.history.EPGHistory;
import com.ericsson.cms.epgmgmt.client.rpc.EPGDispatchServiceAsync;
import com.ericsson.cms.epgmgmt.client.rpc.IEPGDispatchServiceAsync;
import com.ericsson.cms.epgmgmt.client.rpc.UIHandler;
import com.ericsson.cms.epgmgmt.client.utils.DefaultAsyncCallback;
import com.ericsson.cms.epgmgmt.client.utils.StandardDateFormatter;
import com.ericsson.cms.epgmgmt.client.utils.StringUtils;
import com.ericsson.cms.epgmgmt.client.view.ViewCreator;
import com.ericsson.cms.epgmgmt.shared.Action;
import com.ericsson.cms.epgmgmt.shared.GetConfigStringValueAction;
import com.ericsson.cms.epgmgmt.shared.GetUserInfoAction;
import com.ericsson.cms.epgmgmt.shared.RPCCall;
import com.ericsson.cms.epgmgmt.shared.Result;
import com.ericsson.cms.epgmgmt.shared.StringResult;
import com.ericsson.cms.epgmgmt.shared.UserInfoResult;
import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.RootPanel;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.LazyViewWidgetFactory;

import java.util.ArrayList;
import java.util.List;

public class EPGApplication implements EntryPoint {

    /**
     * Used once, in onModuleLoad, to send the startup batch.
     */
    private final IEPGDispatchServiceAsync dispatchService = EPGDispatchServiceAsync
            .getInstance();

    /**
     * Factory of the page now shown; it is reset to null on every showPage and stays null when no
     * token matches.
     */
    private LazyViewWidgetFactory factory;

    /**
     * Last history value handled by the change handler; it starts empty, so a change event to an
     * empty token is ignored until another token has been seen.
     */
    private String lastToken = "";

    /**
     * Config keys requested at startup; a non-empty reply replaces the display date or time format
     * held by StandardDateFormatter.
     */
    private final static String GLOBAL_DATE_FORMAT = "global_date_format";
    private final static String GLOBAL_TIME_FORMAT = "global_time_format";

    public void onModuleLoad() {
        DefaultAsyncCallback<StringResult> dateFormatCallback = new DefaultAsyncCallback<StringResult>() {
            @Override
            public void onSuccess(StringResult vResult) {
                // An empty value leaves the format StandardDateFormatter already holds unchanged.
                if (StringUtils.isNotEmpty(vResult.getValue())) {
                    StandardDateFormatter.setDisplayDateFormat(vResult
                            .getValue());
                }
            }
        };
        DefaultAsyncCallback<StringResult> timeFormatCallback = new DefaultAsyncCallback<StringResult>() {
            @Override
            public void onSuccess(StringResult vResult) {
                if (StringUtils.isNotEmpty(vResult.getValue())) {
                    StandardDateFormatter.setDisplayTimeFormat(vResult
                            .getValue());
                }
            }
        };
        UIHandler<UserInfoResult> getUserCallback = new UIHandler<UserInfoResult>() {
            @Override
            public void onSuccess(UserInfoResult result) {
                // A null result or null user info skips the permission update but still builds the
                // page.
                if (result != null && result.getUserinfo() != null) {
                    AuthManager.setUserPermissions(result.getUserinfo()
                            .getPermissions());
                }
                // The page is built only from here, so no view appears until the user-info call
                // succeeds.
                init();
            }
        };
        List<RPCCall<?, ?>> calls = new ArrayList<RPCCall<?, ?>>();
        addActionToRPCCall(new GetConfigStringValueAction(GLOBAL_DATE_FORMAT),
                dateFormatCallback, calls);
        addActionToRPCCall(new GetConfigStringValueAction(GLOBAL_TIME_FORMAT),
                timeFormatCallback, calls);
        addActionToRPCCall(new GetUserInfoAction(), getUserCallback, calls);
        // All three requests go out in a single execute call.
        dispatchService.execute(calls.toArray(new RPCCall<?, ?>[calls.size()]));
    }

    /**
     * Binding the callback's type to the action's result type makes a mismatched action and
     * callback pair fail to compile.
     */
    private <A extends Action<R>, R extends Result> void addActionToRPCCall(A action,
            AsyncCallback<R> callback, List<RPCCall<?, ?>> calls) {
        calls.add(new RPCCall<A, R>(action, callback));
    }

    private void init() {
        // The startup token is used as it stands; the prefix stripping done in the change handler
        // is not applied here.
        showPage(History.getToken());

        // Inside an iframe no history handler is added, so only the startup token is ever shown.
        if (!EPGHistory.isIframe()) {
            History.addValueChangeHandler(new ValueChangeHandler<String>() {
                public void onValueChange(ValueChangeEvent<String> event) {
                    // Events repeating the last handled value are skipped, so the page is not
                    // rebuilt for them.
                    if (!lastToken.equals(event.getValue())) {
                        lastToken = event.getValue();
                        // Removes the first occurrence of the module prefix and one optional dot,
                        // so epg.provider becomes provider.
                        String token = event.getValue().replaceFirst(
                                EPGTokenConstants.EPGMANAGER + "\\.?", "");
                        showPage(token);
                    }
                }
            });
        }
    }

    private void showPage(String token) {
        RootPanel.get().clear();
        // arr[0] is the path and arr[1], if present, the query; any text after a second question
        // mark is not passed on.
        String[] arr = token.split("\\?");
        String anchor = "";
        factory = null;
        // No entry of TOKENS is a prefix of another, so at most one matches. The anchor is the
        // path with the view token and one optional dot removed. Example:
        // rule.normalization.Edit?id=5 gives arr of rule.normalization.Edit and id=5, picks the
        // normalization creator and yields anchor Edit.
        for (String viewToken : EPGTokenConstants.TOKENS) {
            if (token.startsWith(viewToken)) {
                ViewCreator creator = EPGTokenConstants.TOKEN_TO_VIEWS
                        .get(viewToken);
                factory = creator.createViewWidgetFactory();
                anchor = arr[0].replaceFirst(viewToken + "\\.?", "");
            }
        }

        // A token that matches nothing leaves the root panel empty after the clear above.
        if (factory != null) {
            RootPanel.get().add(factory.getInstance());
            // The query is re-attached, so the example above reaches the listener as Edit?id=5.
            factory.getAnchorChangeListener().anchorChanged(
                    anchor + (arr.length > 1 ? "?" + arr[1] : ""));
        }
    }
}
