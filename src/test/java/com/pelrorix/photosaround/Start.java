/*
 * Runs the app once under Robolectric through Host and prints what it shows at each step: the
 * splash before and after a position fix, the photos once they appear with their distance and
 * thumbnail state, the radar dot count and draw counts, a tap on the nearest photo in view and
 * then on its image, and finally Menu and two Backs. Private state is read by reflection through
 * Host.field. The service Host runs is stopped at the end.
 */
package com.pelrorix.photosaround;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.pelrorix.ar.ArDetailView;
import com.pelrorix.ar.ArLob;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app on the stand-ins and prints what it shows. Settings: -Dlatitude, -Dlongitude,
 * -Dheading (degrees from north) and -Dpanoramio.data.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws Exception {
        // System properties override Host's defaults; a value that is not a number makes
        // parseDouble throw, so the run fails before the app starts.
        double latitude = Double.parseDouble(System.getProperty("latitude", String.valueOf(Host.LATITUDE)));
        double longitude = Double.parseDouble(System.getProperty("longitude", String.valueOf(Host.LONGITUDE)));
        double heading = Double.parseDouble(System.getProperty("heading", "0"));
        Host host = new Host();
        host.start();
        host.heading(heading);
        host.frame();
        // Printed before any fix, so this line shows the splash with a heading but no position.
        System.out.println("Splash: " + splashText(host) + "; drew " + host.gl.draws);

        host.fix(latitude, longitude);
        System.out.println("At " + latitude + ", " + longitude + ", facing " + heading + ": " + splashText(host));
        // Waits in Host's idle loop until photosShown holds, so the list printed below is the one
        // the app settled on after the fix.
        host.idleUntil(host::photosShown);
        ArLob[] lobs = host.lobs();
        System.out.println(lobs.length + " photos, farthest first:");
        for (ArLob lob : lobs) {
            System.out.println("  " + lob.getTitle() + ", " + Host.field(lob, "mDistanceText")
                    + (Host.hasThumbnail(lob) ? ", thumbnail in" : ", no thumbnail yet"));
        }
        // Three reflective hops reach the radar's private dot array; a null array prints 0 dots
        // rather than failing.
        Object dots = Host.field(Host.field(Host.field(host.context(), "mRadar"), "mDotsView"), "mDots");
        System.out.println("Radar: " + (dots == null ? 0 : ((Object[]) dots).length) + " dots");
        host.frame();
        System.out.println("Last frame drew: " + host.gl.draws);

        // With no photo in view the tap steps are skipped and only the key presses run.
        ArLob nearest = host.nearestInView();
        if (nearest != null) {
            int[] point = host.pointOf(nearest);
            host.tap(point);
            // The frame runs before the detail view's fields are read below.
            host.frame();
            ArDetailView detail = Host.field(host.context(), "mDetailView");
            Object view = Host.field(detail, "mView");
            System.out.println("Tapped " + point[0] + "," + point[1] + ": " + text(view, R.id.panoramio_title)
                    + ", " + text(view, R.id.panoramio_owner) + ", " + Host.field(nearest, "mDistanceText"));
            host.tap(Host.pointOf(detail, ((com.pelrorix.opengl.texture.GLTexturableView) view).findViewById(R.id.panoramio_image)));
            // Robolectric's shadow application gives the next activity the app started, or null if
            // it started none.
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            System.out.println("Tapped the photo: " + (intent == null ? "nothing started" : intent.getAction() + " " + intent.getData()));
        }
        host.key(KeyEvent.KEYCODE_MENU);
        System.out.println("Menu: help " + (Host.field(host.context(), "mHelpView") != null ? "shown" : "not shown"));
        // The first Back is expected to close the help view and the second the detail, so the
        // order of these presses decides what each line reports.
        host.key(KeyEvent.KEYCODE_BACK);
        System.out.println("Back: help " + (Host.field(host.context(), "mHelpView") != null ? "shown" : "closed"));
        host.key(KeyEvent.KEYCODE_BACK);
        System.out.println("Back: detail " + (Host.field(host.context(), "mSelectedLob") != null ? "open" : "closed"));
        host.service.stop();
    }

    private static String splashText(Host host) {
        // A null mSplash is reported as gone; otherwise its progress text view is read.
        Object splash = Host.field(host.context(), "mSplash");
        return splash == null ? "splash gone" : "splash says \"" + ((TextView) Host.field(splash, "mProgressTextView")).getText() + "\"";
    }

    private static CharSequence text(Object view, int id) {
        // The view must be a GLTexturableView, or the cast throws.
        View v = ((com.pelrorix.opengl.texture.GLTexturableView) view).findViewById(id);
        return ((TextView) v).getText();
    }
}
