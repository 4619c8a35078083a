/*
 * Holds an enabled flag fixed at construction and optionally a Configuration; only the flag can be
 * read back, through isEnabled.
 */
package LR

import android.content.res.Configuration

class ConfigChangeEvent {
    private val mEnabled: Boolean
    private var configuration: Configuration? = null

    constructor(enabled: Boolean) {
        mEnabled = enabled
    }

    constructor(enabled: Boolean, newConfig: Configuration) {
        mEnabled = enabled
        configuration = newConfig
    }

    fun isEnabled(): Boolean {
        return mEnabled
    }
}
