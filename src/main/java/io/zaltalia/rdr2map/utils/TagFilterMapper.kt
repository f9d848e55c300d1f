package io.zaltalia.rdr2map.utils

import io.zaltalia.rdr2map.model.TagFilters

/** No tag filters: the game has no cycles, so nothing is filtered. */
object EmptyFilters : Provider<TagFilters>() {
    override fun load(): TagFilters = TagFilters(emptyMap(), false)

    override fun getValue(): TagFilters? = null
}

object TagFilterMapper {
    /**
     * Always wraps in Some, even when the filters are empty.
     */
    fun map(tagFilters: TagFilters): Provider<TagFilters> = Some(tagFilters)
}
