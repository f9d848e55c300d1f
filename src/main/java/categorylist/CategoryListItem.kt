package categorylist

/**
 * One row of the category list (a category, a header, a filter row ...); rows that are not
 * visible are left out of the list.
 */
interface CategoryListItem {
    fun isVisible(): Boolean
}
