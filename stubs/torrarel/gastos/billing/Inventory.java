// Stand-in for the store's billing service (the user's inventory); the real service is not part of this build.
package torrarel.gastos.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchases the user owns, by sku. The stand-in's inventory holds none.
 */
public class Inventory {
    Map<String, Purchase> purchases = new HashMap<>();

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
