package com.lanretro.licensemanager.aminappbilling;

/**
 * Static catalogue of purchasable products, filled from resources by the license checker.
 */
public class AMProducts {
    /**
     * We use ProductItem as a lightweight proxy that only holds basic information that's necessary at runtime time.
     */
    public static class ProductItem {
        /**
         * Price starts at 0 when built from resources. The description may be null.
         */
        public String productId;
        public float price;
        public String title;
        public String description;
        public int subScriptionDays;

        public ProductItem(String _productId, float _price, String _title, String _description, int scriptionDays) {
            productId = _productId;
            price = _price;
            title = _title;
            description = _description;
            subScriptionDays = scriptionDays;
        }
    }

    /**
     * Null until the checker builds it, and shared by every user of this class.
     */
    public static ProductItem mProducts[] = null;
    
    /**
     * Return the Product having a particular product id.
     * @param productId the product id being searched.
     * @return the product having the product id, or null if no such Product available.
     */
    public static ProductItem getItemByProductId(String productId)
    {
        if (mProducts == null || productId == null) {
            return null;
        }
        // Linear scan where the first matching id wins. Entries and their ids are assumed
        // non-null.
        for (ProductItem item: mProducts) {
            if (item.productId.equals(productId)) {
                return item;
            }
        }
        return null;
    }

}
