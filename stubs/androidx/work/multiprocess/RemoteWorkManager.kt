// Stands in for androidx.work.multiprocess.RemoteWorkManager (work-multiprocess is not served). `a` is the
// shortened name the library calls (cancelUniqueWork or cancelAllWorkByTag); no work runs here to cancel.
package androidx.work.multiprocess

class RemoteWorkManager {
    fun a(name: String) {}
}
