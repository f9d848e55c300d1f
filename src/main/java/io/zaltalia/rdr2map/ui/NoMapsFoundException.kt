package io.zaltalia.rdr2map.ui

/** The game data lists no map to show. */
object NoMapsFoundException : Exception("No maps found")
