/*
 * Tells the base JSON request to read the photos array and to build a PanoramioPhoto from each
 * JSON object it hands to createLob.
 */
package com.pelrorix.photosaround;

import android.content.Context;

import com.pelrorix.layer.lob.Lob;
import com.pelrorix.layer.lob.LobJsonRequest;
import com.pelrorix.utils.JSONObject;

/**
 * A {@link LobJsonRequest} to parse Panoramio specific entities.
 */
public class PanoramioRequest extends LobJsonRequest {
    protected PanoramioRequest(Context context) {
        super(context);
    }

    @Override
    protected Lob createLob(JSONObject json) {
        return new PanoramioPhoto(json);
    }

    @Override
    protected String getLobArrayField() {
        return PanoramioPhoto.LOB_ARRAY_FIELD;
    }
}
