/*
 * Downloads game icons and marker images into a private assets folder named after an asset hash,
 * and resolves the files that the rest of the app draws from. loadAssets compares the hash taken
 * from the marker sprite URL with the one stored in Preferences; if they differ, it first unzips
 * the icon archive and then cuts each marker out of the sprite sheet, using a JSON config that
 * gives each marker's rectangle. Only after both steps complete does it delete the previous hash
 * folder and store the new hash. The companion lookups build paths from whatever hash is stored at
 * that moment, so they point at the new files only after a download has succeeded.
 */
package io.zaltalia.rdr2map.domain

import android.content.Context
import android.graphics.Bitmap

import com.bumptech.glide.Glide
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

import io.zaltalia.rdr2map.App
import io.zaltalia.rdr2map.model.Category
import io.zaltalia.rdr2map.model.GameData
import io.zaltalia.rdr2map.model.MarkerConfig
import io.zaltalia.rdr2map.utils.Preferences
import io.zaltalia.rdr2map.utils.ZipUtils

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.rxkotlin.zipWith

import java.io.File

import okhttp3.OkHttpClient
import okhttp3.Request

import retrofit2.HttpException
import retrofit2.Response

import config.FeatureFlags

import timber.log.Timber

class LoadGameAssetsUseCase {

    /**
     * The directory is resolved once, when the use case is built; every file below lives in
     * markers/<hash> under it.
     */
    private val assetsDir = App.instance.getDir("assets", Context.MODE_PRIVATE)

    fun loadAssets(gameData: GameData): Completable {
        // Check for current asset hash and compare with new asset hash
        val newHash = gameData.remoteGameConfig.markerSpriteUrl.split(".png?")[1]
        val currentHash = Preferences.instance.getLastAssetHash()
        return if (newHash == currentHash) {
            Timber.i("Current asset hash is up to date: $newHash")
            Completable.complete()
        } else {
            Timber.i("Asset hash has changed - downloading new icons: $currentHash -> $newHash")

            // andThen starts the marker download only after the icons finish. If either step
            // errors, doOnComplete does not run, so the old folder is kept and the stored hash
            // stays unchanged, and the next call will try again.
            loadIcons(gameData, hash = newHash).andThen(loadMarkerImages(gameData, hash = newHash))
                .doOnComplete {
                    Timber.i("Assets downloaded - deleting previous asset dir: $currentHash")

                    // Assets successfully downloaded, delete the old directory
                    val oldDir = File(assetsDir, "/markers/$currentHash")
                    if (oldDir.exists()) {
                        // The folder is removed with the marker PNGs and icons it holds.
                        oldDir.deleteRecursively()
                    }

                    // Save the new hash
                    Preferences.instance.setLastAssetHash(newHash)
                }
        }
    }

    private fun loadIcons(gameData: GameData, hash: String): Completable {
        // With the flag set, no icons are fetched for this hash, so the icon lookups fall back to
        // their generic files.
        return if (FeatureFlags.instance.skipIconDownload) {
            Completable.complete()
        } else {
            val iconsZipUrl = "${gameData.remoteGameConfig.cdnUrl}/images/games/${gameData.id}/icons.zip?$hash"
            // downloadIcons returns Unit; any exception it throws becomes an error of this
            // Completable.
            Single.fromCallable { downloadIcons(iconsZipUrl, this, hash) }
                .toCompletable()
        }
    }

    private fun loadMarkerImages(gameData: GameData, hash: String): Completable {
        val jsonFileUrl = gameData.remoteGameConfig.cdnUrl + gameData.remoteGameConfig.markerSpriteUrl.replace(".png", ".json")
        val spriteUrl = gameData.remoteGameConfig.cdnUrl + gameData.remoteGameConfig.markerSpriteUrl

        Timber.d("Loading marker config: $jsonFileUrl")
        Timber.d("Loading marker sprite: $spriteUrl")
        val spriteRequest = Single.fromCallable { fetchMarkerSprite(spriteUrl) }
        val configRequest = loadMarkerConfig(jsonFileUrl)


        // zipWith pairs the sprite bitmap with the config map and runs the block only once both
        // have succeeded; an error in either one fails the whole Completable.
        return spriteRequest.zipWith(configRequest).map {
                val sprite = it.component1()
                val configMap = it.component2()

                // The folder uses the same hash that markerFile reads, so the stored hash and
                // these files have to come from the same download.
                val dir = File(assetsDir, "/markers/$hash/")
                dir.mkdirs()

                // Cut every marker out of the sprite sheet and store it as its own PNG
                configMap.entries.forEach { entry ->
                    val id = entry.key
                    val markerConfig = entry.value

                    // The config's x, y, width and height are pixel offsets into the sprite; a
                    // rectangle that reaches past the sprite's edges makes createBitmap throw.
                    var markerBitmap = Bitmap.createBitmap(
                        sprite,
                        markerConfig.x,
                        markerConfig.y,
                        markerConfig.width,
                        markerConfig.height
                    )

                    // Only markers 32 pixels wide are enlarged, to 64 by twice their height; the
                    // false argument turns off filtering, so the scaled pixels stay sharp. Other
                    // widths are saved as they are.
                    if (FeatureFlags.instance.markerSizeMode == 10 && markerConfig.width == 32) {
                        markerBitmap = Bitmap.createScaledBitmap(
                            markerBitmap,
                            markerConfig.width * 2,
                            markerConfig.height * 2,
                            false
                        )
                    }

                    // use closes the stream even if compress throws.
                    File(dir, "$id.png").outputStream().use { out ->
                        markerBitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
                        out.flush()
                    }
                }
            }.toCompletable()
    }

