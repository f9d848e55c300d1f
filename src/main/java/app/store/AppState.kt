/*
 * Root state, with one slice each for user, map and config.
 */
package app.store

data class AppState(val userState: UserState, val mapState: MapState, val configState: ConfigState)
