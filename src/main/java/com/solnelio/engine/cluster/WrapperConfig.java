/*
 * Declares an empty class with no fields or methods.
 */
package com.solnelio.engine.cluster;

public class WrapperConfig {
}
