// Stand-in for android.arch.lifecycle:livedata, which the Maven registry does not serve; only what
// the support library 28.0.0 calls. See README.md.
package android.arch.lifecycle;

public interface Observer<T> {

    void onChanged(T t);
}
