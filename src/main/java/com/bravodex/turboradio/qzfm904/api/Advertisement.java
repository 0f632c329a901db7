/*
 * An empty class with no fields or methods, so instances carry no state.
 */
package com.bravodex.turboradio.qzfm904.api;

public class Advertisement {
}
