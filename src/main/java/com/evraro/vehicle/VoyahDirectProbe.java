/*
 * Builds one JSON diagnostic object with an identity section and the raw direct readings; if a
 * step throws, its message goes under "error" and anything already added is kept.
 */
package com.evraro.vehicle;

import android.content.Context;

import org.json.JSONObject;

public final class VoyahDirectProbe {
    private VoyahDirectProbe() { }

    /** Full diagnostic snapshot for the probe report. */
    public static JSONObject probe(Context context) {
        JSONObject out = new JSONObject();
        try {
            out.put("identity", VoyahIdentityProbe.probe(context));
            out.put("direct", VoyahDirectReader.probe());
        } catch (Exception e) {
            try { out.put("error", e.getMessage()); } catch (Exception ignored) { }
        }
        return out;
    }
}
