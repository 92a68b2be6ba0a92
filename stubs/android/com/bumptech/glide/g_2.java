// Stand-in for the short-named Glide entry point the project calls: each step hands on to
// the real Glide 3.7.0 request builders (with, load, asBitmap, placeholder, error, fallback, into).
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;

public final class g_2 {

    private final RequestManager manager;

    private g_2(RequestManager manager) {
        this.manager = manager;
    }

    // Glide.with(context)
    public static g_2 b(Context context) {
        return new g_2(Glide.with(context));
    }

    // load(url)
    public Load a(String url) {
        return new Load(manager.load(url));
    }

    // A request for a URL, not yet typed as a bitmap.
    public static final class Load {

        private final DrawableTypeRequest<String> request;

        Load(DrawableTypeRequest<String> request) {
            this.request = request;
        }

        // asBitmap()
        public BitmapLoad h() {
            return new BitmapLoad(request.asBitmap());
        }
    }

    // A request that decodes to a Bitmap.
    public static final class BitmapLoad {

        private final BitmapRequestBuilder<String, Bitmap> request;

        BitmapLoad(BitmapRequestBuilder<String, Bitmap> request) {
            this.request = request;
        }

        // placeholder(resId)
        public BitmapLoad c(int resId) {
            return new BitmapLoad(request.placeholder(resId));
        }

        // error(resId)
        public BitmapLoad a(int resId) {
            return new BitmapLoad(request.error(resId));
        }

        // fallback(resId), shown when the URL is null
        public BitmapLoad b(int resId) {
            return new BitmapLoad(request.fallback(resId));
        }

        // into(target): starts the load
        public com.bumptech.glide.f.b.b a(com.bumptech.glide.f.b.b target) {
            return request.into(target);
        }
    }
}
