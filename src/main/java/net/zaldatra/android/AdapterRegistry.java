package net.zaldatra.android;

/**
 * The adapter registry: maps a network key of the response to its adapter and its name.
 */
class AdapterRegistry {
    /**
     * Each row is key, adapter class name, network name. Keys match exactly, case included.
     */
    private static final String[][] NETWORKS = {
            {"applovin", "net.zaldatra.android.applovin.AppLovinAdapter", "AppLovin"},
            {"chartboost", "net.zaldatra.android.chartboost.ChartboostAdapter", "Chartboost"},
            {"inmobi", "net.zaldatra.android.inmobi.InMobiAdapter", "InMobi"},
            {"maio", "net.zaldatra.android.maio.MaioAdapter", "maio"},
            {"nend", "net.zaldatra.android.nend.NendAdapter", "nend"},
            {"tapjoy", "net.zaldatra.android.tapjoy.TapjoyAdapter", "Tapjoy"},
            {"unityads", "net.zaldatra.android.unityads.UnityAdsAdapter", "Unity Ads"},
            {"vungle", "net.zaldatra.android.vungle.VungleAdapter", "Vungle"},
    };

    private AdapterRegistry() {}

    /**
     * A new adapter of the network, or null for a key it doesn't know or an adapter that the app
     * doesn't hold (an app ships only the networks it uses).
     */
    static MediationAdapterBase createAdapter(String key) {
        String[] network = find(key);
        if (network == null) return null;
        try {
            // Loaded by name, so the library builds without any adapter. A missing SDK class
            // surfaces as a LinkageError. An adapter needs a public no-argument constructor.
            return (MediationAdapterBase) Class.forName(network[1]).getConstructor().newInstance();
        } catch (ReflectiveOperationException | LinkageError ex) {
            Vlog.w("No adapter for " + key + ": " + ex);
            return null;
        }
    }

    static String getNetworkName(String key) {
        String[] network = find(key);
        // An unknown key names itself, e.g. "foo" gives "foo".
        return network == null ? key : network[2];
    }

    private static String[] find(String key) {
        for (String[] network : NETWORKS) {
            // A null key matches no row, so the lookup gives null.
            if (network[0].equals(key)) return network;
        }
        return null;
    }
}
