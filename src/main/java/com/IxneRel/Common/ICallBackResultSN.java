/*
 * A callback with a single method that delivers an array of strings as its result.
 */
package com.IxneRel.Common;

public interface ICallBackResultSN {
    void onCallback(String[] result);
}
