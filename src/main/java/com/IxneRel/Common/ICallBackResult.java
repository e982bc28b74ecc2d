/*
 * A callback with a single method for code that reports an integer outcome.
 */
package com.IxneRel.Common;

public interface ICallBackResult {
    void onCallback(int result);
}
