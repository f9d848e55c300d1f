package io.zaltalia.rdr2map.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.request.g_2;
import com.bumptech.glide.request.h_2;

import h.N_2;
import h.P_2;
import h.V_2;
import h.j_2;
import h.v_2;

import java.io.File;
import java.net.URL;

/**
 * Request manager whose builders and stored options always use this package's subclasses. The
 * builder casts below depend on t creating every builder.
 */
public class AppRequestManager extends com.bumptech.glide.l_2 {
    public AppRequestManager(@N_2 com.bumptech.glide.c_2 glide, @N_2 O2.l_2 lifecycle, @N_2 O2.t_2 treeNode,
            @N_2 Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public void X(@N_2 h_2 requestOptions) {
        // Options that already have the right type are stored as they are, without a copy.
        if (requestOptions instanceof AppRequestOptions) {
            super.X(requestOptions);
        } else {
            // Any other options object is merged into a new AppRequestOptions first. As a result,
            // every call that goes through this method stores options of that subclass.
            super.X(new AppRequestOptions().d(requestOptions));
        }
    }

    @N_2
    @Override
    public AppRequestManager r(g_2<Object> listener) {
        return (AppRequestManager) super.r(listener);
    }

    @N_2
    @Override
    public synchronized AppRequestManager s(@N_2 h_2 options) {
        return (AppRequestManager) super.s(options);
    }

    @N_2
    @Override
    @j_2
    public <ResourceType> AppRequestBuilder<ResourceType> t(@N_2 Class<ResourceType> resourceClass) {
        // Every typed builder is created here, using the fields a and b. The casts in u, v, w, x,
        // A and B hold only while the superclass builds its requests through this method.
        return new AppRequestBuilder<>(a, this, resourceClass, b);
    }

    @N_2
    @j_2
    @Override
    public AppRequestBuilder<Bitmap> u() {
        // The cast holds only because super.u creates its builder through t.
        return (AppRequestBuilder<Bitmap>) super.u();
    }

    @N_2
    @j_2
    @Override
    public AppRequestBuilder<Drawable> v() {
        return (AppRequestBuilder<Drawable>) super.v();
    }

    @N_2
    @j_2
    @Override
    public AppRequestBuilder<File> w() {
        return (AppRequestBuilder<File>) super.w();
    }

    @N_2
    @j_2
    @Override
    public AppRequestBuilder<M2.c_2> x() {
        return (AppRequestBuilder<M2.c_2>) super.x();
    }

    @N_2
    @j_2
    @Override
    public AppRequestBuilder<File> A(@P_2 Object model) {
        // The result type is File no matter what type the model has. Null is allowed by
        // annotation.
        return (AppRequestBuilder<File>) super.A(model);
    }

    @N_2
    @j_2
    @Override
    public AppRequestBuilder<File> B() {
        return (AppRequestBuilder<File>) super.B();
    }

    @N_2
    @j_2
    @Override
    public AppRequestBuilder<Drawable> k(@P_2 Bitmap bitmap) {
        return (AppRequestBuilder<Drawable>) super.k(bitmap);
    }

    @N_2
    @j_2
    @Override
    public AppRequestBuilder<Drawable> j(@P_2 Drawable drawable) {
        return (AppRequestBuilder<Drawable>) super.j(drawable);
    }

    @N_2
    @Override
    @j_2
    public AppRequestBuilder<Drawable> b(@P_2 Uri uri) {
        return (AppRequestBuilder<Drawable>) super.b(uri);
    }

    @N_2
    @j_2
    @Override
    public AppRequestBuilder<Drawable> i(@P_2 File file) {
        return (AppRequestBuilder<Drawable>) super.i(file);
    }

    @N_2
    @j_2
    @Override
    public AppRequestBuilder<Drawable> m(@P_2 @V_2 @v_2 Integer resourceId) {
        return (AppRequestBuilder<Drawable>) super.m(resourceId);
    }

    @N_2
    @j_2
    @Override
    public AppRequestBuilder<Drawable> l(@P_2 Object model) {
        return (AppRequestBuilder<Drawable>) super.l(model);
    }

    @N_2
    @j_2
    @Override
    public AppRequestBuilder<Drawable> q(@P_2 String string) {
        return (AppRequestBuilder<Drawable>) super.q(string);
    }

    @Deprecated
    @j_2
    @Override
    public AppRequestBuilder<Drawable> a(@P_2 URL url) {
        return (AppRequestBuilder<Drawable>) super.a(url);
    }

    @N_2
    @j_2
    @Override
    public AppRequestBuilder<Drawable> c(@P_2 byte[] model) {
        return (AppRequestBuilder<Drawable>) super.c(model);
    }

    @Override
    @N_2
    public synchronized AppRequestManager V(@N_2 h_2 options) {
        // Kept synchronized, like s, so that replacing the options does not interleave with other
        // synchronized calls on this manager.
        return (AppRequestManager) super.V(options);
    }
}
