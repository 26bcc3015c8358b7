// Stands in for the premium helper's billing types BillingEvent and PurchaseInfo (types only).
package com.telriro.premiumhelper.billing

class BillingEvent
class PurchaseInfo
