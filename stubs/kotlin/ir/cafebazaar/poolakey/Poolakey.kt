// Stand-in for the Poolakey billing library (ir.cafebazaar.poolakey, Cafe Bazaar in-app billing), which no
// registry here serves: the members PoolakeyWrapper.kt calls, with the library's callback DSL.
// It answers unpaid: the connection succeeds, no product is owned, a purchase flow begins and comes back
// cancelled, consuming fails. Only tests set Payment.ownedProductForTests, to make the store answer that
// this product is owned (listed by the queries; its purchase succeeds).
package ir.cafebazaar.poolakey

import android.content.Context
import androidx.activity.result.ActivityResultRegistry
import ir.cafebazaar.poolakey.callback.ConnectionCallback
import ir.cafebazaar.poolakey.callback.ConsumeCallback
import ir.cafebazaar.poolakey.callback.PurchaseCallback
import ir.cafebazaar.poolakey.callback.PurchaseQueryCallback
import ir.cafebazaar.poolakey.config.PaymentConfiguration
import ir.cafebazaar.poolakey.entity.PurchaseInfo
import ir.cafebazaar.poolakey.request.PurchaseRequest

interface Connection {
    fun disconnect()
}

class Payment(context: Context, config: PaymentConfiguration) {

    companion object {
        /** Set by tests only: the product the stand-in store reports as owned. */
        @JvmField
        var ownedProductForTests: String? = null
    }

    fun connect(callback: ConnectionCallback.() -> Unit): Connection {
        val cb = ConnectionCallback().apply(callback)
        cb.succeed()
        return object : Connection {
            override fun disconnect() = cb.disconnected()
        }
    }

    fun purchaseProduct(registry: ActivityResultRegistry, request: PurchaseRequest, callback: PurchaseCallback.() -> Unit) =
        purchase(request, callback)

    fun subscribeProduct(registry: ActivityResultRegistry, request: PurchaseRequest, callback: PurchaseCallback.() -> Unit) =
        purchase(request, callback)

    private fun purchase(request: PurchaseRequest, callback: PurchaseCallback.() -> Unit) {
        val cb = PurchaseCallback().apply(callback)
        cb.began()
        if (request.productId == ownedProductForTests) {
            cb.succeed(PurchaseInfo(request.productId, "token-" + request.productId))
        } else {
            cb.canceled()
        }
    }

    fun consumeProduct(purchaseToken: String, callback: ConsumeCallback.() -> Unit) {
        val cb = ConsumeCallback().apply(callback)
        if (ownedProductForTests != null && purchaseToken == "token-$ownedProductForTests") cb.succeed()
        else cb.failed(IllegalStateException("Product is not owned"))
    }

    fun getPurchasedProducts(callback: PurchaseQueryCallback.() -> Unit) = query(callback)

    fun getSubscribedProducts(callback: PurchaseQueryCallback.() -> Unit) = query(callback)

    private fun query(callback: PurchaseQueryCallback.() -> Unit) {
        val owned = ownedProductForTests
        PurchaseQueryCallback().apply(callback).succeed(
            if (owned == null) emptyList() else listOf(PurchaseInfo(owned, "token-$owned"))
        )
    }
}
