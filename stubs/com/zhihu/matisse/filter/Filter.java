/*
 * Stand-in for Matisse (com.zhihu.matisse), which no registry serves: the base of the picker's filters (K: bytes in a kilobyte). Android's own picker applies no filters.
 */
package com.zhihu.matisse.filter;

public abstract class Filter {
    public static final int K = 1024;
}
