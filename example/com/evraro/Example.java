package com.evraro;

import android.content.Context;
import android.os.ServiceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.evraro.stubs.HomeAssistantStub;
import com.evraro.vehicle.CanBusServiceStub;
import com.evraro.vehicle.VoyahChannel;
import com.evraro.vehicle.VoyahDirectProbe;
import com.evraro.vehicle.VoyahDirectReader;

/**
 * The library as the head-unit app uses it, with Robolectric as Android and the stand-ins in
 * stubs/ as the car and the Home Assistant server. Run: mvn -B -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() throws Exception {
        CanBusServiceStub car = new CanBusServiceStub();
        // Only index 1 is set, so driver_door prints open and the other doors print closed, by the
        // index order the tests fix.
        car.doors = new int[]{0, 1, 0, 0, 0, 0};
        // The percent is the third entry, so fuel_level prints 63.5.
        car.fuel = new float[]{0, 0, 63.5f, 0};
        car.battery = new int[]{0, 126};
        car.odometer = new int[]{420, 18250, 60};
        car.canBoxVersion = "H97C_1.0.7";
        // A named ODOMETER value lets the identity probe's odometer read succeed.
        car.params.put("ODOMETER", "18250");
        ServiceManager.addService(VoyahChannel.NAME, car);

        // While disabled, valueFor returns null for every id.
        VoyahDirectReader.setEnabled(true);
        for (String id : new String[]{"fuel_level", "battery_12v_voltage", "trunk", "driver_door",
                "passenger_door", "rear_left_door", "rear_right_door"}) {
            System.out.println(id + " = " + VoyahDirectReader.valueFor(id));
        }
        Context context = RuntimeEnvironment.getApplication();
        System.out.println(VoyahDirectProbe.probe(context).toString(2));

        // The stub server is stopped when the block ends, after the report is built.
        try (HomeAssistantStub ha = new HomeAssistantStub("example-token")) {
            // The token matches the stub's, so the report ends with "=> HA OK".
            System.out.println(HaDiagnostics.run(ha.baseUrl(), "example-token").report);
        }
    }
}
