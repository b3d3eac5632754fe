// Stand-in for the image-loading library's request listener (obfuscated com.c.a.h.d); true from a callback means it handled the result itself.
package com.c.a.h;

import com.c.a.h.b.j;

public interface d<T, R> {
    // failed
    boolean a(Exception e, T model, j<R> target, boolean isFirstResource);

    // ready
    boolean a(R resource, T model, j<R> target, boolean isFromMemoryCache, boolean isFirstResource);
}
