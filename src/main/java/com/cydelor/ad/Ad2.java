/*
 * Empty marker type that AdListener2 callbacks receive to identify an ad.
 */
package com.cydelor.ad;

public interface Ad2 {
}
