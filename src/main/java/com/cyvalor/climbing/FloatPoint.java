/*
 * Mutable pair of float coordinates with package-visible fields.
 */
package com.cyvalor.climbing;

public final class FloatPoint {
  float x;
  float y;
}
