/*
 * Stand-in for Matisse (com.zhihu.matisse), which no registry serves: the thumbnail loader setting; Android's own picker loads its thumbnails itself.
 */
package com.zhihu.matisse.engine.impl;

public class GlideEngine {
}
