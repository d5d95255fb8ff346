/*
 * Declares a local bean interface that returns a component through getComponent.
 */
package com.sysavio.neptune.authorization.service;

import com.ericsson.neptune.component.entity.IComponent;

import javax.ejb.Local;

@Local
public interface IModuleSynchronizer {
    IComponent getComponent();
}
