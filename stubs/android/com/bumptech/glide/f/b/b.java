// Stand-in for the short-named Glide bitmap target the project subclasses: a real
// BitmapImageViewTarget whose loaded bitmap is handed to a(Bitmap).
package com.bumptech.glide.f.b;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.request.target.BitmapImageViewTarget;

public class b extends BitmapImageViewTarget {

    public b(ImageView view) {
        super(view);
    }

    // Called with each bitmap Glide sets (placeholder and error drawables do not pass here).
    protected void a(Bitmap resource) {
        view.setImageBitmap(resource);
    }

    @Override
    protected void setResource(Bitmap resource) {
        a(resource);
    }
}
