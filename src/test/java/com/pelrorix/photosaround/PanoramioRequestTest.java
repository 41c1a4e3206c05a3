/*
 * Checks that PanoramioRequest keeps from an answer only the photos that are complete and within
 * coordinate range, and yields none for answers that lack a photo list or fail to parse. answer
 * writes the body to a temp file and passes its file URI as the request URL, gathering what the
 * observer receives. photo builds one photo's JSON without the field whose name starts with skip.
 */
package com.pelrorix.photosaround;

import static org.junit.Assert.*;

import com.pelrorix.layer.lob.Lob;
import com.pelrorix.layer.lob.LobObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PanoramioRequestTest {

    private static ArrayList<Lob> answer(String body) throws Exception {
        File file = File.createTempFile("panoramas", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), body.getBytes(StandardCharsets.UTF_8));
        ArrayList<Lob> lobs = new ArrayList<Lob>();
        // Each batch handed to the observer is appended.
        new PanoramioRequest(null).request(new LobObserver() {
            @Override
            public void onLobs(ArrayList<Lob> received) {
                lobs.addAll(received);
            }
        }, file.toURI().toString(), null);
        return lobs;
    }

    private static String photo(int id, String skip, String latitude, String longitude) {
        String[] fields = { "\"photo_id\": " + id, "\"photo_title\": \"T" + id + "\"", "\"photo_url\": \"http://p/" + id + "\"",
                "\"photo_file_url\": \"http://f/photos/thumbnail/" + id + ".jpg\"", "\"owner_name\": \"O\"",
                "\"latitude\": " + latitude, "\"longitude\": " + longitude };
        StringBuilder json = new StringBuilder();
        for (String field : fields) {
            // A skip of "-" matches no field, and "photo_url" drops only photo_url because
            // photo_file_url starts differently.
            if (!field.startsWith("\"" + skip)) {
                json.append(json.length() == 0 ? "{" : ", ").append(field);
            }
        }
        return json.append('}').toString();
    }

    @Test
    public void onlyCompletePhotosAreKept() throws Exception {
        // Photos 2 to 5 each lack one field, and 6 and 7 lie past 90° latitude or -180° longitude,
        // which leaves photo 1.
        ArrayList<Lob> lobs = answer("{\"count\": 7, \"photos\": [" + photo(1, "-", "55.6", "13.0") + ", "
                + photo(2, "owner", "55.6", "13.0") + ", " + photo(3, "photo_file", "55.6", "13.0") + ", "
                + photo(4, "photo_title", "55.6", "13.0") + ", " + photo(5, "photo_url", "55.6", "13.0") + ", "
                + photo(6, "-", "90.5", "13.0") + ", " + photo(7, "-", "55.6", "-180.5") + "]}");
        assertEquals(1, lobs.size());
        PanoramioPhoto photo = (PanoramioPhoto) lobs.get(0);
        assertEquals("the number's text", "1", photo.getId());
        assertEquals(55.6f, photo.getLatitude(), 1e-5f);
        // The detail path is the thumbnail's path with thumbnail turned into medium.
        assertEquals("http://f/photos/medium/1.jpg", Host.field(photo, "mDetail").toString());
    }

    @Test
    public void anAnswerWithoutPhotosGivesNone() throws Exception {
        assertTrue(answer("<html>gone</html>").isEmpty());
        assertTrue(answer("{}").isEmpty());
        assertTrue(answer("{\"count\": 0, \"photos\": []}").isEmpty());
        // Cut off before its closing brackets.
        assertTrue(answer("{\"count\": 1, \"photos\": [" + photo(1, "-", "55.6", "13.0")).isEmpty());
    }
}
