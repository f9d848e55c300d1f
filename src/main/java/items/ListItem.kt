package items

import io.zaltalia.rdr2map.model.Category

/**
 * Rows of the tracked-category progress list: one per tracked category, then the info row that
 * opens the track-category picker.
 */
sealed class ListItem

class CategoryItem(val index: Int, val category: Category, val foundCount: Int) : ListItem()

/**
 * A single object, so the same info row is shared by every list.
 */
object InfoItem : ListItem()
