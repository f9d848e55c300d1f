package io.zaltalia.rdr2map.domain

import api.ApiClient
import config.FeatureFlags
import filters.TagFilterRepository
import icons.CategoryIconPaths
import io.zaltalia.rdr2map.model.GameData
import io.zaltalia.rdr2map.model.TagFilters
import io.zaltalia.rdr2map.ui.NoMapsFoundException
import io.zaltalia.rdr2map.utils.EmptyFilters
import io.zaltalia.rdr2map.utils.Provider
import io.zaltalia.rdr2map.utils.TagFilterMapper
import io.reactivex.rxkotlin.p_2
import o6.I_2
import repository.UserRepository
import retrofit2.HttpException
import retrofit2.Response

class LoadSplashDataUseCase {
    companion object {

        // Keeps only enabled maps and, for non-pro users, clears the locations of premium categories
        fun filterGameData(data: GameData, isPro: Boolean): GameData {
            // Maps whose enabled value is false or null are dropped.
            val maps = data.mapList.filter { it.enabled == true }.map { map ->
                map.copy(categoryGroups = map.categoryGroups.map { group ->
                    group.copy(categories = group.categories.map { category ->
                        if (category.premium && !isPro) {
                            category.copy(locations = emptyList())
                        } else {
                            category
                        }
                    })
                })
            }
            return data.copy(mapList = maps)
        }

        fun loadSplashData(gameId: String? = null): I_2<Pair<GameData, Provider<TagFilters>>> {

            val userRepository = UserRepository.instance
            val api = ApiClient.api()

            val fetchGameData =
                api.getGameData(FeatureFlags.config.gameId, FeatureFlags.config.gameDataKey, gameId)
                    .D0 { throwable: Throwable ->
                        when {
                            // HTTP 418 becomes a RecaptchaRequiredError built from the response,
                            // so that callers can tell it apart from other HTTP failures.
                            throwable is HttpException && throwable.code() == 418 -> I_2.T(
                                RecaptchaRequiredError(throwable.response()!!)
                            )
                            else -> I_2.T(throwable)
                        }
                    }

            // Only completion matters here, so the refreshed user is swapped for Unit; any error
            // from the refresh still fails the zip.
            val loadFilters = userRepository.refreshUser().X0(Unit)
            // Tag filters are loaded only when the game id is 1, and every other game gets the
            // empty filters.
            val fetchFilters: I_2<Provider<TagFilters>> = if (FeatureFlags.config.gameId == 1) {
                TagFilterRepository.instance.loadTagFilters()
                    .n0 {
                        TagFilterMapper.map(it)
                    }
            } else {
                I_2.l0(EmptyFilters)
            }

            val gameAndUser = p_2.a(fetchGameData, loadFilters)
            return p_2.a(gameAndUser, fetchFilters)
                .n0 { (gameDataAndUser, filter) ->
                    val (gameData, _) = gameDataAndUser
                    // Pro status is read after the user refresh has finished, because the zip
                    // waits for it.
                    val activePro = userRepository.user?.isPro() == true
                    val data = filterGameData(gameData, activePro)
                    // The check runs on the unfiltered list, so a game whose maps are all disabled
                    // still passes it and goes on with an empty map list.
                    if (gameData.mapList.isEmpty()) {
                        throw NoMapsFoundException
                    }
                    data to filter
                }
                .W {
                    // Age verification runs after the icon step; the data is emitted once both complete
                    CategoryIconPaths().preload(it.first)
                        .i0(AgeVerificationUseCase.verificationObservable())
                        .m(I_2.l0(it))
                }
        }
    }

    class RecaptchaRequiredError(response: Response<*>) : HttpException(response)
}
