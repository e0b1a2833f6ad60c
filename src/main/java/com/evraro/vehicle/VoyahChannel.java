package com.evraro.vehicle;

import android.os.IBinder;
import android.os.Parcel;

/**
 * The "voyah" data channel: named parameter and signal reads from the CAN bus service.
 */
public final class VoyahChannel implements DataChannel {
    /** Name of the CAN bus service in the service manager. */
    public static final String NAME = "canbus";
    static final int TX_SINGLE_PARAM = 5;
    static final int TX_SIGNAL_PARAM = 6;
    private static final String ODOMETER = "ODOMETER";

    @Override
    public String id() {
        return "voyah";
    }

    /** The service's binder, or null when it is absent; ServiceManager is hidden API. */
    public static IBinder findBinderPublic() {
        try {
            return (IBinder) Class.forName("android.os.ServiceManager")
                    .getMethod("getService", String.class).invoke(null, NAME);
        } catch (Exception e) {
            return null;
        }
    }

    public static ProbeResult readOdometerParam() {
        return readSingleParam(ODOMETER);
    }

    public static ProbeResult readSingleParam(String name) {
        return read(TX_SINGLE_PARAM, name);
    }

    public static ProbeResult readSignalParam(String name) {
        return read(TX_SIGNAL_PARAM, name);
    }

    /** Null without a service; a result without a value when the call fails. */
    private static ProbeResult read(int tx, String name) {
        IBinder b = findBinderPublic();
        if (b == null) {
            return null;
        }
        Parcel d = Parcel.obtain();
        Parcel r = Parcel.obtain();
        try {
            d.writeInterfaceToken(VoyahDirectReader.DESCRIPTOR);
            d.writeString(name);
            if (!b.transact(tx, d, r, 0)) {
                return new ProbeResult(null);
            }
            r.readException();
            return new ProbeResult(r.readString());
        } catch (Exception e) {
            return new ProbeResult(null);
        } finally {
            d.recycle();
            r.recycle();
        }
    }
}
