/*
 * Makes Glide's RequestBuilder chain return AppRequestBuilder, so option, load and copy calls on
 * requests from AppRequestManager keep chaining without casts at call sites. Every override except
 * getDownloadOnlyRequest passes its arguments unchanged to the superclass and casts the result,
 * adding no behaviour of its own. Builders are made in two ways. AppRequestManager.as calls the
 * four-argument constructor. getDownloadOnlyRequest calls the two-argument constructor to retype
 * an existing builder to File. Settings build up on the builder through these chained calls.
 */
package io.zaltalia.rdr2map.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;
import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;

import java.io.File;
import java.net.URL;
import java.util.List;

/**
 * Every override here calls the superclass and narrows its result to this type, so chained calls
 * keep returning AppRequestBuilder. Each cast is checked only against the runtime class. It holds
 * only while the superclass returns this instance or a copy of its runtime class. A superclass
 * method that built a fresh plain RequestBuilder would fail here with ClassCastException.
 */
public class AppRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    /**
     * Builds from another request builder, with the result type given by transcodeClass. getDownloadOnlyRequest uses
     * this to switch the result type while keeping this builder's settings.
     */
    public AppRequestBuilder(@NonNull Class<TranscodeType> transcodeClass, @NonNull RequestBuilder<?> other) {
        // All work is done by the superclass; this class declares no fields, so nothing extra
        // needs copying.
        super(transcodeClass, other);
    }

    /**
     * Merges the given option set into this builder. getDownloadOnlyRequest relies on this
     * override so that its result is still typed AppRequestBuilder<File> without a cast.
     */
    @CheckResult
    @NonNull
    @Override
    public AppRequestBuilder<TranscodeType> apply(@NonNull BaseRequestOptions<?> other) {
        // The cast holds only while super.apply hands back this same builder. A different return value
        // would fail at runtime.
        return (AppRequestBuilder<TranscodeType>) super.apply(other);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> onlyRetrieveFromCache(boolean flag) {
        // With flag true the request is served only from cached data and does not go to the
        // source.
        return (AppRequestBuilder<TranscodeType>) super.onlyRetrieveFromCache(flag);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> optionalCenterCrop() {
        // The optional forms apply the transformation only where the decoded type has a matching
        // one and do not fail otherwise. centerCrop is the required form.
        return (AppRequestBuilder<TranscodeType>) super.optionalCenterCrop();
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> optionalCenterInside() {
        return (AppRequestBuilder<TranscodeType>) super.optionalCenterInside();
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> optionalCircleCrop() {
        return (AppRequestBuilder<TranscodeType>) super.optionalCircleCrop();
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> optionalFitCenter() {
        return (AppRequestBuilder<TranscodeType>) super.optionalFitCenter();
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestBuilder<TranscodeType> optionalTransform(@NonNull Transformation<Bitmap> transformation) {
        // Bitmap-only shorthand for the two-argument optionalTransform that follows.
        return (AppRequestBuilder<TranscodeType>) super.optionalTransform(transformation);
    }

    @Override
    @CheckResult
    @NonNull
    public <Y> AppRequestBuilder<TranscodeType> optionalTransform(@NonNull Class<Y> resourceClass, @NonNull Transformation<Y> transformation) {
        return (AppRequestBuilder<TranscodeType>) super.optionalTransform(resourceClass, transformation);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> override(int size) {
        // One value serves as both width and height, so override(200) is the same as override(200,
        // 200).
        return (AppRequestBuilder<TranscodeType>) super.override(size);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> override(int width, int height) {
        return (AppRequestBuilder<TranscodeType>) super.override(width, height);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> placeholder(@DrawableRes int placeholderResourceId) {
        // Shown while the load is running. The resource id and Drawable forms are two ways to give
        // the same placeholder.
        return (AppRequestBuilder<TranscodeType>) super.placeholder(placeholderResourceId);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> placeholder(@Nullable Drawable placeholderDrawable) {
        return (AppRequestBuilder<TranscodeType>) super.placeholder(placeholderDrawable);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> priority(@NonNull Priority priority) {
        return (AppRequestBuilder<TranscodeType>) super.priority(priority);
    }

    @Override
    @CheckResult
    @NonNull
    public <Y> AppRequestBuilder<TranscodeType> set(@NonNull Option<Y> option, @NonNull Y value) {
        // Options are keyed by the Option object, so setting the same option again replaces its
        // earlier value.
        return (AppRequestBuilder<TranscodeType>) super.set(option, value);
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestBuilder<TranscodeType> signature(@NonNull Key key) {
        // The key becomes part of the cache key, so changing it makes earlier cached results miss.
        return (AppRequestBuilder<TranscodeType>) super.signature(key);
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestBuilder<TranscodeType> sizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        // With a 400 by 300 target, a multiplier of 0.5 asks for a 200 by 150 image. The
        // annotation limits the value to the range 0 to 1.
        return (AppRequestBuilder<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestBuilder<TranscodeType> skipMemoryCache(boolean skip) {
        // With skip true the result is neither read from nor written to the in-memory cache.
        return (AppRequestBuilder<TranscodeType>) super.skipMemoryCache(skip);
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestBuilder<TranscodeType> addListener(@Nullable RequestListener<TranscodeType> requestListener) {
        // Adds to any listeners already set. listener, further down, replaces them with just the
        // one given.
        return (AppRequestBuilder<TranscodeType>) super.addListener(requestListener);
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestBuilder<TranscodeType> theme(@Nullable Resources.Theme theme) {
        return (AppRequestBuilder<TranscodeType>) super.theme(theme);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> circleCrop() {
        return (AppRequestBuilder<TranscodeType>) super.circleCrop();
    }

    @Override
    @NonNull
    public AppRequestBuilder<TranscodeType> autoClone() {
        // After autoClone, later option calls work on a copy instead of changing this builder. The
        // copy is made by clone and keeps the runtime class, so the narrowing casts still hold.
        return (AppRequestBuilder<TranscodeType>) super.autoClone();
    }

    @Override
    @Deprecated
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> thumbnail(float thumbSizeMultiplier) {
        // Deprecated form that loads the same model again at the given fraction of the target size
        // and uses it as a thumbnail.
        return (AppRequestBuilder<TranscodeType>) super.thumbnail(thumbSizeMultiplier);
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestBuilder<TranscodeType> thumbnail(@Nullable RequestBuilder<TranscodeType> thumbnailRequest) {
        return (AppRequestBuilder<TranscodeType>) super.thumbnail(thumbnailRequest);
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestBuilder<TranscodeType> centerCrop() {
        return (AppRequestBuilder<TranscodeType>) super.centerCrop();
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestBuilder<TranscodeType> thumbnail(@Nullable List<RequestBuilder<TranscodeType>> thumbnailRequests) {
        // Several thumbnail requests can be given at once. A null list is accepted by the
        // signature.
        return (AppRequestBuilder<TranscodeType>) super.thumbnail(thumbnailRequests);
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestBuilder<TranscodeType> centerInside() {
        return (AppRequestBuilder<TranscodeType>) super.centerInside();
    }

    @SafeVarargs
    @CheckResult
    @NonNull
    @Override
    public final AppRequestBuilder<TranscodeType> thumbnail(@Nullable RequestBuilder<TranscodeType>... thumbnailRequests) {
        // Declared final because Java allows @SafeVarargs on an instance method only when it is
        // final or private.
        return (AppRequestBuilder<TranscodeType>) super.thumbnail(thumbnailRequests);
    }

    @Override
    @NonNull
    public AppRequestBuilder<TranscodeType> lock() {
        // Once locked, changing options throws unless autoClone was enabled first.
        return (AppRequestBuilder<TranscodeType>) super.lock();
    }

    @CheckResult
    @NonNull
    @Override
    public AppRequestBuilder<TranscodeType> timeout(@IntRange(from = 0L) int timeout) {
        // Timeout in milliseconds for fetching remote data. The annotation keeps it at 0 or above.
        return (AppRequestBuilder<TranscodeType>) super.timeout(timeout);
    }

    @Override
    @CheckResult
    public AppRequestBuilder<TranscodeType> clone() {
        // The superclass copy comes from Object.clone, which keeps the runtime class, so the cast
        // to AppRequestBuilder succeeds.
        return (AppRequestBuilder<TranscodeType>) super.clone();
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestBuilder<TranscodeType> transform(@NonNull Transformation<Bitmap> transformation) {
        // Required form: the load fails if the decoded type has no matching transformation, unlike
        // optionalTransform.
        return (AppRequestBuilder<TranscodeType>) super.transform(transformation);
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestBuilder<TranscodeType> decode(@NonNull Class<?> resourceClass) {
        // Sets the resource class that Glide decodes to before converting it to TranscodeType.
        return (AppRequestBuilder<TranscodeType>) super.decode(resourceClass);
    }

    @Override
    @CheckResult
    @NonNull
    public <Y> AppRequestBuilder<TranscodeType> transform(@NonNull Class<Y> resourceClass, @NonNull Transformation<Y> transformation) {
        return (AppRequestBuilder<TranscodeType>) super.transform(resourceClass, transformation);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> disallowHardwareConfig() {
        // Keeps the decoded Bitmap out of hardware memory, which matters when its pixels must be
        // read or drawn in software.
        return (AppRequestBuilder<TranscodeType>) super.disallowHardwareConfig();
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestBuilder<TranscodeType> transform(@NonNull Transformation<Bitmap>... transformations) {
        // Varargs are forwarded unchanged. This is unlike thumbnail(RequestBuilder...), which is
        // final and marked @SafeVarargs.
        return (AppRequestBuilder<TranscodeType>) super.transform(transformations);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> diskCacheStrategy(@NonNull com.bumptech.glide.load.engine.DiskCacheStrategy diskCacheStrategy) {
        return (AppRequestBuilder<TranscodeType>) super.diskCacheStrategy(diskCacheStrategy);
    }

    @Deprecated
    @CheckResult
    @NonNull
    @Override
    public AppRequestBuilder<TranscodeType> transforms(@NonNull Transformation<Bitmap>... transformations) {
        // Deprecated alias kept for callers that still pass several Bitmap transformations under
        // this name.
        return (AppRequestBuilder<TranscodeType>) super.transforms(transformations);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> dontAnimate() {
        return (AppRequestBuilder<TranscodeType>) super.dontAnimate();
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> transition(@NonNull TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        return (AppRequestBuilder<TranscodeType>) super.transition(transitionOptions);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> dontTransform() {
        // Removes the transformations set so far and stops default ones from being added later.
        return (AppRequestBuilder<TranscodeType>) super.dontTransform();
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestBuilder<TranscodeType> useAnimationPool(boolean flag) {
        return (AppRequestBuilder<TranscodeType>) super.useAnimationPool(flag);
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestBuilder<TranscodeType> useUnlimitedSourceGeneratorsPool(boolean flag) {
        return (AppRequestBuilder<TranscodeType>) super.useUnlimitedSourceGeneratorsPool(flag);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> downsample(@NonNull DownsampleStrategy strategy) {
        // Chooses how a large source is scaled down toward the requested size while it is decoded.
        return (AppRequestBuilder<TranscodeType>) super.downsample(strategy);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> encodeFormat(@NonNull Bitmap.CompressFormat format) {
        return (AppRequestBuilder<TranscodeType>) super.encodeFormat(format);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> encodeQuality(@IntRange(from = 0L, to = 100L) int quality) {
        // Quality runs from 0 to 100 and affects only lossy formats set through encodeFormat.
        return (AppRequestBuilder<TranscodeType>) super.encodeQuality(quality);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> error(@DrawableRes int resourceId) {
        // The error forms take effect when loading fails. The resource id and Drawable forms only
        // show an image.
        return (AppRequestBuilder<TranscodeType>) super.error(resourceId);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> error(@Nullable Drawable errorDrawable) {
        return (AppRequestBuilder<TranscodeType>) super.error(errorDrawable);
    }

    @Override
    @NonNull
    public AppRequestBuilder<TranscodeType> error(@Nullable RequestBuilder<TranscodeType> errorBuilder) {
        // The given builder is started as a separate request if this one fails. This override
        // lacks @CheckResult, unlike its neighbours.
        return (AppRequestBuilder<TranscodeType>) super.error(errorBuilder);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> error(Object model) {
        // Builds the error request from this builder's settings with a different model.
        return (AppRequestBuilder<TranscodeType>) super.error(model);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> fallback(@DrawableRes int resourceId) {
        // Shown when the model is null. Without a fallback, the error image is shown instead.
        return (AppRequestBuilder<TranscodeType>) super.fallback(resourceId);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> fallback(@Nullable Drawable drawable) {
        return (AppRequestBuilder<TranscodeType>) super.fallback(drawable);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> fitCenter() {
        return (AppRequestBuilder<TranscodeType>) super.fitCenter();
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> format(@NonNull DecodeFormat decodeFormat) {
        return (AppRequestBuilder<TranscodeType>) super.format(decodeFormat);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> frame(@IntRange(from = 0L) long frameTimeMicros) {
        // Time in microseconds of the video frame to decode. The annotation keeps it non-negative.
        return (AppRequestBuilder<TranscodeType>) super.frame(frameTimeMicros);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<File> getDownloadOnlyRequest() {
        // Unlike the other overrides, this builds a new builder rather than narrowing super's
        // result. The new builder's result type is File, and it copies this builder's settings
        // through the two-argument constructor. The options in DOWNLOAD_ONLY_OPTIONS are then
        // applied through apply, which already returns AppRequestBuilder, so no cast is needed.
        return (new AppRequestBuilder<>(File.class, this)).apply(DOWNLOAD_ONLY_OPTIONS);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> listener(@Nullable RequestListener<TranscodeType> requestListener) {
        // Replaces all listeners added so far with this one. Passing null leaves none.
        return (AppRequestBuilder<TranscodeType>) super.listener(requestListener);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> load(@Nullable Bitmap bitmap) {
        // Each load overload sets the model for this request. A null model leads to the fallback
        // or error image.
        return (AppRequestBuilder<TranscodeType>) super.load(bitmap);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> load(@Nullable Drawable drawable) {
        return (AppRequestBuilder<TranscodeType>) super.load(drawable);
    }

    @NonNull
    @Override
    @CheckResult
    public AppRequestBuilder<TranscodeType> load(@Nullable Uri uri) {
        return (AppRequestBuilder<TranscodeType>) super.load(uri);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> load(@Nullable File file) {
        return (AppRequestBuilder<TranscodeType>) super.load(file);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> load(@Nullable @RawRes @DrawableRes Integer resourceId) {
        return (AppRequestBuilder<TranscodeType>) super.load(resourceId);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> load(@Nullable Object model) {
        return (AppRequestBuilder<TranscodeType>) super.load(model);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> load(@Nullable String string) {
        return (AppRequestBuilder<TranscodeType>) super.load(string);
    }

    @Override
    @Deprecated
    @CheckResult
    public AppRequestBuilder<TranscodeType> load(@Nullable URL url) {
        // Deprecated and, unlike its neighbours, not marked @NonNull. The URL is still forwarded to
        // the superclass unchanged.
        return (AppRequestBuilder<TranscodeType>) super.load(url);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> load(@Nullable byte[] model) {
        // Glide's byte-array load also turns off disk and memory caching unless they were set
        // earlier.
        return (AppRequestBuilder<TranscodeType>) super.load(model);
    }

    /**
     * Main constructor. AppRequestManager.as uses it to give every typed builder this class.
     */
    public AppRequestBuilder(@NonNull com.bumptech.glide.Glide glide, @NonNull com.bumptech.glide.RequestManager requestManager,
            @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        // AppRequestManager.as passes itself as requestManager, so the manager that built the
        // request is the one that tracks it.
        super(glide, requestManager, transcodeClass, context);
    }
}
