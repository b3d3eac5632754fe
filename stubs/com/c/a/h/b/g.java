// Stand-in for the image-loading library's simple target (obfuscated com.c.a.h.b.g): a target not tied to a view.
package com.c.a.h.b;

public abstract class g<Z> implements j<Z> {
}
