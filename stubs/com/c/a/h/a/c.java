// Stand-in for the image-loading library's target animation (obfuscated com.c.a.h.a.c); the stand-in passes none.
package com.c.a.h.a;

public interface c<R> {
}
