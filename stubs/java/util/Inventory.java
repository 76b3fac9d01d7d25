// Stand-in for the in-app billing helper's util.Inventory (Myket IAB): the products the user owns, here
// none (the stand-in store answers unpaid).
package util;

public class Inventory {
    public Purchase getPurchase(String sku) {
        return null;
    }
}
