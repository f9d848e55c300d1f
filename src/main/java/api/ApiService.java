/*
 * Declares the backend's HTTP endpoints as Retrofit methods. Calls that yield data return an
 * RxJava Single, and calls whose only outcome is success or failure return a Completable.
 * Form-encoded calls send their arguments as form fields, while purchase verification and preset
 * saving send a body object serialized by the Retrofit instance's converter. The base URL is read
 * once from FeatureFlags when Companion is initialized. DefaultImpls fills in the recaptcha token
 * for getGameData and the platform for register when the caller's mask marks them as omitted.
 */
package api;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import io.zaltalia.rdr2map.backend.request.SavePresetRequestBody;
import io.zaltalia.rdr2map.backend.request.VerifyPurchaseRequestBody;
import io.zaltalia.rdr2map.model.GameData;
import io.zaltalia.rdr2map.model.Note;
import io.zaltalia.rdr2map.model.Preset;
import io.zaltalia.rdr2map.model.SearchResult;
import io.zaltalia.rdr2map.model.TagFilters;
import io.zaltalia.rdr2map.model.User;

import config.FeatureFlags;

import io.reactivex.Completable;
import io.reactivex.Single;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An interface for Retrofit methods.
 */
@SuppressWarnings("MethodMayBeStatic")
public interface ApiService
{
	/**
	 * Exposes the Companion singleton, which holds the base URL.
	 */
	@NotNull
	Companion Companion = ApiService.Companion.INSTANCE;

	@NotNull
	@GET("/api/v1/nazar-cycles")
	Single<TagFilters> getNazarCycles();

	@NotNull
	@GET("/api/v1/user/full")
	Single<User> getUser();

	@NotNull
	@FormUrlEncoded
	@POST("/api/v1/login")
	Single<User> login(@Field("email") @NotNull String email,
					 @Field("password") @NotNull String password);

	/**
	 * The recaptcha token and the referring game id travel in the same form as the credentials,
	 * and the platform defaults through register$default.
	 */
	@NotNull
	@FormUrlEncoded
	@POST("/api/v1/register")
	Single<User> register(@Field("username") @NotNull String username,
						@Field("email") @NotNull String email,
						@Field("password") @NotNull String password,
						@Field("password_confirmation") @NotNull String passwordConfirmation,
						@Field("recaptcha") @NotNull String recaptchaToken,
						@Field("referring_game_id") int gameId,
						@Field("platform") @NotNull String platform);

	/**
	 * The query expand=false is fixed in the path, and Retrofit appends the mapbox flag after it.
	 * A null token leaves the X-Recaptcha-Token header out of the request.
	 */
	@NotNull
	@GET("/api/v1/games/{gameId}/full?expand=false")
	Single<GameData> getGameData(@Path("gameId") int gameId,
							   @Query("mapbox") boolean isMapbox,
							   @Nullable @Header("X-Recaptcha-Token") String recaptchaToken);

	@NotNull
	@FormUrlEncoded
	@POST("/api/v1/user/categories")
	Completable addUserCategory(@Field("category") int currentUserCategoryId);

	@NotNull
	@POST("/api/v1/user/categories/{id}/reset")
	Completable resetCategory(@Path("id") int categoryId);

	/**
	 * Retrofit skips null fields, so passing a null category or tag id string leaves that field
	 * out of the form.
	 */
	@NotNull
	@FormUrlEncoded
	@POST("/api/v1/account/reset")
	Completable resetAccount(@Field("game_id") int currentGameId,
						  @Nullable @Field("category_ids") String categoryIds,
						  @Nullable @Field("tag_ids") String tagIds);

	@NotNull
	@DELETE("/api/v1/user/categories/{id}")
	Completable deleteCategory(@Path("id") int categoryId);

	@NotNull
	@GET("/api/v1/search")
	Single<SearchResult> search(@Query("query") @NotNull String query, @Query("map_id") int mapId);

	@NotNull
	@FormUrlEncoded
	@POST("/api/v1/user/notes")
	Single<Note> createNote(@Field("title") @NotNull String title,
						  @Field("description") @NotNull String description,
						  @Field("color") @Nullable String color,
						  @Field("latitude") double latitude,
						  @Field("longitude") double longitude,
						  @Field("map_id") int mapId);

	/**
	 * Sends the same fields as createNote and addresses the note by its string id in the path.
	 */
	@NotNull
	@FormUrlEncoded
	@PUT("/api/v1/user/notes/{id}")
	Single<Note> updateNote(@Path("id") @NotNull String id,
						  @Field("title") @NotNull String title,
						  @Field("description") @NotNull String description,
						  @Field("color") @Nullable String color,
						  @Field("latitude") double latitude,
						  @Field("longitude") double longitude,
						  @Field("map_id") int mapId);

	@NotNull
	@DELETE("/api/v1/user/notes/{id}")
	Completable deleteNote(@Path("id") @NotNull String id);

	/**
	 * The body object is serialized by whatever converter the Retrofit instance was built with.
	 */
	@NotNull
	@POST("/api/v1/verify-purchase/google-play")
	Completable verifyGooglePlayPurchase(@Body @NotNull VerifyPurchaseRequestBody request);

	@NotNull
	@POST("/api/v1/user/presets")
	Single<Preset> savePreset(@Body @NotNull SavePresetRequestBody request);

	@NotNull
	@DELETE("/api/v1/user/presets/{id}")
	Completable deletePreset(@Path("id") int id);

	@NotNull
	@PUT("/api/v1/user/locations/{id}")
	Completable updateLocation(@Path("id") int id);

	@NotNull
	@DELETE("/api/v1/user/locations/{id}")
	Completable deleteLocation(@Path("id") int id);

	final class Companion
	{
		/**
		 * This is read once at class initialization, so later changes to the value in FeatureFlags
		 * do not alter this field.
		 */
		@NotNull
		@SuppressWarnings("all")
		public static final String baseUrl = FeatureFlags.Companion.getInstance().getBaseUrl();

		public static final ApiService.Companion INSTANCE = new ApiService.Companion();

		private Companion()
		{
		}

		@NotNull
		public final String getBaseUrl()
		{
			return baseUrl;
		}
	}

	/**
	 * Helpers that fill in default argument values for the bits set in the mask.
	 */
	final class DefaultImpls
	{
		/**
		 * Each bit in mask marks an omitted argument, and bit 4 selects the token. For example,
		 * mask 4 calls getGameData(gameId, isMapbox, null) whatever token was passed.
		 */
		public static Single getGameData$default(ApiService service, int gameId, boolean isMapbox, String recaptchaToken,
											  int mask, Object marker)
		{
			// A non-null marker signals a super call, which these helpers reject.
			if (marker != null)
			{
				throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getGameData");
			}
			return service.getGameData(gameId, isMapbox, (mask & 4) != 0 ? null : recaptchaToken);
		}

		public static Single register$default(ApiService service, String username, String email, String password,
										   String passwordConfirmation, String recaptchaToken, int gameId,
										   String platform, int mask, Object marker)
		{
			if (marker != null)
			{
				throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: register");
			}
			// When bit 0x40 is set, android_app replaces the passed platform. For example, mask
			// 0x40 sends platform=android_app even if "ios" was given.
			return service.register(username, email, password, passwordConfirmation, recaptchaToken, gameId,
									(mask & 0x40) != 0 ? "android_app" : platform);
		}
	}
}
