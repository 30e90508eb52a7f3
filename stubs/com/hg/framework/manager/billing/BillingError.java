/*
 * Stand-in for the maker's billing error type, as the stand-in billing module reports it.
 */
package com.hg.framework.manager.billing;

public enum BillingError {
    NOT_PURCHASED
}
