/*
 * Singleton that reads the list of rations once, on the first getInstance. It keeps two separate
 * cursors into that list, one for banners and one for interstitials. Both cursors start at the
 * first ration, and each moves round-robin only when its own roll method is called.
 */
package org.cocos2dx.lib.filter;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdConfig {
    private static AdConfig instance = null;

    private List<Ration> rations = new ArrayList<Ration>();
    //banner and interstitial cursors
    private int bannerIndex = 0;
    private int instlIndex = 0;

    private AdConfig() {
        // The rations come from adconfig.json, shipped beside this class.
        try (InputStream in = AdConfig.class.getResourceAsStream("adconfig.json")) {
            // Each array element must have "type" as an int and "key", "key2" and "key3" as
            // strings. A missing field throws a JSONException, which the catch below turns into
            // the RuntimeException.
            JSONArray array = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                rations.add(new Ration(obj.getInt("type"), obj.getString("key"),
                        obj.getString("key2"), obj.getString("key3")));
            }
        } catch (Exception e) {
            // This also catches a missing resource, where in is null and readAllBytes fails.
            // Because construction aborts, instance stays null and the next getInstance tries
            // again.
            throw new RuntimeException("adconfig.json can't be read", e);
        }
    }

    public static AdConfig getInstance() {
        if (instance == null) {
            instance = new AdConfig();
        }
        return instance;
    }

    public Ration getBannerRation() {
        // With an empty list this throws IndexOutOfBoundsException.
        return rations.get(bannerIndex);
    }

    public Ration getInstlRation() {
        return rations.get(instlIndex);
    }

    //moves on, wrapping after the last ration
    public Ration rollBannerNext() {
        // With three rations the cursor runs 0, 1, 2, 0. With an empty list this line divides by
        // zero.
        bannerIndex = (bannerIndex + 1) % rations.size();
        return getBannerRation();
    }

    public Ration rollInstlNext() {
        instlIndex = (instlIndex + 1) % rations.size();
        return getInstlRation();
    }
}
