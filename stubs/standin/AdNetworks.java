/*
 * Shared book of the ad network SDK stand-ins in stubs/ (Google Mobile Ads, AppLovin, Unity Ads,
 * Chartboost, Vungle, Tapjoy): every stand-in answers on the main looper, writes down what it was
 * asked ("<network> <call> <id>"), keeps the ids it has filled (and whether it was started), and
 * answers a load with the failure a test set for its network.
 */
package standin;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AdNetworks {
    private static final List<String> CALLS = new CopyOnWriteArrayList<>();
    private static final Map<String, Object> FAILURES = new ConcurrentHashMap<>();
    private static final Set<String> FILLED = ConcurrentHashMap.newKeySet();

    private AdNetworks() {
    }

    /** Runs the answer later on the main looper, never inside the caller's call. */
    public static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    public static void called(String network, String call, String id) {
        CALLS.add(network + " " + call + " " + id);
    }

    /** What the stand-ins were asked, in order. */
    public static List<String> calls() {
        return new ArrayList<>(CALLS);
    }

    /** Every later load of the network answers with this failure (an SDK error code or value). */
    public static void failLoads(String network, Object failure) {
        FAILURES.put(network, failure);
    }

    @SuppressWarnings("unchecked")
    public static <T> T failure(String network) {
        return (T) FAILURES.get(network);
    }

    public static void fill(String network, String id) {
        FILLED.add(network + " " + id);
    }

    public static boolean isFilled(String network, String id) {
        return FILLED.contains(network + " " + id);
    }

    /** A shown ad is used up. */
    public static boolean take(String network, String id) {
        return FILLED.remove(network + " " + id);
    }

    public static void reset() {
        CALLS.clear();
        FAILURES.clear();
        FILLED.clear();
    }
}
