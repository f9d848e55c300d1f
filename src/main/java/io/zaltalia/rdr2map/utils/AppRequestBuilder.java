package io.zaltalia.rdr2map.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Priority;
import com.bumptech.glide.k_2;
import com.bumptech.glide.m_2;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.a_2;
import com.bumptech.glide.request.g_2;

import B2.b_2;
import B2.d_2;
import B2.h_2;

import h.F_2;
import h.N_2;
import h.P_2;
import h.V_2;
import h.j_2;
import h.v_2;
import h.x_2;

import java.io.File;
import java.net.URL;
import java.util.List;

/**
 * Every override here calls the superclass and narrows its result to this type, so chained calls
 * keep returning AppRequestBuilder. Each cast is checked only against the runtime class. It holds
 * only while the superclass returns this instance or a copy of its runtime class. A superclass
 * method that built a fresh plain k_2 would fail here with ClassCastException.
 */
public class AppRequestBuilder<TranscodeType> extends k_2<TranscodeType> implements Cloneable {

    /**
     * Builds from another request builder, with the result type given by transcodeClass. l1 uses
     * this to switch the result type while keeping this builder's settings.
     */
    public AppRequestBuilder(@N_2 Class<TranscodeType> transcodeClass, @N_2 k_2<?> other) {
        super(transcodeClass, other);
    }

    @j_2
    @N_2
    @Override
    public AppRequestBuilder<TranscodeType> d(@N_2 a_2<?> other) {
        // The cast holds only while super.d hands back this same builder. A different return value
        // would fail at runtime.
        return (AppRequestBuilder<TranscodeType>) super.d(other);
    }

    @Override
    @N_2
    @j_2
    public AppRequestBuilder<TranscodeType> s0(boolean andKeepSubsequent) {
        // The flag is passed through unchanged. Only the static type of the result differs from
        // the superclass.
        return (AppRequestBuilder<TranscodeType>) super.s0(andKeepSubsequent);
    }

    @Override
    @N_2
    @j_2
    public AppRequestBuilder<TranscodeType> t0() {
        return (AppRequestBuilder<TranscodeType>) super.t0();
    }

    @Override
    @N_2
    @j_2
    public AppRequestBuilder<TranscodeType> u0() {
        return (AppRequestBuilder<TranscodeType>) super.u0();
    }

    @Override
    @N_2
    @j_2
    public AppRequestBuilder<TranscodeType> v0() {
        return (AppRequestBuilder<TranscodeType>) super.v0();
    }

    @Override
    @N_2
    @j_2
    public AppRequestBuilder<TranscodeType> w0() {
        return (AppRequestBuilder<TranscodeType>) super.w0();
    }

    @Override
    @j_2
    @N_2
    public AppRequestBuilder<TranscodeType> y0(@N_2 h_2<Bitmap> transformation) {
        return (AppRequestBuilder<TranscodeType>) super.y0(transformation);
    }

    @Override
    @j_2
    @N_2
    public <Y> AppRequestBuilder<TranscodeType> A0(@N_2 Class<Y> resourceClass, @N_2 h_2<Y> transformation) {
        return (AppRequestBuilder<TranscodeType>) super.A0(resourceClass, transformation);
    }

    @Override
    @N_2
    @j_2
    public AppRequestBuilder<TranscodeType> B0(int overrideHeight) {
        return (AppRequestBuilder<TranscodeType>) super.B0(overrideHeight);
    }

    @Override
    @N_2
    @j_2
    public AppRequestBuilder<TranscodeType> C0(int overrideWidth, int overrideHeight) {
        return (AppRequestBuilder<TranscodeType>) super.C0(overrideWidth, overrideHeight);
    }

    @Override
    @N_2
    @j_2
    public AppRequestBuilder<TranscodeType> D0(@v_2 int placeholderResourceId) {
        return (AppRequestBuilder<TranscodeType>) super.D0(placeholderResourceId);
    }

    @Override
    @N_2
    @j_2
    public AppRequestBuilder<TranscodeType> E0(@P_2 Drawable placeholderDrawable) {
        return (AppRequestBuilder<TranscodeType>) super.E0(placeholderDrawable);
    }

    @Override
    @N_2
    @j_2
    public AppRequestBuilder<TranscodeType> F0(@N_2 Priority priority) {
        return (AppRequestBuilder<TranscodeType>) super.F0(priority);
    }

