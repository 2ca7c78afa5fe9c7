/*
 * Push tag call, loaded as facade type 5 through TPFPush.
 */
package com.telvonix.sdk.facade;

public interface IPush extends IFacade {
    int FACADE_TYPE = 5;

    boolean addTags(String... tags);
}
