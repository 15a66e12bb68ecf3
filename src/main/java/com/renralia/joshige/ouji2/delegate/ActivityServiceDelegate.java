/*
 * Abstract callback that receives one result of the generic type when an operation completes.
 */
package com.renralia.joshige.ouji2.delegate;

public abstract class ActivityServiceDelegate<ASResult> {

    public abstract void onCompleted(ASResult result);
}
