/*
 * Mutable latitude and longitude pair in degrees.
 */
package com.cyvalor.climbing;

public final class Coordinate {
  public double latitude;
  public double longitude;

  public Coordinate(double latitude, double longitude) {
    this.latitude = latitude;
    this.longitude = longitude;
  }

  /**
   * Takes millionths of a degree: 52123456 becomes 52.123456.
   */
  public Coordinate(int latitudeE6, int longitudeE6) {
    this.latitude = (latitudeE6 / 1000000.0);
    this.longitude = (longitudeE6 / 1000000.0);
  }
}
