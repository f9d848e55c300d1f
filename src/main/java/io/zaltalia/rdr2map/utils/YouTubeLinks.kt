package io.zaltalia.rdr2map.utils

import android.net.Uri

object YouTubeLinks {
    /**
     * The video id of a YouTube link: youtu.be/ID, youtube.com/watch?v=ID or youtube.com/embed/ID;
     * null for anything else.
     */
    fun videoId(link: String): String? {
        val uri = Uri.parse(link)
        return when {
            // Checked first, because youtu.be links carry the id as their path, e.g. youtu.be/abc
            // gives abc.
            uri.host?.endsWith("youtu.be") == true -> uri.lastPathSegment
            // Any host with a v parameter matches, not only youtube.com.
            uri.getQueryParameter("v") != null -> uri.getQueryParameter("v")
            uri.pathSegments.contains("embed") -> uri.lastPathSegment
            else -> null
        }
    }
}
