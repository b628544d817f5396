// Stand-in for the store's billing service (a purchase); the real service is not part of this build.
package torrarel.gastos.billing;

/**
 * A product the user owns, named by its sku.
 */
public class Purchase {
    String sku;

    public Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
