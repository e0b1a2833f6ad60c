/*
 * Sorts the unit into one of four states by checks in a fixed order: qingganCanBus false gives
 * NOT_VOYAH, and connected false gives OTHER_QINGGAN. Otherwise a strong signal or any marker
 * gives CONFIRMED, and anything else gives UNCONFIRMED.
 */
package com.evraro.vehicle;

import java.util.Locale;

public final class VoyahIdentity {
    public enum State {
        NOT_VOYAH,
        OTHER_QINGGAN,
        UNCONFIRMED,
        CONFIRMED
    }

    private VoyahIdentity() { }

    public static State evaluate(boolean qingganCanBus, boolean connected,
                                 String serviceDescriptor, String canBoxVersion,
                                 Integer vehicleModel, boolean strongSignal) {
        if (!qingganCanBus) return State.NOT_VOYAH;
        if (!connected) return State.OTHER_QINGGAN;
        boolean marker = marker(serviceDescriptor) || marker(canBoxVersion)
                || (vehicleModel != null && vehicleModel.intValue() == 134);
        boolean confirmed = strongSignal || marker;
        return confirmed ? State.CONFIRMED : State.UNCONFIRMED;
    }

    private static boolean marker(String s) {
        if (s == null) return false;
        // Locale.US keeps this case-insensitive match stable under locales with special casing
        // rules, such as Turkish.
        String u = s.toUpperCase(Locale.US);
        return u.contains("VOYAH") || u.contains("H97X") || u.contains("H97C");
    }
}
