/*
 * Drives VoyahDirectReader, VoyahIdentityProbe and VoyahDirectProbe through the binder path. setUp
 * fills a CanBusServiceStub, and most tests register it with the service manager. tearDown
 * disables the reader and clears the registry, so no service or snapshot carries into the next
 * test. The reader keeps a snapshot between calls, so a test that changes the stub after a read
 * must re-enable the reader to see the change. Identity tests also write the preferences file that
 * AppConfig reads.
 */
package com.evraro.vehicle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.ServiceManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.evraro.stubs.ServiceManagerShadow;

@RunWith(RobolectricTestRunner.class)
public class VoyahDirectTest {
    /**
     * Robolectric's application context, whose preferences back prefs() and the probes.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final CanBusServiceStub car = new CanBusServiceStub();

    @Before
    public void setUp() {
        // By the codec's index order, the driver door, trunk and rear right are open.
        car.doors = new int[]{0, 1, 0, 1, 0, 1};
        // The percent 42.5 is the third entry.
        car.fuel = new float[]{1, 2, 42.5f, 3};
        car.battery = new int[]{0, 124};
        car.odometer = new int[]{300, 12345, 50};
        car.canBoxVersion = "QG_CANBOX_2.1";
        car.params.put("ODOMETER", "12345");
        // This value shows up only in the raw probe's input_volt_for_bcm.
        car.params.put("INPUT_VOLT_FOR_BCM", "12.6");
        VoyahDirectReader.setEnabled(true);
    }

    @After
    public void tearDown() {
        // Disabling drops the reader's state, and clearing the registry keeps one test's stub from
        // being found by the next, which withoutTheServiceNothingIsRead relies on.
        VoyahDirectReader.setEnabled(false);
        ServiceManagerShadow.reset();
    }

    private void register() {
        // VoyahChannel.findBinderPublic looks the service up by this name.
        ServiceManager.addService(VoyahChannel.NAME, car);
    }

    /** The app's settings, as it writes them. */
    private SharedPreferences.Editor prefs() {
        // The file name must match the one AppConfig reads, and each edit needs commit before
        // probing.
        return context.getSharedPreferences("evraro_config", Context.MODE_PRIVATE).edit();
    }

    @Test
    public void readerGivesEachReading() {
        register();
        assertEquals("42.5", VoyahDirectReader.valueFor("fuel_level"));
        // A raw 124 is reported as "12.4".
        assertEquals("12.4", VoyahDirectReader.valueFor("battery_12v_voltage"));
        assertEquals("open", VoyahDirectReader.valueFor("trunk"));
        assertEquals("open", VoyahDirectReader.valueFor("driver_door"));
        assertEquals("closed", VoyahDirectReader.valueFor("passenger_door"));
        assertEquals("closed", VoyahDirectReader.valueFor("rear_left_door"));
        assertEquals("open", VoyahDirectReader.valueFor("rear_right_door"));
        // An id the reader does not know gives null.
        assertNull(VoyahDirectReader.valueFor("speed"));
    }

    @Test
    public void readerGivesNothingWhenDisabledOrWithAnUnknownSideDoor() {
        register();
        VoyahDirectReader.setEnabled(false);
        assertNull(VoyahDirectReader.valueFor("fuel_level"));
        // An unknown passenger door makes every door value null, the trunk included, though the
        // codec keeps a trunk flag; fuel is unaffected.
        car.doors = new int[]{0, 1, -1, 1, 0, 1};
        VoyahDirectReader.setEnabled(true);
        assertNull(VoyahDirectReader.valueFor("driver_door"));
        assertNull(VoyahDirectReader.valueFor("trunk"));
        assertEquals("42.5", VoyahDirectReader.valueFor("fuel_level"));
    }

    @Test
    public void readerReusesItsSnapshotUntilReEnabled() {
        register();
        assertEquals("42.5", VoyahDirectReader.valueFor("fuel_level"));
        // The stub changes after the first read, but the held snapshot still gives 42.5.
        car.fuel = new float[]{1, 2, 50f, 3};
        assertEquals("42.5", VoyahDirectReader.valueFor("fuel_level"));
        // Toggling the reader off and on forces a fresh read, and 50f formats as "50.0".
        VoyahDirectReader.setEnabled(false);
        VoyahDirectReader.setEnabled(true);
        assertEquals("50.0", VoyahDirectReader.valueFor("fuel_level"));
    }

