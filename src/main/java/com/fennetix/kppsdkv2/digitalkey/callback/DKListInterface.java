/*
 * App-side downloads that take a cert: the DK ids, and the DKs for given ids, both answered
 * through DKListCallback.
 */
package com.fennetix.kppsdkv2.digitalkey.callback;

import java.util.List;

public interface DKListInterface {
    void downLoadDKIdList(String cert, DKListCallback callback);

    void downLoadDKList(String cert, List<String> dkIds, DKListCallback callback);
}
