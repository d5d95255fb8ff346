package com.sysavio.neptune.widgettoolkit.client.security;

import java.util.List;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

/**
 * The signed-in user's permissions ("&lt;module&gt;_&lt;permission&gt;"), which a screen's
 * {@link NeptuneSecurity} holds.
 */
@RemoteServiceRelativePath("service/neptuneSecurityService")
public interface INeptuneSecurityService extends RemoteService {

    List<String> getUserPermissions();
}
