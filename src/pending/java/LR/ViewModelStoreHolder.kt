/*
 * Maps string keys to stored view models and clears each model as it leaves the map, either
 * through replacement or through clear.
 */
package LR

open class ViewModelStoreHolder
{
    private val viewModels: MutableMap<String, StoredViewModel> = mutableMapOf()

    fun clear() {
        for (vm in viewModels.values) {
            vm.clear()
        }
        // Every model is cleared before the map is emptied.
        viewModels.clear()
    }

    fun get(key: String): StoredViewModel? {
        return viewModels[key]
    }

    fun keys(): Set<String> {
        // Returns a copy, so later calls to put or clear leave the caller's set unchanged.
        return HashSet(viewModels.keys)
    }

    // A view model replaced under the same key is cleared.
    fun put(key: String, viewModel: StoredViewModel) {
       val oldViewModel = viewModels.put(key, viewModel)
       oldViewModel?.clear()
    }
}
