/*
 * Stand-in for the billing helper's inventory: the stand-in's store holds no purchase.
 */
package payment;

public class Inventory {
	public Purchase getPurchase(String sku) {
		return null;
	}
}
