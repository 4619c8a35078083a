/*
 * Wraps another DataSource and forwards getData unchanged. In collect, it casts each item the
 * block returns to MutableDataItem and releases it before passing it on.
 */
package LR

internal class DelegatingDataSource(private val delegate: DataSource): DataSource {
    override fun getData(): DataFlow {
        return delegate.getData()
    }

    override suspend fun collect(block: suspend (DataItem) -> DataItem): DataItem {
        return delegate.collect { itr: DataItem ->
            val result = block(itr)
            (result as MutableDataItem).release()
            result
        }
    }
}
