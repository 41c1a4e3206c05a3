/*
 * Checks Geo's bounding box, its distances in metres and its map tile numbering against values
 * computed by hand.
 */
package com.pelrorix.geo;

import static org.junit.Assert.*;

import org.junit.Test;

public class GeoTest {

    @Test
    public void theBoundingBoxSpansTheGivenMetres() {
        float[] box = new float[4];
        Geo.calculateBoundingBox(55.6f, 13f, 1000f, box);
        // 0.0044916 degrees of latitude is half of 1000 m (1000 / 111319.49 / 2), so the box is
        // 1000 m across. Longitude degrees shrink with cos(latitude), which gives about 0.00795
        // degrees at 55.6.
        double lon = 0.0044916 / Math.cos(Math.toRadians(55.6));
        assertArrayEquals(new float[] { 55.6f - 0.0044916f, (float) (13 - lon), 55.6f + 0.0044916f, (float) (13 + lon) }, box, 1e-5f);
    }

    @Test
    public void distancesAreInMetres() {
        assertEquals(111.3, Geo.getDistance(55.6f, 13f, 55.601f, 13f), 0.5);
        // At 60 degrees a degree of longitude is half as long as at the equator, so 0.001 degrees
        // is about 55.7 m.
        assertEquals(55.7, Geo.getDistance(60f, 10f, 60f, 10.001f), 0.5);
        assertEquals(Math.hypot(111.3, 55.7), Geo.getDistance(60f, 10f, 60.001f, 10.001f), 0.5);
    }

    @Test
    public void tileNumbersAndTheirEdges() {
        // Zoom 1 has two tiles on each side, so longitude 0 and latitude 0 lie on the middle edge
        // and fall into tile 1.
        assertEquals(1, Geo.getXTileNumber(0f, 1));
        assertEquals(1, Geo.getYTileNumber(0f, 1));
        assertEquals(0, Geo.getLongitudeForTile(1, 1), 1e-6);
        // The top edge of row 0 is the Web Mercator latitude limit.
        assertEquals(85.0511, Geo.getLatitudeForTile(0, 1), 1e-4);
        int x = Geo.getXTileNumber(13.0038f, 15);
        int y = Geo.getYTileNumber(55.605f, 15);
        assertTrue(Geo.getLongitudeForTile(x, 15) <= 13.0038f && 13.0038f < Geo.getLongitudeForTile(x + 1, 15));
        assertTrue(Geo.getLatitudeForTile(y, 15) >= 55.605f && 55.605f > Geo.getLatitudeForTile(y + 1, 15));
    }
}
