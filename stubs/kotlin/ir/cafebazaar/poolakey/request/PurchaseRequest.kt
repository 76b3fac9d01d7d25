// Stand-in for Poolakey's ir.cafebazaar.poolakey.request.PurchaseRequest.
package ir.cafebazaar.poolakey.request

class PurchaseRequest(val productId: String, val payload: String?, val dynamicPriceToken: String?)