    @Test
    public void canBoxVersionComesFromTheService() {
        register();
        assertEquals("QG_CANBOX_2.1", VoyahDirectReader.canBoxVersion());
    }

    @Test
    public void rawProbeCarriesEveryRawValue() throws Exception {
        register();
        JSONObject p = VoyahDirectReader.probe();
        assertEquals("[0,1,0,1,0,1]", p.getJSONArray("door_raw").toString());
        // Fuel's raw array keeps the percent as the third value.
        assertEquals(42.5, p.getJSONArray("fuel_raw").getDouble(2), 0);
        assertEquals("[0,124]", p.getJSONArray("battery_raw").toString());
        assertEquals("[300,12345,50]", p.getJSONArray("odometer_raw").toString());
        assertEquals("12.6", p.getString("input_volt_for_bcm"));
        assertEquals("QG_CANBOX_2.1", p.getString("can_box_version"));
    }

    @Test
    public void withoutTheServiceNothingIsRead() {
        // Nothing is registered here, so reads give null, the raw probe is empty and identity is
        // NOT_VOYAH.
        assertNull(VoyahDirectReader.valueFor("fuel_level"));
        assertNull(VoyahDirectReader.canBoxVersion());
        JSONObject p = VoyahDirectReader.probe();
        assertEquals(0, p.length());
        assertEquals("NOT_VOYAH", VoyahIdentityProbe.probe(context).optString("state"));
    }

    @Test
    public void identityProbeConfirmsThroughAMarker() throws Exception {
        // This version confirms on its own, unlike setUp's version.
        car.canBoxVersion = "H97C_2.1";
        register();
        JSONObject p = VoyahIdentityProbe.probe(context);
        assertEquals("CONFIRMED", p.getString("state"));
        assertTrue(p.getBoolean("service") && p.getBoolean("odometer"));
        assertFalse(p.getBoolean("user_confirmed"));
    }

    @Test
    public void identityProbeStatesFollowTheServiceReads() {
        register();
        // With setUp's values, the service and odometer are present but nothing confirms.
        assertEquals("UNCONFIRMED", VoyahIdentityProbe.probe(context).optString("state"));
        // A vehicle type of 134 confirms even with spaces around it.
        car.params.put("getVehicleType", " 134 ");
        assertEquals("CONFIRMED", VoyahIdentityProbe.probe(context).optString("state"));
        // Without the odometer read, the state falls to OTHER_QINGGAN, despite type 134.
        car.params.remove("ODOMETER");
        assertEquals("OTHER_QINGGAN", VoyahIdentityProbe.probe(context).optString("state"));
    }

    @Test
    public void onlyAManualVoyahGenericChoiceConfirmsTheUser() {
        register();
        // Saving the profile without the override flag does not confirm.
        prefs().putString("selected_profile", "voyah_generic").commit();
        assertFalse(VoyahIdentityProbe.probe(context).optBoolean("user_confirmed"));
        prefs().putBoolean("user_overridden", true).putString("selected_profile", "byd_han").commit();
        assertFalse(VoyahIdentityProbe.probe(context).optBoolean("user_confirmed"));
        // The override flag stays true from the earlier commit, so voyah_generic now confirms the
        // user, and that alone makes the state CONFIRMED.
        prefs().putString("selected_profile", "voyah_generic").commit();
        JSONObject p = VoyahIdentityProbe.probe(context);
        assertTrue(p.optBoolean("user_confirmed"));
        assertEquals("CONFIRMED", p.optString("state"));
    }

    @Test
    public void isConfirmedHoldsItsResultForAMinute() {
        car.canBoxVersion = "H97C_2.1";
        register();
        assertTrue(VoyahIdentityProbe.isConfirmed(context));
        // The result is held, so a version that would not confirm still gives true inside the hold
        // time.
        car.canBoxVersion = "QG_CANBOX_2.1";
        assertTrue(VoyahIdentityProbe.isConfirmed(context));
    }

    @Test
    public void fullProbeCarriesIdentityAndDirect() throws Exception {
        register();
        // The full probe nests the identity result and the direct raw probe as separate objects.
        JSONObject p = VoyahDirectProbe.probe(context);
        assertEquals("UNCONFIRMED", p.getJSONObject("identity").getString("state"));
        assertEquals("QG_CANBOX_2.1", p.getJSONObject("direct").getString("can_box_version"));
    }
}
