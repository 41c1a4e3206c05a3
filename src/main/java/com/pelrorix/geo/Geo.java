package com.pelrorix.geo;

import android.location.Location;

public class Geo {

    /** Degrees to radians scale constant */
    public static final float DEGREES_TO_RADIANS = (float)(Math.PI / 180f);

    /** Meters per degree at the equator */
    public static final float DEGREES_TO_METERS = 111319.49f;

    /** Meters to degrees scale constant */
    public static final float METERS_TO_DEGREES = 8.983153e-06f;

    /**
     * Lies outside the valid ±90 / ±180 range, so it can mark an unset coordinate.
     */
    public static final float INVALID_COORDINATE = 1000f;

    /** Earth radius in meters */
    private static final float EARTH_RADIUS = 6378137;

    /** Earth circumference in meters */
    private static final float EARTH_CIRCUMFERENCE = 4.0075016E07f;

    public static void calculateBoundingBox(
            Location location, float meters, float[] boundingBox) {
        calculateBoundingBox(
                (float)location.getLatitude(), (float)location.getLongitude(), meters, boundingBox);
    }

    /**
     * Fills boundingBox[0..3] as {minLat, minLon, maxLat, maxLon}. meters is the full side, with
     * half on each side. Example: 1000 m gives ±0.0044916° latitude.
     */
    public static void calculateBoundingBox(
            float lat, float lon, float meters, float[] boundingBox) {
        float distance_lat = meters * METERS_TO_DEGREES / 2;

        // Latitude and longitude are defined as top and bottom
        boundingBox[0] = lat - distance_lat;
        boundingBox[2] = lat + distance_lat;

        // Keep latitude in mind when calculating longitude
        float distance_lon = (float)(distance_lat / Math.cos(DEGREES_TO_RADIANS * lat));

        // Longitude is defined as left and right
        boundingBox[1] = lon - distance_lon;
        boundingBox[3] = lon + distance_lon;
    }

    /**
     * Google tile number conversion.
     */

    public static int getXTileNumber(float longitude, int zoom) {
        // Web Mercator tile column. Example: longitude 0 at zoom 1 gives floor(0.5 * 2) = 1.
        return (int)Math.floor((longitude + 180) / 360 * (1 << zoom));
    }

    public static int getYTileNumber(float latitude, int zoom) {
        // Web Mercator tile row, with 0 at the north. Latitude 0 at zoom 1 gives row 1.
        return (int)Math.floor(
                (1 - Math.log(Math.tan(Math.toRadians(latitude)) + 1 / Math.cos(Math.toRadians(latitude))) / Math.PI) / 2 * (1 << zoom));
    }

    /**
     * Inverse of getXTileNumber. Returns the west edge of the tile.
     */
    public static float getLongitudeForTile(int xTile, int zoom) {
        return (float)(xTile / Math.pow(2.0, zoom) * 360.0 - 180);
    }

    /**
     * Inverse of getYTileNumber. Returns the north edge of the tile.
     */
    public static float getLatitudeForTile(int yTile, int zoom) {
        double n = Math.PI - ((2.0 * Math.PI * yTile) / Math.pow(2.0, zoom));

        return (float)Math.toDegrees(Math.atan(Math.sinh(n)));
    }

    /**
     * Calculate the distance between two GPS positions
     * 
     * @param firstLatitude Latitude of the first geo position
     * @param firstLongitude Longitude of the first geo position
     * @param secondLatitude Latitude of the second geo position
     * @param secondLongitude Longitude of the second geo position
     * @return Distance in meters
     */
    public static float getDistance(
            float firstLatitude,
            float firstLongitude,
            float secondLatitude,
            float secondLongitude) {
        float longitudeDistance =
            (float)((secondLongitude - firstLongitude) * Math.cos(firstLatitude * Geo.DEGREES_TO_RADIANS)
                * DEGREES_TO_METERS);
        float latitudeDistance =
            (secondLatitude - firstLatitude)
                * DEGREES_TO_METERS;

        return (float)Math.sqrt((longitudeDistance * longitudeDistance)
                + (latitudeDistance * latitudeDistance));
    }
}
