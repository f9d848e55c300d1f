/*
 * Loads what the splash step needs: game data, a refreshed user and tag filters. The three sources
 * are zipped, so all of them start on subscription and any single failure fails the whole Single.
 * Game data is trimmed by filterGameData according to the user's pro status. The data-and-filters
 * pair is emitted only after asset loading and age verification both complete.
 */
package io.zaltalia.rdr2map.domain

import account.UserManager
import api.ApiClient
import config.FeatureFlags
import io.zaltalia.rdr2map.model.GameData
import io.zaltalia.rdr2map.model.TagFilters
import io.zaltalia.rdr2map.ui.NoMapsFoundException
import io.zaltalia.rdr2map.utils.EmptyFilters
import io.zaltalia.rdr2map.utils.Provider
import io.zaltalia.rdr2map.utils.TagFilterMapper
import io.reactivex.Single
import io.reactivex.rxkotlin.Singles
import io.zaltalia.rdr2map.repository.NazarRepository
import retrofit2.HttpException
import retrofit2.Response

class LoadSplashDataUseCase {
    companion object {

        // Keeps only enabled maps and, for non-pro users, clears the locations of premium categories
        fun filterGameData(data: GameData, isPro: Boolean): GameData {
            // Maps whose enabled is false or null are dropped. A premium category keeps its place
            // for non-pro users but loses its locations. For example, a category with 5 locations
            // has 0 when isPro is false and keeps all 5 when it is true.
            val maps = data.maps.filter { it.enabled == true }.map { map ->
                map.copy(groups = map.groups.map { group ->
                    group.copy(categories = group.categories.map { category ->
                        if (category.premium && !isPro) {
                            category.copy(locations = emptyList())
                        } else {
                            category
                        }
                    })
                })
            }
            return data.copy(maps = maps)
        }

        fun loadSplashData(recaptchaToken: String? = null): Single<Pair<GameData, Provider<TagFilters>>> {

            val userManager = UserManager.getInstance()
            val api = ApiClient.api()

            val fetchGameData =
                api.getGameData(FeatureFlags.instance.gameId, FeatureFlags.instance.isMapbox, recaptchaToken)
                    .onErrorResumeNext { throwable: Throwable ->
                        when {
                            // HTTP 418 becomes RecaptchaRequiredError carrying the response, so
                            // the call can be repeated with a recaptchaToken; any other error
                            // passes through unchanged.
                            throwable is HttpException && throwable.code() == 418 -> Single.error(
                                RecaptchaRequiredError(throwable.response()!!)
                            )
                            else -> Single.error(throwable)
                        }
                    }

            // The refresh yields no value, so it is mapped to Unit to take part in the zip. It
            // finishes before isPro is read below.
            val loadUser = userManager.refreshUser().toSingleDefault(Unit)
            // Only game id 1 loads filters from the Nazar cycles; every other game gets
            // EmptyFilters.
            val fetchFilters: Single<Provider<TagFilters>> = if (FeatureFlags.instance.gameId == 1) {
                NazarRepository.getSharedInstance().getNazarCycles()
                    .map {
                        TagFilterMapper.map(it)
                    }
            } else {
                Single.just(EmptyFilters)
            }

            val gameAndUser = Singles.zip(fetchGameData, loadUser)
            return Singles.zip(gameAndUser, fetchFilters)
                .map { (gameDataAndUser, filter) ->
                    val (gameData, _) = gameDataAndUser
                    val activePro = userManager.currentUser?.isPro == true
                    val data = filterGameData(gameData, activePro)
                    // The check runs on the filtered list, so a game whose maps are all disabled
                    // fails with NoMapsFoundException.
                    if (data.maps.isEmpty()) {
                        throw NoMapsFoundException
                    }
                    data to filter
                }
                .flatMap {
                    // Age verification runs after the icon step; the data is emitted once both complete
                    LoadGameAssetsUseCase().loadAssets(it.first)
                        .andThen(AgeVerificationUseCase.verificationObservable())
                        .andThen(Single.just(it))
                }
        }
    }

    /**
     * Extends HttpException, so handlers that catch HttpException still receive it.
     */
    class RecaptchaRequiredError(response: Response<*>) : HttpException(response)
}
