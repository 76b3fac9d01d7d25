// Stand-in for Poolakey's callback builders (ir.cafebazaar.poolakey.callback): each DSL call stores the
// block that the stand-in Payment runs for that event.
package ir.cafebazaar.poolakey.callback

import ir.cafebazaar.poolakey.entity.PurchaseInfo

class ConnectionCallback {
    internal var succeed: () -> Unit = {}
    internal var failed: (Throwable) -> Unit = {}
    internal var disconnected: () -> Unit = {}
    fun connectionSucceed(block: () -> Unit) { succeed = block }
    fun connectionFailed(block: (Throwable) -> Unit) { failed = block }
    fun disconnected(block: () -> Unit) { disconnected = block }
}

class PurchaseCallback {
    internal var began: () -> Unit = {}
    internal var failedToBegin: (Throwable) -> Unit = {}
    internal var succeed: (PurchaseInfo) -> Unit = {}
    internal var canceled: () -> Unit = {}
    internal var failed: (Throwable) -> Unit = {}
    fun purchaseFlowBegan(block: () -> Unit) { began = block }
    fun failedToBeginFlow(block: (Throwable) -> Unit) { failedToBegin = block }
    fun purchaseSucceed(block: (PurchaseInfo) -> Unit) { succeed = block }
    fun purchaseCanceled(block: () -> Unit) { canceled = block }
    fun purchaseFailed(block: (Throwable) -> Unit) { failed = block }
}

class ConsumeCallback {
    internal var succeed: () -> Unit = {}
    internal var failed: (Throwable) -> Unit = {}
    fun consumeSucceed(block: () -> Unit) { succeed = block }
    fun consumeFailed(block: (Throwable) -> Unit) { failed = block }
}

class PurchaseQueryCallback {
    internal var succeed: (List<PurchaseInfo>) -> Unit = {}
    internal var failed: (Throwable) -> Unit = {}
    fun querySucceed(block: (List<PurchaseInfo>) -> Unit) { succeed = block }
    fun queryFailed(block: (Throwable) -> Unit) { failed = block }
}