    @Override
    @j_2
    @N_2
    public <Y> AppRequestBuilder<TranscodeType> K0(@N_2 d_2<Y> option, @N_2 Y value) {
        return (AppRequestBuilder<TranscodeType>) super.K0(option, value);
    }

    @Override
    @j_2
    @N_2
    public AppRequestBuilder<TranscodeType> L0(@N_2 b_2 key) {
        return (AppRequestBuilder<TranscodeType>) super.L0(key);
    }

    @Override
    @j_2
    @N_2
    public AppRequestBuilder<TranscodeType> M0(@x_2(from = 0.0, to = 1.0) float sizeMultiplier) {
        // The annotation limits sizeMultiplier to the range 0.0 to 1.0 inclusive. This override
        // adds no check of its own.
        return (AppRequestBuilder<TranscodeType>) super.M0(sizeMultiplier);
    }

    @Override
    @j_2
    @N_2
    public AppRequestBuilder<TranscodeType> N0(boolean useUnlimitedSourceGeneratorsPool) {
        return (AppRequestBuilder<TranscodeType>) super.N0(useUnlimitedSourceGeneratorsPool);
    }

    @Override
    @j_2
    @N_2
    public AppRequestBuilder<TranscodeType> Z0(@P_2 g_2<TranscodeType> requestListener) {
        // A null listener is allowed here by annotation, and is passed straight to the superclass.
        return (AppRequestBuilder<TranscodeType>) super.Z0(requestListener);
    }

    @Override
    @j_2
    @N_2
    public AppRequestBuilder<TranscodeType> O0(@P_2 Resources.Theme theme) {
        return (AppRequestBuilder<TranscodeType>) super.O0(theme);
    }

    @Override
    @N_2
    @j_2
    public AppRequestBuilder<TranscodeType> r() {
        return (AppRequestBuilder<TranscodeType>) super.r();
    }

    @Override
    @N_2
    public AppRequestBuilder<TranscodeType> n() {
        return (AppRequestBuilder<TranscodeType>) super.n();
    }

    @Override
    @Deprecated
    @N_2
    @j_2
    public AppRequestBuilder<TranscodeType> L1(float thumbSizeMultiplier) {
        // Kept as a deprecated passthrough so existing callers still get this builder type back.
        return (AppRequestBuilder<TranscodeType>) super.L1(thumbSizeMultiplier);
    }

    @Override
    @j_2
    @N_2
    public AppRequestBuilder<TranscodeType> M1(@P_2 k_2<TranscodeType> thumbnailRequest) {
        return (AppRequestBuilder<TranscodeType>) super.M1(thumbnailRequest);
    }

    @Override
    @j_2
    @N_2
    public AppRequestBuilder<TranscodeType> o() {
        return (AppRequestBuilder<TranscodeType>) super.o();
    }

    @Override
    @j_2
    @N_2
    public AppRequestBuilder<TranscodeType> N1(@P_2 List<k_2<TranscodeType>> thumbnailRequests) {
        return (AppRequestBuilder<TranscodeType>) super.N1(thumbnailRequests);
    }

    @Override
    @j_2
    @N_2
    public AppRequestBuilder<TranscodeType> p() {
        return (AppRequestBuilder<TranscodeType>) super.p();
    }

    @SafeVarargs
    @j_2
    @N_2
    @Override
    public final AppRequestBuilder<TranscodeType> O1(@P_2 k_2<TranscodeType>... thumbnailRequests) {
        // An empty or null array is forwarded unchanged. How it is handled is up to the
        // superclass.
        return (AppRequestBuilder<TranscodeType>) super.O1(thumbnailRequests);
    }

    @Override
    @N_2
    public AppRequestBuilder<TranscodeType> r0() {
        return (AppRequestBuilder<TranscodeType>) super.r0();
    }

    @j_2
    @N_2
    @Override
    public AppRequestBuilder<TranscodeType> P0(@F_2(from = 0L) int timeout) {
        // The annotation requires a timeout of 0 or more. Negative values are not rejected in this
        // class.
        return (AppRequestBuilder<TranscodeType>) super.P0(timeout);
    }

    @Override
    @j_2
    public AppRequestBuilder<TranscodeType> clone() {
        // The copy comes from super.clone. The cast holds because cloning keeps the runtime class
        // of this builder.
        return (AppRequestBuilder<TranscodeType>) super.clone();
    }