    /**
     * The body is parsed into a map from marker id to its rectangle within the sprite;
     * response.use closes the response once parsing ends. A null result from fromJson fails the
     * Single.
     */
    fun loadMarkerConfig(markerConfigUrl: String): Single<Map<String, MarkerConfig>> {
        return Single.fromCallable {
            val request = Request.Builder().url(markerConfigUrl).build()
            val response = OkHttpClient.Builder().build().newCall(request).execute()

            val moshi = Moshi.Builder().build()
            val markerConfigAdapter: JsonAdapter<Map<String, MarkerConfig>> = moshi.adapter(
                Types.newParameterizedType(
                    MutableMap::class.java,
                    String::class.java,
                    MarkerConfig::class.java
                )
            )

            response.use { markerConfigAdapter.fromJson(it.body()!!.source()) }
        }
    }

    companion object {

        /**
         * Unlike getIconFile, this only builds the path and neither checks that the file exists
         * nor falls back to another file.
         */
        fun getIconPath(category: Category): String {
            val hash = Preferences.instance.getLastAssetHash()
            return "${App.instance.getDir("assets", Context.MODE_PRIVATE).absolutePath}/markers/$hash/icons/${category.icon}.png"
        }

        // Falls back to generic images when the category has no icon of its own
        fun getIconFile(category: Category): File {
            val file = iconFile(category.icon)
            if (file.exists()) {
                return file
            }
            val otherFile = iconFile("other")
            if (otherFile.exists()) {
                return otherFile
            }
            val miscellaneousFile = markerFile("miscellaneous")
            if (miscellaneousFile.exists()) {
                return miscellaneousFile
            }
            return markerFile("misc")
        }

        /**
         * The hash is read again on every call, so after loadAssets stores a new hash the returned
         * paths move to the new folder.
         */
        private fun iconFile(name: String): File {
            val hash = Preferences.instance.getLastAssetHash()
            val assetsDir = App.instance.getDir("assets", Context.MODE_PRIVATE)
            return File("${assetsDir.absolutePath}/markers/$hash/icons/", "$name.png")
        }

        // Falls back to generic markers when the category has no marker of its own
        fun getMarkerFile(category: Category): File {
            val file = markerFile(category.icon)
            if (file.exists()) {
                return file
            }
            val otherFile = markerFile("other")
            if (otherFile.exists()) {
                return otherFile
            }
            val miscellaneousFile = markerFile("miscellaneous")
            if (miscellaneousFile.exists()) {
                return miscellaneousFile
            }
            return markerFile("misc")
        }

        private fun markerFile(name: String): File {
            val hash = Preferences.instance.getLastAssetHash()
            val assetsDir = App.instance.getDir("assets", Context.MODE_PRIVATE)
            return File("${assetsDir.absolutePath}/markers/$hash", "$name.png")
        }
    }

    /**
     * submit().get() blocks the calling thread until Glide has decoded the whole sprite, so the
     * calling thread must be allowed to wait.
     */
    private fun fetchMarkerSprite(markerSpriteUrl: String): Bitmap {
        val bitmap = Glide.with(App.instance)
            .asBitmap()
            .load(markerSpriteUrl)
            .submit()
            .get()
        Timber.d("Loaded marker sprite: ${bitmap.width} x ${bitmap.height}")
        return bitmap
    }

    /**
     * The use case is passed in only to reach its assetsDir; the zip is extracted into
     * markers/<hash>/icons, the same folder iconFile reads.
     */
    private fun downloadIcons(iconsZipUrl: String, loadGameAssetsUseCase: LoadGameAssetsUseCase, hash: String) {
        val iconsZipRequest = Request.Builder().url(iconsZipUrl).build()
        Timber.d("Attempting to load icons: $iconsZipUrl")
        val iconsZipResponse = OkHttpClient.Builder().build().newCall(iconsZipRequest).execute()
        if (iconsZipResponse.isSuccessful) {
            Timber.d("Loaded icons zip: $iconsZipUrl")

            val out = File(loadGameAssetsUseCase.assetsDir, "/markers/$hash/icons/")
            out.mkdirs()

            ZipUtils.unzip(iconsZipResponse.body()!!.byteStream(), out)
        } else {
            Timber.e("Failed to load icons from: $iconsZipUrl")

            // The HTTP status and body are wrapped in an HttpException, which fails loadIcons and
            // so stops loadAssets before the hash is stored.
            throw HttpException(Response.error<Any>(iconsZipResponse.code(), iconsZipResponse.body()!!))
        }
    }

}
