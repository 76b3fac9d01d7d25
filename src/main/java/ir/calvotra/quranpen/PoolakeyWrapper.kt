/*
 * Adapts a payment library's lambda-block callbacks to plain callback interfaces, so callers pass
 * interface objects instead of builder blocks. One Payment instance, built once from the public
 * key and application context, serves every operation. Each method forwards each library event to
 * the same-named interface method, passing any argument through unchanged. connect stores the
 * returned Connection, which disconnect later closes.
 */
package ir.calvotra.quranpen

import android.content.Context
import androidx.activity.result.ActivityResultRegistry
import ir.cafebazaar.poolakey.Connection
import ir.cafebazaar.poolakey.Payment
import ir.cafebazaar.poolakey.config.PaymentConfiguration
import ir.cafebazaar.poolakey.config.SecurityCheck
import ir.cafebazaar.poolakey.entity.PurchaseInfo
import ir.cafebazaar.poolakey.request.PurchaseRequest

class PoolakeyWrapper(
    publicKey: String,
    context: Context,
) {

    /**
     * The caller's public key becomes the local security check, which reaches Payment through
     * paymentConfig.
     */
    private val securityCheck = SecurityCheck.Enable(rsaPublicKey = publicKey)

    private val paymentConfig = PaymentConfiguration(
        localSecurityCheck = securityCheck
    )

    /**
     * Holding the application context rather than the given one keeps this long-lived Payment from
     * retaining an Activity.
     */
    private val payment: Payment = Payment(
        context = context.applicationContext,
        config = paymentConfig
    )

    /**
     * Stays null until connect runs. Each later connect call replaces it, so disconnect closes
     * only the most recent connection.
     */
    private var connection: Connection? = null

    fun connect(connectionCallback: ConnectionCallback) {
        connection = payment.connect {
            connectionSucceed {
                connectionCallback.connectionSucceed()
            }
            connectionFailed {
                connectionCallback.connectionFailed(it)
            }
            disconnected {
                connectionCallback.disconnected()
            }
        }
    }

    /**
     * The registry gives the library a place to register for the purchase screen's result. Every
     * purchase outcome, including a failure to start the flow, arrives through purchaseCallback
     * rather than being returned.
     */
    fun purchaseProduct(
        registry: ActivityResultRegistry,
        request: PurchaseRequest,
        purchaseCallback: PurchaseCallback,
    ) {
        payment.purchaseProduct(registry, request) {
            purchaseFlowBegan {
                purchaseCallback.purchaseFlowBegan()
            }
            failedToBeginFlow {
                purchaseCallback.failedToBeginFlow(it)
            }
            purchaseSucceed {
                purchaseCallback.purchaseSucceed(it)
            }
            purchaseCanceled {
                purchaseCallback.purchaseCanceled()
            }
            purchaseFailed {
                purchaseCallback.purchaseFailed(it)
            }
        }
    }

    /**
     * Emits the same events as purchaseProduct through the subscription flow, so one
     * PurchaseCallback implementation can serve both.
     */
    fun subscribeProduct(
        registry: ActivityResultRegistry,
        request: PurchaseRequest,
        purchaseCallback: PurchaseCallback
    ) {
        payment.subscribeProduct(registry, request) {
            purchaseFlowBegan {
                purchaseCallback.purchaseFlowBegan()
            }
            failedToBeginFlow {
                purchaseCallback.failedToBeginFlow(it)
            }
            purchaseSucceed {
                purchaseCallback.purchaseSucceed(it)
            }
            purchaseCanceled {
                purchaseCallback.purchaseCanceled()
            }
            purchaseFailed {
                purchaseCallback.purchaseFailed(it)
            }
        }
    }

    /**
     * Success carries no data. Any failure reaches consumeFailed as a Throwable.
     */
    fun consumeProduct(purchaseToken: String, consumeCallback: ConsumeCallback) {
        payment.consumeProduct(purchaseToken = purchaseToken) {
            consumeSucceed {
                consumeCallback.consumeSucceed()
            }
            consumeFailed {
                consumeCallback.consumeFailed(it)
            }
        }
    }

    /**
     * Reports one-time purchases through the same QueryCallback type that getSubscribedProducts
     * uses, so one handler can process both lists.
     */
    fun getPurchasedProducts(queryCallback: QueryCallback) {
        payment.getPurchasedProducts {
            querySucceed {
                queryCallback.querySucceed(it)
            }
            queryFailed {
                queryCallback.queryFailed(it)
            }
        }
    }

    fun getSubscribedProducts(queryCallback: QueryCallback) {
        payment.getSubscribedProducts {
            querySucceed {
                queryCallback.querySucceed(it)
            }
            queryFailed {
                queryCallback.queryFailed(it)
            }
        }
    }

    /**
     * If connect was never called, connection is null and this call does nothing.
     */
    fun disconnect() {
        connection?.disconnect()
    }

    interface ConnectionCallback {
        fun connectionSucceed()
        fun connectionFailed(throwable: Throwable)
        fun disconnected()
    }

    /**
     * Shared by purchaseProduct and subscribeProduct. Only purchaseSucceed delivers PurchaseInfo.
     */
    interface PurchaseCallback {
        fun purchaseFlowBegan()
        fun failedToBeginFlow(throwable: Throwable)
        fun purchaseSucceed(info: PurchaseInfo)
        fun purchaseCanceled()
        fun purchaseFailed(throwable: Throwable)
    }

    interface ConsumeCallback {
        fun consumeSucceed()
        fun consumeFailed(throwable: Throwable)
    }

    interface QueryCallback {
        fun querySucceed(items: List<PurchaseInfo>)
        fun queryFailed(throwable: Throwable)
    }
}
