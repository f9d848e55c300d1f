package io.zaltalia.rdr2map.utils;

import com.bumptech.glide.request.RequestOptions;

/**
 * The options type AppRequestManager stores; any other RequestOptions are merged into one of these.
 */
public final class AppRequestOptions extends RequestOptions implements Cloneable {
}
