package LR

/**
 * Remote-config flags. There is no remote config service here, so each flag has the default
 * that its caller passes.
 */
object ExperimentFlags {
    /**
     * The key is ignored; each call returns its caller's default, so one flag can differ between
     * callers.
     */
    @JvmStatic
    fun isEnabled(key: String, defaultValue: Boolean): Boolean = defaultValue

    @JvmStatic
    fun getString(key: String, defaultValue: String): String = defaultValue

    @JvmStatic
    fun getLong(key: String, defaultValue: Long): Long = defaultValue
}