    @Override
    @j_2
    @N_2
    public AppRequestBuilder<TranscodeType> Q0(@N_2 h_2<Bitmap> transformation) {
        return (AppRequestBuilder<TranscodeType>) super.Q0(transformation);
    }

    @Override
    @j_2
    @N_2
    public AppRequestBuilder<TranscodeType> t(@N_2 Class<?> resourceClass) {
        return (AppRequestBuilder<TranscodeType>) super.t(resourceClass);
    }

    @Override
    @j_2
    @N_2
    public <Y> AppRequestBuilder<TranscodeType> T0(@N_2 Class<Y> resourceClass, @N_2 h_2<Y> transformation) {
        return (AppRequestBuilder<TranscodeType>) super.T0(resourceClass, transformation);
    }

    @Override
    @N_2
    @j_2
    public AppRequestBuilder<TranscodeType> w() {
        return (AppRequestBuilder<TranscodeType>) super.w();
    }

    @Override
    @j_2
    @N_2
    public AppRequestBuilder<TranscodeType> V0(@N_2 h_2<Bitmap>... transformations) {
        // Varargs are forwarded unchanged. This is unlike O1, which is final and marked
        // @SafeVarargs.
        return (AppRequestBuilder<TranscodeType>) super.V0(transformations);
    }

    @Override
    @N_2
    @j_2
    public AppRequestBuilder<TranscodeType> x(@N_2 com.bumptech.glide.load.engine.h_2 diskCacheStrategy) {
        return (AppRequestBuilder<TranscodeType>) super.x(diskCacheStrategy);
    }

    @Deprecated
    @j_2
    @N_2
    @Override
    public AppRequestBuilder<TranscodeType> W0(@N_2 h_2<Bitmap>... transformations) {
        return (AppRequestBuilder<TranscodeType>) super.W0(transformations);
    }

    @Override
    @N_2
    @j_2
    public AppRequestBuilder<TranscodeType> y() {
        return (AppRequestBuilder<TranscodeType>) super.y();
    }

    @Override
    @N_2
    @j_2
    public AppRequestBuilder<TranscodeType> P1(@N_2 m_2<?, ? super TranscodeType> transitionOptions) {
        return (AppRequestBuilder<TranscodeType>) super.P1(transitionOptions);
    }

    @Override
    @N_2
    @j_2
    public AppRequestBuilder<TranscodeType> z() {
        return (AppRequestBuilder<TranscodeType>) super.z();
    }

    @Override
    @j_2
    @N_2
    public AppRequestBuilder<TranscodeType> X0(boolean isTransformationRequired) {
        return (AppRequestBuilder<TranscodeType>) super.X0(isTransformationRequired);
    }

    @Override
    @j_2
    @N_2
    public AppRequestBuilder<TranscodeType> Y0(boolean isTransformationAllowed) {
        return (AppRequestBuilder<TranscodeType>) super.Y0(isTransformationAllowed);
    }

    @Override
    @N_2
    @j_2
    public AppRequestBuilder<TranscodeType> A(@N_2 DownsampleStrategy strategy) {
        return (AppRequestBuilder<TranscodeType>) super.A(strategy);
    }

    @Override
    @N_2
    @j_2
    public AppRequestBuilder<TranscodeType> B(@N_2 Bitmap.CompressFormat format) {
        return (AppRequestBuilder<TranscodeType>) super.B(format);
    }

    @Override
    @N_2
    @j_2
    public AppRequestBuilder<TranscodeType> C(@F_2(from = 0L, to = 100L) int quality) {
        // The annotation limits quality to the range 0 to 100 inclusive. Any range check is left
        // to the superclass.
        return (AppRequestBuilder<TranscodeType>) super.C(quality);
    }

    @Override
    @N_2
    @j_2
    public AppRequestBuilder<TranscodeType> D(@v_2 int resourceId) {
        return (AppRequestBuilder<TranscodeType>) super.D(resourceId);
    }

    @Override
    @N_2
    @j_2
    public AppRequestBuilder<TranscodeType> E(@P_2 Drawable errorDrawable) {
        return (AppRequestBuilder<TranscodeType>) super.E(errorDrawable);
    }

    @Override
    @N_2
    public AppRequestBuilder<TranscodeType> j1(@P_2 k_2<TranscodeType> thumbnailRequest) {
        return (AppRequestBuilder<TranscodeType>) super.j1(thumbnailRequest);
    }

    @Override
    @N_2
    @j_2
    public AppRequestBuilder<TranscodeType> k1(Object thumbnail) {
        return (AppRequestBuilder<TranscodeType>) super.k1(thumbnail);
    }

