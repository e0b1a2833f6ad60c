package com.evraro.vehicle;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the car's CAN bus service, a device that is not rebuilt here. It answers the
 * transactions that VoyahDirectReader and VoyahChannel send from raw values that its caller sets;
 * null means the service has no data. Register it with
 * ServiceManager.addService(VoyahChannel.NAME, stub).
 */
public final class CanBusServiceStub extends Binder {
    public int[] odometer;
    public int[] doors;
    public int[] battery;
    /** raw0, raw1, percent, raw2; the ints are sent as ints. */
    public float[] fuel;
    public String canBoxVersion;
    /** Values of VoyahChannel's named reads, by name. */
    public final Map<String, String> params = new HashMap<>();

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        data.enforceInterface(VoyahDirectReader.DESCRIPTOR);
        switch (code) {
            case VoyahDirectReader.TX_ODOMETER: return ints(reply, odometer);
            case VoyahDirectReader.TX_DOORS: return ints(reply, doors);
            case VoyahDirectReader.TX_BATTERY: return ints(reply, battery);
            case VoyahDirectReader.TX_FUEL:
                reply.writeNoException();
                reply.writeInt(fuel == null ? 0 : 1);
                if (fuel != null) {
                    reply.writeInt((int) fuel[0]);
                    reply.writeInt((int) fuel[1]);
                    reply.writeFloat(fuel[2]);
                    reply.writeInt((int) fuel[3]);
                }
                return true;
            case VoyahDirectReader.TX_CANBOX:
                reply.writeNoException();
                reply.writeString(canBoxVersion);
                return true;
            case VoyahChannel.TX_SINGLE_PARAM:
            case VoyahChannel.TX_SIGNAL_PARAM:
                reply.writeNoException();
                reply.writeString(params.get(data.readString()));
                return true;
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }

    private static boolean ints(Parcel reply, int[] values) {
        reply.writeNoException();
        reply.writeInt(values == null ? 0 : 1);
        if (values != null) {
            for (int v : values) reply.writeInt(v);
        }
        return true;
    }
}
