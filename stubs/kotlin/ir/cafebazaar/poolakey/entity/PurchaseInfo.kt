// Stand-in for Poolakey's ir.cafebazaar.poolakey.entity.PurchaseInfo: an owned product and its token.
package ir.cafebazaar.poolakey.entity

class PurchaseInfo(val productId: String, val purchaseToken: String)
