/*
 * A request ends in either onSuccess with the parsed reply or onFailure.
 */
package com.quarero.newRetail.mananger;

/** A reply parsed into T; implementers name T as their first interface's type argument. */
public interface BaseResponseCallback<T> {
    void onSuccess(T response);

    void onFailure(Exception e);
}
