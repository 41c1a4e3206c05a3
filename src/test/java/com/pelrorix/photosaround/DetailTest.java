/*
 * Checks the detail view of a selected billboard. Tapping the nearest visible billboard selects
 * it, the medium photo is fetched and shown with its title and owner, and the detail is drawn last
 * as an ortho textured draw. Tapping the photo starts a VIEW intent for the photo's page. A tap
 * near the bottom-left corner closes the detail, after which the detail refuses further touches.
 */
package com.pelrorix.photosaround;

import static com.pelrorix.photosaround.Host.field;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrorix.ar.ArDetailView;
import com.pelrorix.ar.ArLob;
import com.pelrorix.opengl.texture.GLTexturableView;
import com.pelrorix.stubs.GLStub.Draw;
import com.pelrorix.stubs.PanoramioService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DetailTest {

    @Test
    public void touchingABillboardShowsItsDetailAndThePhotoOpensItsPage() throws Exception {
        Host host = Host.photosAround();
        ArLob lob = host.nearestInView();
        host.tap(host.pointOf(lob));
        assertSame(lob, field(host.context(), "mSelectedLob"));
        ArDetailView detail = field(host.context(), "mDetailView");
        String id = lob.getId();
        // Both must hold in the same round, because the request alone does not mean the bitmap has
        // reached the image view.
        assertTrue("the medium photo", host.idleUntil(() -> host.service.requests.contains("/photos/medium/" + id + ".jpg")
                && ((BitmapDrawable) image(detail).getDrawable()).getBitmap().getWidth() == PanoramioService.MEDIUM_WIDTH));
        GLTexturableView view = field(detail, "mView");
        assertEquals(lob.getTitle(), ((TextView) view.findViewById(R.id.panoramio_title)).getText().toString());
        assertEquals("by " + field(field(lob, "mLob"), "mOwner"), ((TextView) view.findViewById(R.id.panoramio_owner)).getText().toString());
        Draw last = host.gl.draws.get(host.gl.draws.size() - 1);
        assertTrue("the detail view is drawn last", last.ortho && last.texture != 0);

        int[] photo = Host.pointOf(detail, image(detail));
        host.tap(photo);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://www.panoramio.com/photo/" + id, intent.getDataString());

        // Two pixels in from the left and bottom edges, a point the detail view does not cover.
        host.tap(new int[] { 2, Host.HEIGHT - 2 });
        assertNull("a touch outside closes it", field(host.context(), "mSelectedLob"));
        MotionEvent late = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, photo[0], photo[1], 0);
        // The event goes straight to the detail view rather than through the activity, so only the
        // closed view's own refusal is tested.
        assertFalse("the closed view takes no touch", detail.onTouchOrtho(late, field(host.context(), "mProjection")));
    }

    /**
     * Finds the photo's ImageView inside the detail's GL-backed view.
     */
    private static ImageView image(ArDetailView detail) {
        return (ImageView) ((GLTexturableView) field(detail, "mView")).findViewById(R.id.panoramio_image);
    }
}
