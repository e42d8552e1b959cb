/*
 * Stand-in for Matisse (com.zhihu.matisse), which no registry serves. forResult starts Android's own image picker (ACTION_GET_CONTENT, several images when maxSelectable > 1)
 * with startActivityForResult; obtainResult reads the Uris it returns. The grid, filter and engine settings have
 * no counterpart in that picker.
 */
package com.zhihu.matisse;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.filter.Filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class Matisse {
    private final Activity activity;

    private Matisse(Activity activity) {
        this.activity = activity;
    }

    public static Matisse from(Activity activity) {
        return new Matisse(activity);
    }

    public Selection choose(Set<MimeType> mimeTypes) {
        return new Selection(activity, mimeTypes);
    }

    public static List<Uri> obtainResult(Intent data) {
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        return uris;
    }

    public static final class Selection {
        private final Activity activity;
        private final Set<MimeType> mimeTypes;
        private int maxSelectable = 1;

        Selection(Activity activity, Set<MimeType> mimeTypes) {
            this.activity = activity;
            this.mimeTypes = mimeTypes;
        }

        public Selection countable(boolean countable) {
            return this;
        }

        public Selection maxSelectable(int maxSelectable) {
            this.maxSelectable = maxSelectable;
            return this;
        }

        public Selection addFilter(Filter filter) {
            return this;
        }

        public Selection gridExpectedSize(int size) {
            return this;
        }

        public Selection restrictOrientation(int orientation) {
            return this;
        }

        public Selection thumbnailScale(float scale) {
            return this;
        }

        public Selection imageEngine(GlideEngine engine) {
            return this;
        }

        public Selection showSingleMediaType(boolean single) {
            return this;
        }

        public void forResult(int requestCode) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType(mimeTypes.iterator().next().type);
            if (maxSelectable > 1) {
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            }
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
