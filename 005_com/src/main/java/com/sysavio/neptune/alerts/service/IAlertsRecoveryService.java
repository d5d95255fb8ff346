/*
 * Declares alert recovery from recovery options, each giving a future string result, plus a batch
 * form that may be interrupted and a stop call.
 */
package com.sysavio.neptune.alerts.service;

import com.ericsson.neptune.alerts.entity.RecoveryOption;

import java.util.List;
import java.util.concurrent.Future;

public interface IAlertsRecoveryService {
    String OBJECT_NAME = "Neptune:service=com.sysavio.neptune.alerts.service.IAlertsRecoveryService";

    Future<String> recover(RecoveryOption option);

    List<Future<String>> recoverAll(List<RecoveryOption> options) throws InterruptedException;

    void stop();
}
