package LR

/** One quick action of a search result: its type (1 view, 2 edit, 3 delete, 4 skip, 5 call, 7 call log) and label. */
class HiddenRowType(val type: Int, private val label: String) {
    /**
     * The label is what an ArrayAdapter of these rows shows.
     */
    override fun toString(): String = label
}
