/*
 * Wraps another SupportSQLiteOpenHelper.Factory so that each helper it creates is an OpenHelper
 * holding the delegate's helper together with the stored database name, file and callable.
 */
package LR

import androidx.sqlite.db.SupportSQLiteOpenHelper
import java.io.File
import java.util.concurrent.Callable

/** Open helper factory that wraps the helper created by the delegate factory  */
class OpenHelperFactory(
    private val databaseName: String?,
    private val file: File?,
    private val callable: Callable<*>?,
    private val mDelegate: SupportSQLiteOpenHelper.Factory
) : SupportSQLiteOpenHelper.Factory {
    override fun create(configuration: SupportSQLiteOpenHelper.Configuration): SupportSQLiteOpenHelper {
        // The schema version comes from the configuration's callback, and the delegate receives
        // that same configuration.
        return OpenHelper(
            configuration.context,
            databaseName,
            file,
            callable,
            configuration.callback.version,
            mDelegate.create(configuration)
        )
    }
}
