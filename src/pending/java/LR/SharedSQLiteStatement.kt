package LR

import java.util.concurrent.atomic.AtomicBoolean

abstract class SharedSQLiteStatement(/** The database which this statement will be executed on. */
    private val database: SupportDatabase
) {

    /**
     * True while the cached statement is handed out, so only one holder has it at a time.
     */
    private val mLock = AtomicBoolean(false)

    /**
     * Compiled on the first read of cachedStatement, then reused.
     */
    private val mStmt: Lazy<SupportSQLiteStatement>

    init {
        mStmt = lazy { createNewStatement() }
    }

    /**
     * @return The SQL query to prepare.
     */
    abstract fun createQuery(): String

    /**
     * Called each time before a statement is acquired.
     *
     */
    open fun assertNotMainThread() {
        // Runs on every acquire, before any statement is compiled.
        database.assertNotMainThread()
    }

    fun createNewStatement(): SupportSQLiteStatement {
        val query = createQuery()
        return database.compileStatement(query)
    }

    val cachedStatement: SupportSQLiteStatement
        get() = mStmt.value

    fun getStatement(canUseCached: Boolean): SupportSQLiteStatement {
        return if (canUseCached) {
            cachedStatement
        } else createNewStatement()
    }

    /**
     * Returns a [SupportSQLiteStatement] that you can bind arguments to and execute.
     * Don't forget to release this statement by calling [.release].
     *
     * @return the locked [SupportSQLiteStatement].
     * @see .release
     */
    open fun acquire(): SupportSQLiteStatement {
        assertNotMainThread()
        // The caller that flips the lock from false to true gets the cached statement. Others,
        // while it is held, get a freshly compiled one on each call.
        return getStatement(mLock.compareAndSet(false, true))
    }

    /**
     * Release a statement that was retrieved by calling [.acquire].
     * For more details, please check the documentation on [.acquire].
     *
     * @param statement The statement to release.
     * @see .acquire
     */
    open fun release(statement: SupportSQLiteStatement) {
        // Identity check, so releasing a fresh statement leaves the lock set. Reading
        // cachedStatement here compiles it if it was never built.
        if (statement === cachedStatement) {
            mLock.set(false)
        }
    }
}
