// Stand-in for SimpleCropView's LoadCallback (com.isseiaoki.simplecropview.callback, not served).
package com.isseiaoki.simplecropview.callback;

public interface LoadCallback {
    void onSuccess();

    void onError();
}
