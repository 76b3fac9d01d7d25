// Stand-in for the in-app billing helper's util.Purchase (Myket IAB): an owned product and its token.
// The stand-in store sells nothing, so none is ever made.
package util;

public class Purchase {
    private String sku;
    private String token;

    public String getSku() {
        return sku;
    }

    public String getToken() {
        return token;
    }
}
