package com.telvonix.sdk.facade;

/**
 * Base of every facade that TPFFacade loads by class name from the SDK config.
 */
public interface IFacade {

    boolean isSupportMethod(String methodName);
}
