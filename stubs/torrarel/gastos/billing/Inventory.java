// Stand-in for the store's billing service (the user's inventory); the real service is not part of this build.
package torrarel.gastos.billing;

/**
 * The purchases the user owns, by sku. The stand-in's inventory holds none.
 */
public class Inventory {

    public boolean hasPurchase(String sku) {
        return false;
    }

    public Purchase getPurchase(String sku) {
        return null;
    }
}
