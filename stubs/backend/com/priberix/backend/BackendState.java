// Stand-in for the app's backend (open.shop.example) and the camera cloud's token service (open.ys7.com):
// the in-memory state, loaded from stubs/backend/seed.json. Calls change the records in place.
package com.priberix.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendState {

    /** The seed's records (keys starting with _ are never sent). */
    public final JSONObject data;
    /** token -> userId of every live login. */
    public final Map<String, String> tokens = new LinkedHashMap<>();
    /** push alias (user id) -> bound Getui client ids. */
    public final Map<String, Set<String>> aliases = new LinkedHashMap<>();
    /** phone -> SMS code issued by app/validCode and not used yet. */
    public final Map<String, String> validCodes = new LinkedHashMap<>();
    /** every accepted gate command: erpStoreId, deviceId, channel, flag, operation, time. */
    public final JSONArray gateCommands = new JSONArray();
    /** access tokens handed out by the camera cloud's token call. */
    public final List<String> cameraTokens = new ArrayList<>();
    /** paths of the calls that came over plain HTTP, not TLS. */
    public final List<String> plainCalls = new ArrayList<>();
    /** how often the camera cloud's token call was made, refused calls too. */
    public volatile int cameraTokenCalls;

    private static final Pattern REL_TIME = Pattern.compile("(today|-(\\d+)d) (\\d\\d):(\\d\\d)");

    public static BackendState load(String seedPath) {
        try {
            return new BackendState(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8));
        } catch (java.io.IOException e) {
            throw new IllegalStateException("backend seed not readable: " + seedPath, e);
        }
    }

    BackendState(String seed) {
        data = (JSONObject) expand(JSON.parseObject(seed, Feature.OrderedField));
        for (JSONObject o : list("lpOrders")) {
            JSONObject order = o.getJSONObject("order");
            order.put("orderId", o.getLongValue("orderId"));
            order.put("erpStoreName", find("stores", "erpStoreId", o.get("erpStoreId")).getString("erpStoreName"));
            order.put("orderPayTime", o.get("created"));
            order.put("orderPayTimeFormat", format(o.getLongValue("created")));
            long sum = 0;
            for (JSONObject w : arr(order, "wareList")) sum += w.getLongValue("wareAmtDeductVenderPromotion");
            order.put("wareAmtDeductVenderPromotion", sum);
            if (!order.containsKey("totalDiscountAmountV2")) order.put("totalDiscountAmountV2", 0L); // always sent (SelfBuyOrderDetailActitivity unboxes it)
            if (!o.containsKey("_status")) o.put("_status", "finished");
        }
        for (JSONObject r : list("recheckRecords")) {
            int i = 0;
            for (JSONObject w : arr(r, "abnormalWareList")) w.put("id", r.getLongValue("id") * 100 + ++i);
            r.put("_status", "pending");
        }
        for (JSONObject t : list("abnormalTasks")) {
            for (JSONObject rec : arr(t, "abnormalOrderRecords")) {
                if (!rec.containsKey("orderId")) rec.put("orderId", t.getLongValue("orderId"));
                rec.put("abnormalProcessStatus", t.getIntValue("processStatus"));
            }
        }
        for (JSONObject m : list("messages")) {
            if (!m.containsKey("state")) m.put("state", 0);
        }
    }

    /** A top-level list of the seed, e.g. list("lpOrders"); its elements are the live records. */
    public List<JSONObject> list(String name) {
        return arr(data, name);
    }

    static List<JSONObject> arr(JSONObject o, String key) {
        JSONArray a = o.getJSONArray(key);
        if (a == null) o.put(key, a = new JSONArray());
        List<JSONObject> out = new ArrayList<>();
        for (Object e : a) out.add((JSONObject) e);
        return out;
    }

    /** First record of a list whose key equals the value (numbers compared as numbers). */
    public JSONObject find(String listName, String key, Object value) {
        for (JSONObject o : list(listName)) {
            Object v = o.get(key);
            if (v != null && (v.equals(value) || v.toString().equals(String.valueOf(value)))) return o;
        }
        return null;
    }

    /** The user record with this account (login name). */
    public JSONObject user(String loginName) {
        return find("users", "_account", loginName);
    }

    JSONObject userByToken(String token) {
        String id = token == null ? null : tokens.get(token);
        return id == null ? null : find("users", "userId", id);
    }

    /** Starts a session for the user, as app/login does; tests may use it to skip the login screen. */
    public String issueToken(String userId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, userId);
        return token;
    }

    void endTokens(String userId) {
        tokens.values().removeIf(userId::equals);
    }

    /** The user as app/login and app/getUserInfo send it (UserInfo with its StoreInfo list). */
    public JSONObject userInfo(JSONObject user) {
        JSONObject info = (JSONObject) clean(user);
        JSONArray stores = new JSONArray();
        for (Object id : user.getJSONArray("_storeIds")) stores.add(clean(find("stores", "erpStoreId", id)));
        info.put("stores", stores);
        return info;
    }

    /** Makes a newer (or any) version the latest one app/appVersion compares with. */
    public void publishVersion(int version, String versionName, String info, boolean forced) {
        JSONObject v = data.getJSONObject("appVersion");
        v.put("version", String.valueOf(version));
        v.put("versionName", versionName);
        v.put("info", info);
        v.put("forcedUpdate", forced);
    }

    /** A copy without the server-only keys (those starting with _). */
    static Object clean(Object v) {
        if (v instanceof JSONObject) {
            JSONObject out = new JSONObject(true);
            for (Map.Entry<String, Object> e : ((JSONObject) v).entrySet()) {
                if (!e.getKey().startsWith("_")) out.put(e.getKey(), clean(e.getValue()));
            }
            return out;
        }
        if (v instanceof JSONArray) {
            JSONArray out = new JSONArray();
            for (Object e : (JSONArray) v) out.add(clean(e));
            return out;
        }
        return v;
    }

    static String format(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(ms);
    }

    /** Expands $repeat entries and turns relative times into epoch ms (created) or text. */
    private static Object expand(Object v) {
        if (v instanceof JSONArray) {
            JSONArray out = new JSONArray();
            for (Object e : (JSONArray) v) {
                JSONObject t = e instanceof JSONObject ? (JSONObject) e : null;
                if (t == null || !t.containsKey("$repeat")) {
                    out.add(expand(e));
                    continue;
                }
                String item = t.getJSONObject("item").toJSONString();
                for (int i = 1; i <= t.getIntValue("$repeat"); i++) {
                    JSONObject copy = JSON.parseObject(item.replace("{i2}", String.format("%02d", i)).replace("{i}", String.valueOf(i)), Feature.OrderedField);
                    for (String key : t.getJSONObject("$vary").keySet()) copy.put(key, t.getJSONObject("$vary").getLongValue(key) + i - 1);
                    out.add(expand(copy));
                }
            }
            return out;
        }
        if (v instanceof JSONObject) {
            for (Map.Entry<String, Object> e : ((JSONObject) v).entrySet()) {
                Object val = e.getValue();
                Matcher m = val instanceof String ? REL_TIME.matcher((String) val) : null;
                if (m != null && m.matches()) {
                    Calendar c = Calendar.getInstance();
                    if (m.group(2) != null) c.add(Calendar.DAY_OF_MONTH, -Integer.parseInt(m.group(2)));
                    c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(m.group(3)));
                    c.set(Calendar.MINUTE, Integer.parseInt(m.group(4)));
                    c.set(Calendar.SECOND, 0);
                    c.set(Calendar.MILLISECOND, 0);
                    e.setValue(e.getKey().equals("created") ? (Object) c.getTimeInMillis() : format(c.getTimeInMillis()));
                } else {
                    e.setValue(expand(val));
                }
            }
        }
        return v;
    }
}
