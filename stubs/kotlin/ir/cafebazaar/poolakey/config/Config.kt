// Stand-in for Poolakey's configuration types (ir.cafebazaar.poolakey.config).
package ir.cafebazaar.poolakey.config

sealed class SecurityCheck {
    class Enable(val rsaPublicKey: String) : SecurityCheck()
}

class PaymentConfiguration(val localSecurityCheck: SecurityCheck)