    @Override
    @N_2
    @j_2
    public AppRequestBuilder<TranscodeType> F(@v_2 int placeholderResourceId) {
        return (AppRequestBuilder<TranscodeType>) super.F(placeholderResourceId);
    }

    @Override
    @N_2
    @j_2
    public AppRequestBuilder<TranscodeType> G(@P_2 Drawable placeholderDrawable) {
        return (AppRequestBuilder<TranscodeType>) super.G(placeholderDrawable);
    }

    @Override
    @N_2
    @j_2
    public AppRequestBuilder<TranscodeType> H() {
        return (AppRequestBuilder<TranscodeType>) super.H();
    }

    @Override
    @N_2
    @j_2
    public AppRequestBuilder<TranscodeType> I(@N_2 DecodeFormat decodeFormat) {
        return (AppRequestBuilder<TranscodeType>) super.I(decodeFormat);
    }

    @Override
    @N_2
    @j_2
    public AppRequestBuilder<TranscodeType> J(@F_2(from = 0L) long frameTimeMicros) {
        // The annotation requires frameTimeMicros to be 0 or more.
        return (AppRequestBuilder<TranscodeType>) super.J(frameTimeMicros);
    }

    @Override
    @N_2
    @j_2
    public AppRequestBuilder<File> l1() {
        // Unlike the other overrides, this builds a new builder rather than narrowing super's
        // result. The new builder's result type is File, and it copies this builder's settings
        // through the two-argument constructor. The options in k_2.Z0 are then applied through d,
        // which already returns AppRequestBuilder, so no cast is needed.
        return (new AppRequestBuilder<>(File.class, this)).d(k_2.Z0);
    }

    @Override
    @N_2
    @j_2
    public AppRequestBuilder<TranscodeType> v1(@P_2 g_2<TranscodeType> requestListener) {
        return (AppRequestBuilder<TranscodeType>) super.v1(requestListener);
    }

    @Override
    @N_2
    @j_2
    public AppRequestBuilder<TranscodeType> k(@P_2 Bitmap bitmap) {
        return (AppRequestBuilder<TranscodeType>) super.k(bitmap);
    }

    @Override
    @N_2
    @j_2
    public AppRequestBuilder<TranscodeType> j(@P_2 Drawable drawable) {
        return (AppRequestBuilder<TranscodeType>) super.j(drawable);
    }

    @N_2
    @Override
    @j_2
    public AppRequestBuilder<TranscodeType> b(@P_2 Uri uri) {
        return (AppRequestBuilder<TranscodeType>) super.b(uri);
    }

    @Override
    @N_2
    @j_2
    public AppRequestBuilder<TranscodeType> i(@P_2 File file) {
        return (AppRequestBuilder<TranscodeType>) super.i(file);
    }

    @Override
    @N_2
    @j_2
    public AppRequestBuilder<TranscodeType> m(@P_2 @V_2 @v_2 Integer resourceId) {
        return (AppRequestBuilder<TranscodeType>) super.m(resourceId);
    }

    @Override
    @N_2
    @j_2
    public AppRequestBuilder<TranscodeType> l(@P_2 Object model) {
        return (AppRequestBuilder<TranscodeType>) super.l(model);
    }

    @Override
    @N_2
    @j_2
    public AppRequestBuilder<TranscodeType> q(@P_2 String string) {
        return (AppRequestBuilder<TranscodeType>) super.q(string);
    }

    @Override
    @Deprecated
    @j_2
    public AppRequestBuilder<TranscodeType> a(@P_2 URL url) {
        // Deprecated and, unlike its neighbours, not marked @N_2. The URL is still forwarded to
        // the superclass unchanged.
        return (AppRequestBuilder<TranscodeType>) super.a(url);
    }

    @Override
    @N_2
    @j_2
    public AppRequestBuilder<TranscodeType> c(@P_2 byte[] model) {
        return (AppRequestBuilder<TranscodeType>) super.c(model);
    }

    /**
     * Main constructor. AppRequestManager.t uses it to give every typed builder this class.
     */
    public AppRequestBuilder(@N_2 com.bumptech.glide.c_2 glide, @N_2 com.bumptech.glide.l_2 requestManager,
            @N_2 Class<TranscodeType> transcodeClass, @N_2 Context context) {
        super(glide, requestManager, transcodeClass, context);
    }
}
