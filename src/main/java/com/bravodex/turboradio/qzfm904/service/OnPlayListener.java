/*
 * An interface with no methods; implementing it adds no behaviour.
 */
package com.bravodex.turboradio.qzfm904.service;

public interface OnPlayListener {
}
