// Stand-in for android.arch.lifecycle:viewmodel, which the Maven registry does not serve; only what
// the support library 28.0.0 calls. See README.md.
package android.arch.lifecycle;

/**
 * Holds state for a ViewModelStoreOwner; onCleared runs when its store is cleared.
 */
public abstract class ViewModel {

    protected void onCleared() {
    }
}
