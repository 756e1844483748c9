/*
 * Supplies the subscriber's msisdn through one read-only string property.
 */
package com.gallavio.domain.tvpanel

interface IMsisdnProvider {
    val msisdn: String
}
