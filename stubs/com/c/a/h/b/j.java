// Stand-in for the image-loading library's target (obfuscated com.c.a.h.b.j): receives the loaded resource.
package com.c.a.h.b;

import com.c.a.h.a.c;

public interface j<R> {
    void a(R resource, c<? super R> animation);
}
