/*
 * Decides which data channels may be polled automatically from the channel id, the vehicle profile
 * and a map of per-channel switches, while the manual list keeps every channel.
 */
package com.evraro.vehicle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class ResearchChannelPolicy {
    private ResearchChannelPolicy() { }

    /** Manual testing may observe any channel; automatic polling can be disabled per channel. */
    public static boolean allowAuto(String channelId, String vehicleId,
                                    Map<String, Boolean> overrides) {
        if (channelId == null) return false;

        // The voyah channel is polled automatically only for the generic profile.
        if ("voyah".equals(channelId) && vehicleId != null
                && !"voyah_generic".equals(vehicleId)) return false;

        // Only an explicit FALSE disables a channel; a missing entry or TRUE leaves it on, so an
        // empty map allows everything not excluded above.
        if (overrides != null && Boolean.FALSE.equals(overrides.get(channelId))) return false;
        return true;
    }

    public static List<DataChannel> filterAuto(List<DataChannel> channels,
                                               String vehicleId,
                                               Map<String, Boolean> overrides) {
        List<DataChannel> result = new ArrayList<>();
        if (channels == null) return result;
        for (DataChannel ch : channels) {
            // Null entries are dropped, and the remaining channels keep their order in a new list.
            if (ch != null && allowAuto(ch.id(), vehicleId, overrides)) result.add(ch);
        }
        return result;
    }

    public static List<DataChannel> manual(List<DataChannel> channels) {
        return channels == null ? new ArrayList<>() : new ArrayList<>(channels);
    }
}
