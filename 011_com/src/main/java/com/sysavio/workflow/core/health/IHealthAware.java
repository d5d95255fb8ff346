package com.sysavio.workflow.core.health;

/**
 * A component that can tell its health.
 */
public interface IHealthAware {

	ComponentHealthStatus getHealthStatus();
}
