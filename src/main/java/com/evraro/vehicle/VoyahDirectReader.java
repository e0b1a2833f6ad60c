/*
 * Reads door, fuel, 12 V battery and odometer data by sending binder transactions to the service
 * found through VoyahChannel, decodes them with VoyahDirectCodec, and returns single values by
 * string id. setEnabled(true) must be called first; until then valueFor returns null without
 * touching the service. Results are cached in a Snapshot for one second, so a burst of valueFor
 * calls costs one round of four transactions. probe() and canBoxVersion() skip the cache and
 * report raw data.
 */
package com.evraro.vehicle;

import android.os.IBinder;
import android.os.Parcel;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public final class VoyahDirectReader {
    /**
     * Written as the interface token of every request, while the transaction codes below choose
     * the call.
     */
    static final String DESCRIPTOR = "com.qinggan.canbus.ICanBusService";
    static final int TX_ODOMETER = 1;
    static final int TX_DOORS = 2;
    static final int TX_CANBOX = 4;
    static final int TX_FUEL = 9;
    static final int TX_BATTERY = 19;
    private static final long CACHE_MS = 1000L;

    public static final class Snapshot {
        /**
         * Raw door readings are kept undecoded, and valueFor decodes them on each call.
         */
        final int[] doors;
        final float fuelPercent;
        final float batteryVolts;
        final float odometerTotal;
        final float range;
        final float evRange;
        final boolean fuelValid;
        final boolean batteryValid;
        final boolean odometerValid;

        Snapshot(int[] doors, float fuelPercent, float batteryVolts, float odometerTotal,
                 float range, float evRange,
                 boolean fuelValid, boolean batteryValid, boolean odometerValid) {
            this.doors = doors;
            this.fuelPercent = fuelPercent;
            this.batteryVolts = batteryVolts;
            this.odometerTotal = odometerTotal;
            this.range = range;
            this.evRange = evRange;
            this.fuelValid = fuelValid;
            this.batteryValid = batteryValid;
            this.odometerValid = odometerValid;
        }
    }

    /**
     * Volatile so that a snapshot and timestamp stored by one thread are seen by others.
     */
    private static volatile Snapshot cached;
    private static volatile long cachedAt;
    private static volatile boolean enabled;

    private VoyahDirectReader() { }

    public static void setEnabled(boolean on) {
        enabled = on;
        // Disabling drops the cache, so a later enable cannot serve readings taken before the
        // switch.
        if (!on) {
            cached = null;
            cachedAt = 0L;
        }
    }

    public static String valueFor(String id) {
        if (!enabled) return null;
        Snapshot s = snapshot();
        if (s == null) return null;

        // Fuel and battery are answered before door decoding, so they still work when door data is
        // missing or invalid.
        if ("fuel_level".equals(id)) {
            return s.fuelValid ? String.format(Locale.US, "%.1f", s.fuelPercent) : null;
        }
        if ("battery_12v_voltage".equals(id)) {
            return s.batteryValid ? String.format(Locale.US, "%.1f", s.batteryVolts) : null;
        }

        VoyahDirectCodec.Doors d = VoyahDirectCodec.doors(s.doors);
        // Every door id, the trunk included, needs the four side-door readings valid; the trunk
        // also needs its own reading to be non-negative.
        if (!d.valid) return null;

        switch (id) {
            case "trunk":
                return d.trunkValid ? (d.trunk ? "open" : "closed") : null;
            case "driver_door": return d.frontLeft ? "open" : "closed";
            case "passenger_door": return d.frontRight ? "open" : "closed";
            case "rear_left_door": return d.rearLeft ? "open" : "closed";
            case "rear_right_door": return d.rearRight ? "open" : "closed";
            default: return null;
        }
    }

    private static Snapshot snapshot() {
        long now = System.currentTimeMillis();
        Snapshot s = cached;
        // For example, a snapshot stored at 5000 ms is reused by a call at 5999, while a call at
        // 6000 triggers a fresh read of all four transactions.
        if (s != null && now - cachedAt < CACHE_MS) return s;
        s = read();
        cached = s;
        cachedAt = now;
        return s;
    }

    private static Snapshot read() {
        int[] doorRaw = readInts(TX_DOORS);
        float[] fuelRaw = readFuel();
        int[] batteryRaw = readInts(TX_BATTERY);
        int[] odomRaw = readInts(TX_ODOMETER);

        // The fuel reading arrives as floats, so the integer fields are cast back before decoding,
        // and a failed read becomes an invalid value rather than null.
        VoyahDirectCodec.Fuel fuel = fuelRaw == null
                ? new VoyahDirectCodec.Fuel(false, 0f)
                : VoyahDirectCodec.fuel((int) fuelRaw[0], (int) fuelRaw[1],
                                        fuelRaw[2], (int) fuelRaw[3]);
        VoyahDirectCodec.Battery battery = batteryRaw == null
                ? new VoyahDirectCodec.Battery(false, 0f)
                : VoyahDirectCodec.battery(batteryRaw[0], batteryRaw[1]);
        VoyahDirectCodec.Odometer odometer = odomRaw == null
                ? new VoyahDirectCodec.Odometer(false, 0f, 0f, 0f)
                : VoyahDirectCodec.odometer(odomRaw);

        // range is filled from the odometer's can-travel figure.
        return new Snapshot(doorRaw, fuel.percent, battery.volts, odometer.total,
                odometer.canTravel, odometer.evRange,
                fuel.valid, battery.valid, odometer.valid);
    }

    public static String canBoxVersion() {
        Parcel reply = call(TX_CANBOX);
        if (reply == null) {
            return null;
        }
        try {
            // readException throws if the service reported an error, and the catch turns that into
            // null; the reply is recycled here because call hands ownership to the caller.
            reply.readException();
            return reply.readString();
        } catch (Exception e) {
            return null;
        } finally {
            reply.recycle();
        }
    }

    public static JSONObject probe() {
        JSONObject out = new JSONObject();
        try {
            int[] doors = readInts(TX_DOORS);
            float[] fuel = readFuel();
            int[] battery = readInts(TX_BATTERY);
            int[] odom = readInts(TX_ODOMETER);
            // Each raw array is added only when its read succeeded, so a service that answers only
            // some calls still yields a partial report.
            if (doors != null) out.put("door_raw", new JSONArray(doors));
            if (fuel != null) {
                JSONArray arr = new JSONArray();
                for (float v : fuel) arr.put(v);
                out.put("fuel_raw", arr);
            }
            if (battery != null) out.put("battery_raw", new JSONArray(battery));
            ProbeResult iv = VoyahChannel.readSingleParam("INPUT_VOLT_FOR_BCM");
            if (iv != null && iv.rawValue != null) out.put("input_volt_for_bcm", iv.rawValue);
            if (odom != null) out.put("odometer_raw", new JSONArray(odom));
            out.put("can_box_version", canBoxVersion());
        } catch (Exception e) {
            try { out.put("error", e.getMessage()); } catch (Exception ignored) { }
        }
        return out;
    }

    private static int[] readInts(int tx) {
        Parcel reply = call(tx);
        if (reply == null) {
            return null;
        }
        try {
            reply.readException();
            // A leading zero int means no data; otherwise the rest is read as at most 10 ints, so
            // 28 bytes left gives 7 values and 60 bytes gives 10.
            if (reply.readInt() == 0) {
                return null;
            }
            int n = Math.min(10, reply.dataAvail() / 4);
            int[] out = new int[n];
            for (int i = 0; i < n; i++) {
                out[i] = reply.readInt();
            }
            return out;
        } catch (Exception e) {
            return null;
        } finally {
            reply.recycle();
        }
    }

    private static float[] readFuel() {
        Parcel reply = call(TX_FUEL);
        if (reply == null) {
            return null;
        }
        try {
            reply.readException();
            // Needs the flag plus at least 12 bytes for two ints and a float; the fourth int is
            // optional and becomes 0 when absent.
            if (reply.readInt() == 0 || reply.dataAvail() < 12) {
                return null;
            }
            int raw0 = reply.readInt();
            int raw1 = reply.readInt();
            float percent = reply.readFloat();
            int raw2 = reply.dataAvail() >= 4 ? reply.readInt() : 0;
            return new float[]{raw0, raw1, percent, raw2};
        } catch (Exception e) {
            return null;
        } finally {
            reply.recycle();
        }
    }

    /**
     * Returns the reply parcel only when transact succeeds, and the caller must then recycle it.
     * The request parcel is always recycled, and the reply is also recycled on failure or
     * exception. Null also means no binder was found.
     */
    private static Parcel call(int tx) {
        IBinder b = VoyahChannel.findBinderPublic();
        if (b == null) {
            return null;
        }
        Parcel d = Parcel.obtain();
        Parcel r = Parcel.obtain();
        try {
            d.writeInterfaceToken(DESCRIPTOR);
            if (b.transact(tx, d, r, 0)) {
                return r;
            }
            r.recycle();
        } catch (Exception e) {
            r.recycle();
        } finally {
            d.recycle();
        }
        return null;
    }
}
