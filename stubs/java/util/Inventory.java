// Stand-in for the in-app billing helper's util.Inventory (Myket IAB): the products the user owns.
package util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    final Map<String, Purchase> purchases = new HashMap<>();

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
