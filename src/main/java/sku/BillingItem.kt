package sku

/**
 * A row of the in-app purchase list: a product to buy (ProductItem) or a bought service waiting to
 * start (QueueItem).
 */
open class BillingItem
