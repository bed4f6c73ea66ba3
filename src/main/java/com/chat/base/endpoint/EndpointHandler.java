/*
 * One callback. EndpointManager.invokes keeps only its non-null return values.
 */
package com.chat.base.endpoint;

public interface EndpointHandler {
    Object invoke(Object param);
}
