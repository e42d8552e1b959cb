/*
 * Holds the minimum width, minimum height and maximum byte size for the image picker's filter,
 * fixed at construction.
 */
package api;

import com.zhihu.matisse.filter.Filter;

// 图片选择器的尺寸过滤：最小宽高与最大文件大小
public class GifSizeFilter extends Filter {
    private final int mMinWidth;
    private final int mMinHeight;
    private final int mMaxSize;

    public GifSizeFilter(int minWidth, int minHeight, int maxSizeInBytes) {
        mMinWidth = minWidth;
        mMinHeight = minHeight;
        mMaxSize = maxSizeInBytes;
    }
}
