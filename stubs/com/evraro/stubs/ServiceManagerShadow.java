package com.evraro.stubs;

import android.os.IBinder;
import android.os.ServiceManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowServiceManager;

/**
 * Test host part, not the app's: Robolectric's ServiceManager drops what addService is given, so
 * this shadow keeps it and returns it from getService, the way the head unit's service manager
 * hands out the CAN bus service. Listed as shadows= in robolectric.properties; Robolectric runs no
 * resetter of such a shadow, so tests call reset().
 */
@Implements(value = ServiceManager.class, isInAndroidSdk = false)
public class ServiceManagerShadow extends ShadowServiceManager {
    private static final Map<String, IBinder> added = new ConcurrentHashMap<>();

    @Implementation
    protected static void addService(String name, IBinder service) {
        added.put(name, service);
    }

    @Implementation
    protected static IBinder getService(String name) {
        IBinder b = added.get(name);
        return b != null ? b : ShadowServiceManager.getService(name);
    }

    public static void reset() {
        added.clear();
        ShadowServiceManager.reset();
    }
}
