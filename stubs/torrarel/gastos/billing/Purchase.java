// Stand-in for the store's billing service (a purchase); the real service is not part of this build.
package torrarel.gastos.billing;

/**
 * A product the user owns, named by its sku. The stand-in never completes one.
 */
public class Purchase {
    String sku;

    public String getSku() {
        return sku;
    }
}
