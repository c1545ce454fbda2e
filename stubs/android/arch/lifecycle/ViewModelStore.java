// Stand-in for android.arch.lifecycle:viewmodel, which the Maven registry does not serve; only what
// the support library 28.0.0 calls. See README.md.
package android.arch.lifecycle;

import java.util.HashMap;
import java.util.Map;

/**
 * The ViewModels of one owner by key. clear() tells each of them and forgets them.
 */
public class ViewModelStore {

    private final Map<String, ViewModel> viewModels = new HashMap<>();

    ViewModel get(String key) {
        return viewModels.get(key);
    }

    void put(String key, ViewModel viewModel) {
        ViewModel old = viewModels.put(key, viewModel);
        if (old != null) {
            old.onCleared();
        }
    }

    public final void clear() {
        for (ViewModel viewModel : viewModels.values()) {
            viewModel.onCleared();
        }
        viewModels.clear();
    }
}
