/*
 * Holds a function value that passes the name "InitWorker" to a given RemoteWorkManager.
 */
package com.telriro.premiumhelper

import androidx.work.multiprocess.RemoteWorkManager

internal val InitWorkerStarter: (RemoteWorkManager) -> Unit = { workManager: RemoteWorkManager ->
    workManager.a("InitWorker")
}
