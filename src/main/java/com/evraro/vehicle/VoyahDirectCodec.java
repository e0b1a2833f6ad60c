/*
 * Turns raw integer and float readings from the vehicle service into immutable values for doors,
 * fuel, battery voltage and odometer, each with a validity flag. Each decoder returns an invalid
 * value instead of throwing when input is missing, too short or out of range, so callers must
 * check valid before using the other fields.
 */
package com.evraro.vehicle;

public final class VoyahDirectCodec {
    private VoyahDirectCodec() { }

    public static final class Doors {
        /**
         * Set when all four side-door readings are non-negative; the bonnet has no check of its
         * own, and the trunk has trunkValid.
         */
        public final boolean valid;
        public final boolean frontLeft;
        public final boolean frontRight;
        public final boolean rearLeft;
        public final boolean rearRight;
        public final boolean trunk;
        public final boolean trunkValid;
        public final boolean bonnet;

        private Doors(boolean valid, boolean trunkValid, boolean bonnet,
                      boolean frontLeft, boolean frontRight,
                      boolean rearLeft, boolean rearRight, boolean trunk) {
            this.valid = valid;
            this.trunkValid = trunkValid;
            this.bonnet = bonnet;
            this.frontLeft = frontLeft;
            this.frontRight = frontRight;
            this.rearLeft = rearLeft;
            this.rearRight = rearRight;
            this.trunk = trunk;
        }

        static Doors invalid() {
            return new Doors(false, false, false, false, false, false, false, false);
        }
    }

    public static final class Fuel {
        public final boolean valid;
        public final float percent;

        Fuel(boolean valid, float percent) {
            this.valid = valid;
            this.percent = percent;
        }
    }

    public static final class Battery {
        public final boolean valid;
        public final float volts;

        Battery(boolean valid, float volts) {
            this.valid = valid;
            this.volts = volts;
        }
    }

    public static final class Odometer {
        public final boolean valid;
        public final float total;
        public final float canTravel;
        public final float evRange;

        Odometer(boolean valid, float total, float canTravel, float evRange) {
            this.valid = valid;
            this.total = total;
            this.canTravel = canTravel;
            this.evRange = evRange;
        }
    }

    /** Door raw layout: [0]=bonnet, [1]/[2]=front doors, [3]=trunk, [4]/[5]=rear doors. */
    public static Doors doors(int[] raw) {
        if (raw == null || raw.length < 6) {
            return Doors.invalid();
        }
        // A negative reading marks a door as unknown and a positive one as open; for example
        // {0,1,0,-1,0,0} gives valid true, frontLeft open, trunkValid false and trunk closed.
        boolean valid = raw[1] >= 0 && raw[2] >= 0 && raw[4] >= 0 && raw[5] >= 0;
        boolean trunkValid = raw[3] >= 0;
        return new Doors(valid, trunkValid,
                raw[0] > 0, raw[1] > 0, raw[2] > 0, raw[4] > 0, raw[5] > 0,
                trunkValid && raw[3] > 0);
    }

    /** Only the percent value is evaluated; it must lie within 0..100. */
    public static Fuel fuel(int raw0, int raw1, float percent, int raw2,
                            float... hints) {
        // The isFinite test is needed because NaN fails both range comparisons and would otherwise
        // slip through as valid.
        if (!Float.isFinite(percent) || percent < 0f || percent > 100f) {
            return new Fuel(false, 0f);
        }
        return new Fuel(true, percent);
    }

    /** Values above 100 are volts x 10, otherwise whole volts. */
    public static Battery battery(int source, int raw) {
        if (raw < 0) return new Battery(false, 0f);
        // For example 125 gives 12.5 V and 14 gives 14 V, while 100 gives 100 V and fails the 30 V
        // limit, and 0 fails too, so a valid value lies in (0, 30].
        float v = raw > 100 ? raw / 10f : raw;
        boolean valid = v > 0f && v <= 30f && Float.isFinite(v);
        return new Battery(valid, valid ? v : 0f);
    }

    /** Mapping: [0]=can travel, [1]=total, [2]=electric range. */
    public static Odometer odometer(int[] raw) {
        if (raw == null || raw.length < 3) {
            return new Odometer(false, 0f, 0f, 0f);
        }
        float canTravel = raw[0];
        float total = raw[1];
        float evRange = raw[2];
        // One out-of-range field invalidates the whole record, but the raw values are still
        // returned; for example {300, 0, 50} is invalid because total is 0.
        boolean valid = total > 0f && total < 10_000_000f
                && canTravel >= 0f && canTravel < 100_000f
                && evRange >= 0f && evRange < 10_000f;
        return new Odometer(valid, total, canTravel, evRange);
    }
}
