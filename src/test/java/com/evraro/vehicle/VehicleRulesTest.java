/*
 * Pure-logic checks of the vehicle side. They cover which data channels auto polling may use, the
 * snapshot queue's order, and how VoyahDirectCodec turns raw service arrays into readings and
 * rejects out-of-range ones. They also cover how VoyahIdentity.evaluate combines its six inputs
 * into a state. No Android runtime is used; the channels are a real VoyahChannel and a lambda with
 * id "obd".
 */
package com.evraro.vehicle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class VehicleRulesTest {
    private final DataChannel voyah = new VoyahChannel();
    /**
     * DataChannel has a single method, so a lambda is enough for a channel with a fixed id.
     */
    private final DataChannel obd = () -> "obd";

    @Test
    public void autoPollingUsesTheAllowedChannelsAndManualUsesAll() {
        // The null entry checks that filtering skips it while the manual list keeps it.
        List<DataChannel> all = Arrays.asList(voyah, null, obd);
        // Under voyah_generic, with obd switched off in the map, only voyah is left.
        assertEquals(Collections.singletonList(voyah), ResearchChannelPolicy.filterAuto(
                all, "voyah_generic", Collections.singletonMap("obd", false)));
        // Under byd_han with no switch map, voyah is excluded and obd passes.
        assertEquals(Collections.singletonList(obd),
                ResearchChannelPolicy.filterAuto(all, "byd_han", null));
        // The manual list holds every entry, null included, in order, but is a new list rather
        // than the one passed in.
        List<DataChannel> manual = ResearchChannelPolicy.manual(all);
        assertEquals(all, manual);
        assertNotSame(all, manual);
    }

    @Test
    public void voyahIsAutoPolledOnlyForTheGenericProfileOrNoVehicleUnlessSwitchedOff() {
        // A null profile allows voyah, and a different profile denies it. A null channel id is
        // always denied. An explicit true keeps voyah allowed, and false switches it off.
        assertTrue(ResearchChannelPolicy.allowAuto("voyah", null, null));
        assertFalse(ResearchChannelPolicy.allowAuto("voyah", "byd_han", null));
        assertFalse(ResearchChannelPolicy.allowAuto(null, null, null));
        assertTrue(ResearchChannelPolicy.allowAuto("voyah", null,
                Collections.singletonMap("voyah", true)));
        assertFalse(ResearchChannelPolicy.allowAuto("voyah", null,
                Collections.singletonMap("voyah", false)));
    }

    @Test
    public void snapshotQueueDrainsInOrderAndDropsNulls() throws Exception {
        SnapshotQueue q = new SnapshotQueue();
        JSONObject a = new JSONObject().put("n", 1);
        JSONObject b = new JSONObject().put("n", 2);
        q.enqueue(a);
        // A null snapshot is dropped, so the size is 2.
        q.enqueue(null);
        q.enqueue(b);
        assertEquals(2, q.size());
        // Drain returns entries in insertion order and empties the queue.
        assertEquals(Arrays.asList(a, b), q.drain());
        assertEquals(0, q.size());
    }

    @Test
    public void codecDecodesRawValues() {
        // These asserts fix the door array order as bonnet, front left, front right, trunk, rear
        // left and rear right, with 1 meaning open.
        VoyahDirectCodec.Doors d = VoyahDirectCodec.doors(new int[]{1, 0, 1, 1, 0, 1});
        assertTrue(d.valid && d.trunkValid && d.bonnet && d.frontRight && d.trunk && d.rearRight);
        assertFalse(d.frontLeft || d.rearLeft);
        // Of the four fuel arguments, only the third becomes percent.
        assertEquals(42.5f, VoyahDirectCodec.fuel(0, 0, 42.5f, 0).percent, 0f);
        // A raw 124 decodes to 12.4 volts, so the float comparison needs a small tolerance.
        assertEquals(12.4f, VoyahDirectCodec.battery(0, 124).volts, 1e-6f);
        // The odometer array runs range, total, EV range: {300, 12345, 50} gives a total of 12345.
        VoyahDirectCodec.Odometer o = VoyahDirectCodec.odometer(new int[]{300, 12345, 50});
        assertTrue(o.valid);
        assertEquals(12345f, o.total, 0f);
        assertEquals(300f, o.canTravel, 0f);
        assertEquals(50f, o.evRange, 0f);
    }

    @Test
    public void doorsNeedEverySideDoorKnownWhileTheTrunkHasItsOwnFlag() {
        // A -1 at rear left clears valid but not the trunk's own flag. A -1 at the trunk leaves
        // valid true. A three-entry array is never valid.
        VoyahDirectCodec.Doors side = VoyahDirectCodec.doors(new int[]{0, 0, 0, 1, -1, 0});
        assertFalse(side.valid);
        assertTrue(side.trunkValid && side.trunk);
        VoyahDirectCodec.Doors trunk = VoyahDirectCodec.doors(new int[]{0, 0, 0, -1, 0, 0});
        assertTrue(trunk.valid);
        assertFalse(trunk.trunkValid || trunk.trunk);
        assertFalse(VoyahDirectCodec.doors(new int[]{0, 0, 0}).valid);
    }

    @Test
    public void codecRejectsOutOfRangeReadings() {
        // NaN and anything above 100 percent are rejected.
        assertFalse(VoyahDirectCodec.fuel(0, 0, Float.NaN, 0).valid);
        assertFalse(VoyahDirectCodec.fuel(0, 0, 100.5f, 0).valid);
        // A raw 100 and a raw -1 are rejected, while a raw 12 is accepted as 12 volts.
        assertFalse(VoyahDirectCodec.battery(0, 100).valid);
        assertEquals(12f, VoyahDirectCodec.battery(0, 12).volts, 0f);
        assertFalse(VoyahDirectCodec.battery(0, -1).valid);
        // A zero total, or an array without its third entry, makes the odometer invalid.
        assertFalse(VoyahDirectCodec.odometer(new int[]{300, 0, 50}).valid);
        assertFalse(VoyahDirectCodec.odometer(new int[]{300, 12345}).valid);
    }

    @Test
    public void identityNeedsTheServiceAConnectionAndAMarkerOrStrongSignal() {
        // The probe tests tie the inputs: first is the service, second the odometer read, fifth
        // the vehicle type and last the user's choice. This lowercase version confirms, as does
        // the uppercase one in the probe test.
        assertEquals(VoyahIdentity.State.CONFIRMED,
                VoyahIdentity.evaluate(true, true, null, "h97c_2.1", null, false));
        // Without the service the state is NOT_VOYAH, whatever else is true.
        assertEquals(VoyahIdentity.State.NOT_VOYAH,
                VoyahIdentity.evaluate(false, true, "VOYAH", null, null, true));
        // A service without an odometer read is OTHER_QINGGAN.
        assertEquals(VoyahIdentity.State.OTHER_QINGGAN,
                VoyahIdentity.evaluate(true, false, "VOYAH", null, null, true));
        // These values give no confirmation, while vehicle type 134 alone, or the user's choice
        // alone, does.
        assertEquals(VoyahIdentity.State.UNCONFIRMED,
                VoyahIdentity.evaluate(true, true, "QG", "1.0", 133, false));
        assertEquals(VoyahIdentity.State.CONFIRMED,
                VoyahIdentity.evaluate(true, true, null, null, 134, false));
        assertEquals(VoyahIdentity.State.CONFIRMED,
                VoyahIdentity.evaluate(true, true, null, null, null, true));
    }
}
