package LR

/** The repeat periods; type is the rule type WeekDayFinder steps by. */
enum class Period(val type: Int) {
    /**
     * ruleType returns these numbers, not the ordinal, so reordering the entries does not change
     * them.
     */
    NEVER(0), HOURE(1), MONTH(2), WEEK(3), YEAR(4), DAY(5)
}

/**
 * A repeat unit: id as stored in a reminder's repeatUnitId, its label, its length, its period and
 * the java.util.Calendar field that one step adds to (-1: none).
 */
class RecurrenceRule(val id: Int, val label: String, val millis: Long, val period: Period, private val field: Int) {
    /** For the nth-weekday rule: the weekday and its position in the month. */
    var daySetter = 0
    var monthSetter = 0

    /** Id 11, the nth weekday of the month, steps by its own rule. */
    fun ruleType(): Int = if (id == 11) 11 else period.type

    /**
     * Any negative field, including the -1 used for never, maps to null.
     */
    fun fieldValue(): Int? = if (field < 0) null else field

    override fun toString(): String = label
}
