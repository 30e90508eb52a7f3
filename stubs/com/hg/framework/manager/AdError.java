/*
 * Stand-in for the maker's ad error type; the stand-in ad module never fails a request, as it
 * makes none.
 */
package com.hg.framework.manager;

public enum AdError {
    NO_FILL
}
