package com.evraro.vehicle;

import android.content.Context;
import android.os.IBinder;

import org.json.JSONObject;

/**
 * Thin probe that gathers the identity inputs of the device so VoyahDevice can
 * decide whether it may engage.
 *
 * The classification lives in VoyahIdentity; this class only gathers the
 * inputs: whether the vehicle service binder is reachable, whether the odometer
 * can be read, the CAN-box firmware version, the car and vehicle type signals,
 * and whether the user manually confirmed the "voyah_generic" profile.
 *
 * isConfirmed caches the result of a probe for one minute.
 */
public final class VoyahIdentityProbe {
    private VoyahIdentityProbe() {}

    private static volatile boolean lastConfirmed = false;
    private static volatile long lastCheckMs = 0;

    /**
     * Builds the full identity report. Inputs that cannot be read (carType,
     * vehicleType) are passed to VoyahIdentity as null.
     */
    public static JSONObject probe(Context context) {
        boolean serviceAlive = VoyahChannel.findBinderPublic() != null;

        ProbeResult odometerProbe = VoyahChannel.readOdometerParam();
        boolean odometerOk = odometerProbe != null && odometerProbe.isOk();

        String canBoxVersion = VoyahDirectReader.canBoxVersion();

        // Raw values of the car and vehicle type signals; null when unreadable.
        String carType = raw(VoyahChannel.readSignalParam("getCarType"));
        Integer vehicleType = parseInt(raw(VoyahChannel.readSignalParam("getVehicleType")));

        boolean manual = userConfirmed(context);

        VoyahIdentity.State state = VoyahIdentity.evaluate(
                serviceAlive, odometerOk, canBoxVersion, carType, vehicleType, manual);

        JSONObject json = new JSONObject();
        try {
            json.put("state", state.name());
            json.put("service", serviceAlive);
            json.put("odometer", odometerOk);
            json.put("can_box_version", canBoxVersion);
            json.put("car_type", carType);
            // put() with a null value removes the key, so JSONObject.NULL keeps "vehicle_type" in
            // the report. A null carType leaves "car_type" out.
            json.put("vehicle_type", vehicleType == null ? JSONObject.NULL : vehicleType);
            json.put("user_confirmed", manual);
        } catch (Exception ignored) {}
        return json;
    }

    public static boolean isConfirmed(Context context) {
        long now = System.currentTimeMillis();
        // lastCheckMs starts at 0, so the first call always probes. After that, a result is reused
        // until 60,000 ms (one minute) have passed since the last probe.
        if (now - lastCheckMs < 60_000) return lastConfirmed;
        try {
            JSONObject p = probe(context);
            lastConfirmed = "CONFIRMED".equals(p.optString("state"));
        } catch (Exception e) {
            lastConfirmed = false;
        }
        // The timestamp is stored even after a failed probe, so a false result is also held for a
        // minute.
        lastCheckMs = now;
        return lastConfirmed;
    }

    /** Reflective read of AppConfig.
     * True only when an explicit manual override exists AND the manual choice is
     * the voyah_generic profile. */
    private static boolean userConfirmed(Context context) {
        try {
            Class<?> cls = Class.forName("com.evraro.AppConfig");
            Object isOverridden = cls.getMethod("isUserOverridden", Context.class).invoke(null, context);
            Object profile = cls.getMethod("getSelectedProfile", Context.class).invoke(null, context);
            // String.valueOf turns a null profile into "null", which never matches.
            return Boolean.TRUE.equals(isOverridden) && "voyah_generic".equals(String.valueOf(profile));
        } catch (Exception e) { return false; }
    }

    private static String raw(ProbeResult r) { return r != null ? r.rawValue : null; }

    private static Integer parseInt(String s) {
        if (s == null) return null;
        // Surrounding whitespace is tolerated, so " 3 " gives 3. Non-numeric or out-of-range text
        // gives null.
        try { return Integer.parseInt(s.trim()); } catch (Exception e) { return null; }
    }
}
