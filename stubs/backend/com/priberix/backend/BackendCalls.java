// Stand-in for the app's backend (open.shop.example) and the camera cloud's token service (open.ys7.com):
// one method per call the app makes, working on BackendState. Each names the app class that reads its answer.
package com.priberix.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class BackendCalls {

    static final String LP = "priberix-lossprevention-api-PreventionGwAppClient-";
    static final String PUSH = "priberix_push_service-GexinAliasService-";

    /** A refused call, answered with this code and message (the app shows the message). */
    static class Fail extends RuntimeException {
        final String code;

        Fail(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One call: the state, the decoded param, the token's user (null without a valid token) and the token. */
    static class Req {
        BackendState state;
        JSONObject param;
        JSONObject user;
        String token;

        long num(String key) {
            return param.getLongValue(key);
        }

        String str(String key) {
            return param.getString(key) == null ? "" : param.getString(key);
        }

        long userId() {
            return Long.parseLong(user.getString("userId"));
        }

        /** The store, when the user has it among their stores. */
        JSONObject store(long erpStoreId) {
            for (Object id : user.getJSONArray("_storeIds")) {
                if (Long.parseLong(id.toString()) == erpStoreId) return state.find("stores", "erpStoreId", erpStoreId);
            }
            throw new Fail("1101", "无该门店权限");
        }

        /** A user id sent in the param must be the logged-in user's. */
        void own(long userId) {
            if (userId != 0 && userId != userId()) throw new Fail("1102", "无权查看其他用户的数据");
        }
    }

    interface Call {
        Object run(Req r);
    }

    /** Calls the real service answers without a token. */
    static final Map<String, Call> OPEN = new HashMap<>();
    /** Calls that need the token header of a live login (GW1003 otherwise). */
    static final Map<String, Call> AUTH = new HashMap<>();

    static {
        OPEN.put("app/currentTime", r -> System.currentTimeMillis()); // AppState.syncServerTime: Long ms
        OPEN.put("app/appVersion", BackendCalls::appVersion);
        OPEN.put("app/login", BackendCalls::login);
        OPEN.put(LP + "login", BackendCalls::login); // AppApiUrls.LOGIN: UpdatePasswordActivity's re-login through the proxy
        OPEN.put("app/validCode", BackendCalls::validCode);
        OPEN.put("app/resetPass", BackendCalls::resetPass);
        // the push service identifies by app id and alias; the unbind is sent after app/loginOut ended the token
        OPEN.put(PUSH + "bindAlias", BackendCalls::bindAlias);
        OPEN.put(PUSH + "unBindAliasAll", BackendCalls::unbindAlias);
        AUTH.put("app/getUserInfo", r -> r.state.userInfo(r.user)); // UserInfo (MainActivity, PersonalInfoDetailActivity)
        AUTH.put("app/updatePass", BackendCalls::updatePass);
        AUTH.put("app/loginOut", BackendCalls::logout);
        AUTH.put("app/queryStoresByToken", BackendCalls::stores);
        AUTH.put("getMessages", BackendCalls::messages);
        AUTH.put("cloudSchool_api-UserService-getUserUnreadTimes", BackendCalls::unreadTimes);
        AUTH.put("cloudSchool_api-BaseUtilService-getUnifiedAppUrl", BackendCalls::studyUrl);
        AUTH.put(LP + "preventionCount", BackendCalls::lpCount);
        AUTH.put(LP + "preventionList", BackendCalls::lpList);
        AUTH.put(LP + "preventionDetail", BackendCalls::lpDetail);
        AUTH.put(LP + "passPrevention", BackendCalls::lpPass);
        AUTH.put(LP + "cancelPrevention", BackendCalls::lpCancel);
        AUTH.put(LP + "cancelReasonList", BackendCalls::cancelReasons);
        AUTH.put(LP + "getAdDeviceList", BackendCalls::adDevices);
        AUTH.put(LP + "queryGateDeviceList", BackendCalls::gates);
        AUTH.put(LP + "pushMessageToDevice", BackendCalls::gateCommand);
        AUTH.put(LP + "queryPrevDataCount", BackendCalls::prevDataCount);
        AUTH.put(LP + "queryAbnormalTaskPageList", BackendCalls::taskList);
        AUTH.put(LP + "queryAbnormalTaskDetail", BackendCalls::taskDetail);
        AUTH.put(LP + "submitAbnormalResult", BackendCalls::taskSubmit);
        AUTH.put(LP + "queryAbnormalOrderPageList", BackendCalls::memberOrders);
        AUTH.put(LP + "abnormalApproveList", BackendCalls::recheckList);
        AUTH.put(LP + "abnormalApproveDetail", BackendCalls::recheckDetail);
        AUTH.put(LP + "abnormalApproveWareInfo", BackendCalls::wareInfo);
        AUTH.put(LP + "abnormalApproveSubmit", BackendCalls::recheckSubmit);
    }

    /** Answers a call by path name ("app/login") or interface code; returns the JSON envelope text. */
    static String call(BackendState s, String name, String param, String token) {
        JSONObject env = new JSONObject(true);
        synchronized (s) {
            Call c = OPEN.containsKey(name) ? OPEN.get(name) : AUTH.get(name);
            Req r = new Req();
            r.state = s;
            r.token = token;
            r.user = s.userByToken(token);
            try {
                r.param = JSON.parseObject(param); // null for no param, "" and "null"
                if (r.param == null) r.param = new JSONObject();
                if (c == null) throw new Fail("GW1001", "接口不存在: " + name);
                if (r.user == null && AUTH.containsKey(name)) throw new Fail("GW1003", "登录已失效，请重新登录");
                Object data = c.run(r);
                env.put("code", "0000");
                env.put("message", "成功");
                env.put("data", BackendState.clean(data));
            } catch (Fail f) {
                env.put("code", f.code);
                env.put("message", f.getMessage());
            }
            return JSON.toJSONString(env, SerializerFeature.DisableCircularReferenceDetect);
        }
    }

    /** open.ys7.com api/lapp/token/get, form appKey/appSecret; TokenManager reads data.accessToken (camera cloud's own shape). */
    static String cameraToken(BackendState s, String appKey, String appSecret) {
        s.cameraTokenCalls++;
        JSONObject env = new JSONObject(true);
        JSONObject ys7 = s.data.getJSONObject("ys7");
        synchronized (s) {
            if (!ys7.getString("appKey").equals(appKey)) {
                env.put("code", "10017");
                env.put("msg", "appKey不存在");
            } else if (!ys7.getString("appSecret").equals(appSecret)) {
                env.put("code", "10030");
                env.put("msg", "appKey和appSecret不匹配");
            } else {
                JSONObject d = new JSONObject(true);
                d.put("accessToken", "at." + Long.toHexString(new Random().nextLong()) + Long.toHexString(System.nanoTime()));
                d.put("expireTime", System.currentTimeMillis() + ys7.getLongValue("tokenDays") * 86400000L);
                s.cameraTokens.add(d.getString("accessToken"));
                env.put("code", "200");
                env.put("msg", "操作成功!");
                env.put("data", d);
            }
        }
        return env.toJSONString();
    }

    // ---- account ----

    /** VersionCheckParams -> BrtVersionInfoCheck {hasUpdate, versionInfo: VersionInfo} (VersionCheckManager). */
    static Object appVersion(Req r) {
        JSONObject latest = r.state.data.getJSONObject("appVersion");
        JSONObject res = new JSONObject(true);
        boolean newer = latest.getIntValue("version") > r.param.getIntValue("versionCode");
        res.put("hasUpdate", newer);
        if (newer) res.put("versionInfo", latest);
        return res;
    }

    /** LoginParams -> LoginInfo {token, userInfo} (LoginActivity, UpdatePasswordActivity's re-login). */
    static Object login(Req r) {
        JSONObject user = r.state.user(r.str("userName"));
        if (user == null || !r.str("password").equals(user.getString("_password"))) throw new Fail("1002", "账号或密码错误");
        if (!user.getString("_loginType").equals(r.str("userType"))) throw new Fail("1003", "账号类型不符，请切换登录方式");
        JSONObject res = new JSONObject(true);
        res.put("token", r.state.issueToken(user.getString("userId")));
        res.put("userInfo", r.state.userInfo(user));
        return res;
    }

    /** GetCodeParams {userPhone}: issues a 6-digit code for a known phone (ForgetPasswordActivity reads nothing). */
    static Object validCode(Req r) {
        if (r.state.find("users", "phoneNo", r.str("userPhone")) == null) throw new Fail("1301", "该手机号未注册");
        r.state.validCodes.put(r.str("userPhone"), String.format("%06d", new Random().nextInt(1000000)));
        return null;
    }

    /** ResetPwdParams {userPhone, newPwd (MD5), authCode}. */
    static Object resetPass(Req r) {
        JSONObject user = r.state.find("users", "phoneNo", r.str("userPhone"));
        if (user == null) throw new Fail("1301", "该手机号未注册");
        if (!r.str("authCode").equals(r.state.validCodes.get(r.str("userPhone")))) throw new Fail("1302", "验证码错误");
        r.state.validCodes.remove(r.str("userPhone"));
        user.put("_password", r.str("newPwd"));
        r.state.endTokens(user.getString("userId"));
        return null;
    }

    /** UpdatePwdParams {oldPwd, newPwd} (MD5); ends the user's sessions, so the app logs in again. */
    static Object updatePass(Req r) {
        if (!r.str("oldPwd").equals(r.user.getString("_password"))) throw new Fail("1304", "原密码错误");
        r.user.put("_password", r.str("newPwd"));
        r.state.endTokens(r.user.getString("userId"));
        return null;
    }

    /** LogoutParams {pushAppId, logoutTime}: ends this token. */
    static Object logout(Req r) {
        r.state.tokens.remove(r.token);
        return null;
    }

    /** Stores {stores: [Store {storeName}]} (ShopChooseActivity, StoreListAdapter). */
    static Object stores(Req r) {
        JSONArray list = new JSONArray();
        for (Object id : r.user.getJSONArray("_storeIds")) {
            JSONObject st = new JSONObject(true);
            st.put("storeName", r.state.find("stores", "erpStoreId", id).getString("erpStoreName"));
            list.add(st);
        }
        return map("stores", list);
    }

    /** BindGetuiParams {appId, clientId, alias}: records alias -> client id. */
    static Object bindAlias(Req r) {
        checkPush(r);
        r.state.aliases.computeIfAbsent(r.str("alias"), k -> new LinkedHashSet<>()).add(r.str("clientId"));
        return null;
    }

    static Object unbindAlias(Req r) {
        checkPush(r);
        r.state.aliases.remove(r.str("alias"));
        return null;
    }

    private static void checkPush(Req r) {
        if (r.num("appId") != r.state.data.getLongValue("pushAppId")) throw new Fail("6001", "推送应用不存在");
        if (r.state.find("users", "userId", r.str("alias")) == null) throw new Fail("6003", "别名无效");
    }

    // ---- home, messages, study platform ----

    /** QueryExceptionMsgListParams -> ExceptionMsgResult {messageInfos: [ExceptionMsgInfo], minMessageId} (ExceptionListActivity). */
    static Object messages(Req r) {
        r.own(r.num("userId"));
        Long start = r.param.getLong("startMessageId");
        List<JSONObject> page = new ArrayList<>();
        for (JSONObject m : r.state.list("messages")) {
            if (!m.getString("_userId").equals(r.user.getString("userId"))) continue;
            if (start != null && m.getLongValue("messageId") >= start) continue;
            page.add(m);
        }
        page.sort(Comparator.comparingLong((JSONObject m) -> m.getLongValue("messageId")).reversed());
        page = page.subList(0, Math.min(page.size(), r.param.getIntValue("limit")));
        JSONObject res = map("messageInfos", BackendState.clean(new JSONArray(new ArrayList<Object>(page))));
        res.put("minMessageId", page.isEmpty() ? null : page.get(page.size() - 1).getLong("messageId"));
        if (Boolean.TRUE.equals(r.param.getBoolean("markStateRead"))) for (JSONObject m : page) m.put("state", 1);
        return res;
    }

    /** UnreadTimesResult {unreadPlans} (MainActivity's study badge); Backend's study page marks them read. */
    static Object unreadTimes(Req r) {
        int n = 0;
        for (JSONObject plan : r.state.list("studyPlans")) {
            if (plan.getString("userId").equals(r.user.getString("userId")) && !plan.getBooleanValue("read")) n++;
        }
        return map("unreadPlans", n);
    }

    /** YXTResult {appUrl} (MainActivity.openCloudSchool appends "&cookie=..."). */
    static Object studyUrl(Req r) {
        return map("appUrl", "https://open.shop.example/study/index.html?userId=" + r.user.getString("userId"));
    }

    /** GetLpAdDeviceListParams {erpUserId, erpStoreId} -> AdDevices {deviceList: [AdDeviceInfo {deviceId, externalCode}]} (MainActivity, ChooseAdDeviceDialog). */
    static Object adDevices(Req r) {
        r.own(r.num("erpUserId"));
        return map("deviceList", r.store(r.num("erpStoreId")).getJSONArray("_adDevices"));
    }

    /** QueryApproveAbnormalTaskCountParam {erpStoreId} -> AbnormalTaskCountWebRes {prevDataCountList: [{moduleCode, count, display}]} (MainActivity). */
    static Object prevDataCount(Req r) {
        JSONObject store = r.store(r.num("erpStoreId"));
        int rechecks = 0, tasks = 0;
        for (JSONObject rec : r.state.list("recheckRecords")) {
            if (rec.getLongValue("_storeId") == r.num("erpStoreId") && "pending".equals(rec.getString("_status"))) rechecks++;
        }
        for (JSONObject t : r.state.list("abnormalTasks")) {
            if (t.getLongValue("_storeId") == r.num("erpStoreId") && t.getIntValue("processStatus") == 1) tasks++;
        }
        JSONArray list = new JSONArray();
        list.add(module(1, rechecks, store.getBooleanValue("_recheck")));
        list.add(module(2, tasks, store.getBooleanValue("_excepTask")));
        return map("prevDataCountList", list);
    }

    private static JSONObject module(int code, int count, boolean display) {
        JSONObject m = map("moduleCode", code);
        m.put("count", count);
        m.put("display", display);
        return m;
    }

    // ---- gates ----

    /** GetGateControlParams {erpStoreId} -> GateDeviceData {deviceData: [BusinessUnit {businessUnitCode, deviceList: [BusinessUnitDevice {id, type, externalCode, extField}]}]} (GateListActivity, GateVideoListAdapter). */
    static Object gates(Req r) {
        return map("deviceData", r.store(r.num("erpStoreId")).getJSONArray("_gates"));
    }

    /** GateControlCommond {erpStoreId, deviceId (controller), messageContent: MessageContent{ip, port, data: GateCommondRequest}} (GateCommander reads only the code). */
    static Object gateCommand(Req r) {
        JSONObject store = r.store(r.num("erpStoreId"));
        JSONObject content, body;
        try {
            content = JSON.parseObject(r.str("messageContent"));
            body = JSON.parseObject(content.getString("data")).getJSONObject("request").getJSONObject("body");
        } catch (RuntimeException e) {
            throw new Fail("7001", "门禁指令格式有误");
        }
        JSONObject unit = null, controller = null;
        for (JSONObject bu : BackendState.arr(store, "_gates")) {
            for (JSONObject d : BackendState.arr(bu, "deviceList")) {
                if (d.getIntValue("type") == 10 && d.getString("id").equals(r.str("deviceId"))) {
                    unit = bu;
                    controller = d;
                }
            }
        }
        if (unit == null) throw new Fail("7002", "门禁控制器不存在");
        JSONObject address = JSON.parseObject(controller.getString("extField"));
        if (!address.getString("ip").equals(content.getString("ip")) || !address.getString("port").equals(content.getString("port"))) {
            throw new Fail("7003", "门禁控制器地址不符");
        }
        if (!unit.getString("businessUnitCode").equals(body.getString("channel"))) throw new Fail("7004", "通道号不存在");
        JSONObject gate = null;
        for (JSONObject d : BackendState.arr(unit, "deviceList")) {
            if (d.getIntValue("type") == 8 && body.getString("flag") != null
                    && body.getString("flag").equals(JSON.parseObject(d.getString("extField")).getString("flag"))) gate = d;
        }
        if (gate == null) throw new Fail("7005", "闸门不存在");
        if (!Arrays.asList("open", "close", "openAlways").contains(body.getString("operation"))) throw new Fail("7006", "不支持的门禁操作");
        gate.put("_operation", body.getString("operation"));
        JSONObject cmd = map("erpStoreId", r.num("erpStoreId"));
        cmd.put("deviceId", r.str("deviceId"));
        cmd.put("channel", body.getString("channel"));
        cmd.put("flag", body.getString("flag"));
        cmd.put("operation", body.getString("operation"));
        cmd.put("time", System.currentTimeMillis());
        r.state.gateCommands.add(cmd);
        return null;
    }

    // ---- loss-prevention orders ----

    /** Orders matching GetLpCountParams / GetLpTotalCountParams / GetFinishOrderListParams / GetFreeBuyFinishOrderListParams, newest first. */
    private static List<JSONObject> lpOrders(Req r) {
        long storeId = r.num("erpStoreId");
        r.store(storeId);
        long userId = r.num("erpUserId");
        r.own(userId);
        int type = r.param.get("preventionOrderType") == null ? 0 : r.param.getIntValue("preventionOrderType");
        Long from = time(r.param.getString("startTime")), to = time(r.param.getString("endTime"));
        String suffix = r.str("phoneSuffix");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : r.state.list("lpOrders")) {
            long created = o.getLongValue("created");
            String phone = o.getJSONObject("order").getString("orderUserPhone");
            if (o.getIntValue("_preventionOrderType") != type || "pending".equals(o.getString("_status"))) continue;
            if (o.getLongValue("erpStoreId") != storeId) continue;
            if (userId != 0 && o.getLongValue("userId") != userId) continue;
            if (from != null && created < from || to != null && created > to) continue;
            if (!suffix.isEmpty() && (phone == null || !phone.endsWith(suffix))) continue;
            out.add(o);
        }
        out.sort(Comparator.comparingLong((JSONObject o) -> o.getLongValue("created")).reversed());
        return out;
    }

    /** wmsLossPreventionCount {count} (MainActivity). */
    static Object lpCount(Req r) {
        return map("count", lpOrders(r).size());
    }

    /** wmsLossPreventionList {list: [wmsLossPrevention {.., order: wmsProduceOrder {.., wareList}}]} (FinishLPOrderListActivity, LossPreventionAdapter). */
    static Object lpList(Req r) {
        return map("list", page(lpOrders(r), r.num("pageNum"), r.num("pageSize")));
    }

    private static JSONObject lpOrder(Req r) {
        JSONObject o = r.state.find("lpOrders", "orderId", r.num("orderId"));
        if (o == null) throw new Fail("2101", "订单不存在");
        if (o.getLongValue("erpStoreId") != r.num("erpStoreId")) throw new Fail("2102", "订单不属于当前门店");
        r.store(r.num("erpStoreId"));
        return o;
    }

    private static JSONObject pendingLpOrder(Req r) {
        JSONObject o = lpOrder(r);
        if (!"pending".equals(o.getString("_status"))) throw new Fail("2103", "该订单已处理");
        r.own(r.num("erpUserId"));
        o.put("userId", r.userId());
        return o;
    }

    /** GetOrderDetailParams -> wmsLossPrevention (LPOrderDetailActivity). */
    static Object lpDetail(Req r) {
        return lpOrder(r);
    }

    /** PassLpParams: the order passes and its prevention ends (no data read). */
    static Object lpPass(Req r) {
        pendingLpOrder(r).put("_status", "passed");
        return null;
    }

    /** CancelOrderLpParams: the order is cancelled with one of the cancel reasons (no data read). */
    static Object lpCancel(Req r) {
        JSONObject reason = r.state.find("cancelReasons", "cancelReasonCode", r.num("cancelReasonCode"));
        if (reason == null) throw new Fail("2104", "请选择取消原因");
        JSONObject o = pendingLpOrder(r);
        o.put("_status", "cancelled");
        o.put("_cancelReasonCode", reason.getLongValue("cancelReasonCode"));
        return null;
    }

    /** CancelReason {reasonList: [CancelReasonObj {cancelReasonCode, cancelReasonDesc}]} (LPOrderDetailActivity, CancelReasonAdapter). */
    static Object cancelReasons(Req r) {
        return map("reasonList", r.state.data.getJSONArray("cancelReasons"));
    }

    // ---- abnormal tasks ----

    /** AbnormalTaskDetailWebRes {taskId, cashierNo, cartDeviceId, orderId, orderPayTimeText, abnormalPriceTotal, memberInfo, abnormalOrderRecords}. */
    private static JSONObject task(Req r, JSONObject t) {
        JSONObject o = (JSONObject) BackendState.clean(t);
        long total = 0;
        for (JSONObject rec : BackendState.arr(t, "abnormalOrderRecords")) total += rec.getLongValue("abnormalPriceAmount");
        o.put("abnormalPriceTotal", total);
        o.put("memberInfo", member(r, t.getLongValue("_memberId")));
        return o;
    }

    /** memberInfo {memberId, phone, photoUrl, abnormalLevel, abnormalOrderCount, abnormalWareCount, abnormalPriceAmount, resumeTimes, abnormalTimeText}. */
    private static JSONObject member(Req r, long memberId) {
        JSONObject m = (JSONObject) BackendState.clean(r.state.find("members", "memberId", memberId));
        if (m == null) return null; // a task without a member (no _memberId): no memberInfo
        long wares = 0, price = 0;
        String last = "";
        List<JSONObject> history = history(r, memberId, 0);
        for (JSONObject rec : history) {
            wares += rec.getLongValue("abnormalWareCount");
            price += rec.getLongValue("abnormalPriceAmount");
            if (rec.getString("orderPayTimeText").compareTo(last) > 0) last = rec.getString("orderPayTimeText");
        }
        int handled = 0;
        for (JSONObject t : r.state.list("abnormalTasks")) {
            if (t.getLongValue("_memberId") == memberId && t.getIntValue("processStatus") == 2) handled++;
        }
        m.put("abnormalOrderCount", history.size());
        m.put("abnormalWareCount", wares);
        m.put("abnormalPriceAmount", price);
        m.put("resumeTimes", handled);
        m.put("abnormalTimeText", last);
        return m;
    }

    /** The member's abnormal order records over all tasks (of the vender's stores when venderId != 0), newest first. */
    private static List<JSONObject> history(Req r, long memberId, long venderId) {
        Map<Long, JSONObject> recs = new LinkedHashMap<>();
        for (JSONObject t : r.state.list("abnormalTasks")) {
            JSONObject store = r.state.find("stores", "erpStoreId", t.getLongValue("_storeId"));
            if (t.getLongValue("_memberId") != memberId || venderId != 0 && store.getLongValue("venderId") != venderId) continue;
            for (JSONObject rec : BackendState.arr(t, "abnormalOrderRecords")) recs.putIfAbsent(rec.getLongValue("orderId"), rec);
        }
        List<JSONObject> out = new ArrayList<>(recs.values());
        out.sort(Comparator.comparing((JSONObject rec) -> rec.getString("orderPayTimeText")).reversed());
        return out;
    }

    /** QueryAbnormalTaskPageListParam -> AbnormalTaskPageWebRes {abnormalTaskRecords: [task as in the detail]} (ExcepTaskListActivity, AbnormalTaskAdapter). */
    static Object taskList(Req r) {
        r.store(r.num("erpStoreId"));
        int status = r.param.get("processStatus") == null ? 1 : r.param.getIntValue("processStatus");
        List<JSONObject> tasks = new ArrayList<>();
        for (JSONObject t : r.state.list("abnormalTasks")) {
            if (t.getLongValue("_storeId") == r.num("erpStoreId") && t.getIntValue("processStatus") == status) tasks.add(t);
        }
        JSONArray rows = new JSONArray();
        for (Object t : page(tasks, r.num("currentPage"), r.num("pageSize"))) rows.add(task(r, (JSONObject) t));
        return map("abnormalTaskRecords", rows);
    }

    private static JSONObject findTask(Req r) {
        JSONObject t = r.state.find("abnormalTasks", "taskId", r.num("taskId"));
        if (t == null) throw new Fail("3001", "任务不存在");
        r.store(t.getLongValue("_storeId"));
        return t;
    }

    /** QueryAbnormalTaskDetailParam {taskId} -> AbnormalTaskDetailWebRes (ExcepTaskDetailsActivity, AbnormalOrderSelectAdapter). */
    static Object taskDetail(Req r) {
        return task(r, findTask(r));
    }

    /** SubmitAbnormalResultParam {taskId, handleType, recoverPriceTotal, remark, blacklistDetailIds (order ids)}; answer not read. */
    static Object taskSubmit(Req r) {
        JSONObject t = findTask(r);
        if (t.getIntValue("processStatus") != 1) throw new Fail("3002", "该任务已处理");
        int handleType = (int) r.num("handleType");
        if (handleType < 1 || handleType > 3) throw new Fail("3003", "请选择处理方式");
        if (r.num("recoverPriceTotal") < 0) throw new Fail("3004", "追回金额有误");
        JSONArray ids = r.param.getJSONArray("blacklistDetailIds");
        if (ids == null || ids.isEmpty()) throw new Fail("3005", "请至少选择一条异常订单");
        List<JSONObject> chosen = new ArrayList<>();
        for (Object id : ids) {
            JSONObject rec = null;
            for (JSONObject x : BackendState.arr(t, "abnormalOrderRecords")) if (x.getString("orderId").equals(id.toString())) rec = x;
            if (rec == null) throw new Fail("3006", "异常订单不属于该任务");
            chosen.add(rec);
        }
        for (JSONObject rec : chosen) {
            rec.put("abnormalProcessStatus", 2);
            rec.put("handleType", handleType);
        }
        t.put("processStatus", 2);
        t.put("handleType", handleType);
        t.put("recoverPriceTotal", r.num("recoverPriceTotal"));
        t.put("remark", r.str("remark"));
        return null;
    }

    /** QueryAbnormalOrderPageListParam {orderUserId, vendorId, currentPage, pageSize, abnormalProcessStatus (0 = all)} -> AbnormalOrderPageWebRes {abnormalOrderRecords} (ExcepTaskHistoryActivity, AbnormalOrderAdapter). */
    static Object memberOrders(Req r) {
        if (r.state.find("members", "memberId", r.num("orderUserId")) == null) throw new Fail("3101", "会员不存在");
        List<JSONObject> recs = new ArrayList<>();
        for (JSONObject rec : history(r, r.num("orderUserId"), r.num("vendorId"))) {
            if (r.num("abnormalProcessStatus") == 0 || rec.getIntValue("abnormalProcessStatus") == r.num("abnormalProcessStatus")) recs.add(rec);
        }
        return map("abnormalOrderRecords", page(recs, r.num("currentPage"), r.num("pageSize")));
    }

    // ---- miss-recheck ----

    /** AbnormalApproveDetailData {id, cashierNo, cartDeviceId, orderId, orderPayTimeText, orderUserId, phone, photoUrl, wareAmtDeductVenderPromotion, abnormalWareCount, abnormalVideoUrl, abnormalVideoBreviaryUrl, orderWareList, abnormalWareList}. */
    private static JSONObject recheck(JSONObject rec) {
        JSONObject o = (JSONObject) BackendState.clean(rec);
        long amount = 0, pieces = 0;
        for (JSONObject w : BackendState.arr(rec, "orderWareList")) amount += w.getLongValue("wareAmtDeductVenderPromotion");
        for (JSONObject w : BackendState.arr(rec, "abnormalWareList")) if (w.getIntValue("approveStatus") != 2) pieces += w.getLongValue("wareCount");
        o.put("wareAmtDeductVenderPromotion", amount);
        o.put("abnormalWareCount", pieces);
        return o;
    }

    /** AbnormalApproveListParam (user, page, size) -> AbnormalApproveListDetails {list: [AbnormalApproveListDetail]} (RecheckListActivity, RecheckListAdapter). */
    static Object recheckList(Req r) {
        r.own(r.num("userId"));
        List<JSONObject> recs = new ArrayList<>();
        for (JSONObject rec : r.state.list("recheckRecords")) {
            if (rec.getString("_userId").equals(r.user.getString("userId")) && "pending".equals(rec.getString("_status"))) recs.add(rec);
        }
        JSONArray rows = new JSONArray();
        for (Object rec : page(recs, r.num("currentPage"), r.num("pageSize"))) rows.add(recheck((JSONObject) rec));
        return map("list", rows);
    }

    /** The record whose id the param sends under key. */
    private static JSONObject findRecheck(Req r, String key) {
        JSONObject rec = r.state.find("recheckRecords", "id", r.num(key));
        if (rec == null) throw new Fail("4001", "复核记录不存在");
        if (r.num("erpStoreId") != 0 && r.num("erpStoreId") != rec.getLongValue("_storeId")) throw new Fail("4002", "记录不属于当前门店");
        r.store(rec.getLongValue("_storeId"));
        return rec;
    }

    /** AbnormalApproveDetailParam (store, record id) -> AbnormalApproveDetailData (RecheckDetailsActivity, ScanWareAdapter, OrderWareAdapter). */
    static Object recheckDetail(Req r) {
        return recheck(findRecheck(r, "id"));
    }

    /** AbnormalApproveWareInfoParam (record id, ware code) -> AbnormalApproveWareInfoData {wareName, wareCode, warePrice} (RecheckScanActivity, RecheckInputCodeActivity). */
    static Object wareInfo(Req r) {
        findRecheck(r, "blacklistDetailId");
        JSONObject ware = r.state.find("wares", "wareCode", r.str("wareCode"));
        if (ware == null) throw new Fail("4003", "未找到该商品");
        return ware;
    }

    /** AbnormalApproveSubmitParam (record id, store, abnormalWareList with approveStatus 3 / 4); answer not read. */
    static Object recheckSubmit(Req r) {
        JSONObject rec = findRecheck(r, "id");
        if (!"pending".equals(rec.getString("_status"))) throw new Fail("4004", "该记录已复核");
        JSONArray sent = r.param.getJSONArray("abnormalWareList");
        Map<Long, JSONObject> decided = new HashMap<>();
        for (Object o : sent == null ? new JSONArray() : sent) {
            JSONObject w = (JSONObject) o;
            JSONObject mine = null;
            for (JSONObject x : BackendState.arr(rec, "abnormalWareList")) if (x.getLongValue("id") == w.getLongValue("id")) mine = x;
            if (mine == null) throw new Fail("4005", "商品不属于该复核记录");
            int st = w.getIntValue("approveStatus");
            if (st == 4 && (w.getString("rejectReason") == null || w.getString("rejectReason").trim().isEmpty())) throw new Fail("4007", "请填写驳回原因");
            if (st == 3 && (w.getIntValue("wareCount") < 1 || w.getString("wareName") == null)) throw new Fail("4008", "漏扫商品信息不完整");
            if (st == 3 || st == 4) decided.put(mine.getLongValue("id"), w);
        }
        for (JSONObject w : BackendState.arr(rec, "abnormalWareList")) {
            if (w.getIntValue("approveStatus") == 1 && !decided.containsKey(w.getLongValue("id"))) throw new Fail("4006", "还有商品未复核");
        }
        for (JSONObject w : BackendState.arr(rec, "abnormalWareList")) {
            JSONObject d = decided.get(w.getLongValue("id"));
            if (d == null) continue;
            w.put("approveStatus", d.getIntValue("approveStatus"));
            if (d.getIntValue("approveStatus") == 4) w.put("rejectReason", d.getString("rejectReason"));
            else for (String k : new String[]{"wareName", "wareCode", "warePrice", "wareCount"}) w.put(k, d.get(k));
        }
        rec.put("_status", "done");
        return null;
    }

    // ---- helpers ----

    static JSONObject map(String key, Object value) {
        JSONObject o = new JSONObject(true);
        o.put(key, value);
        return o;
    }

    /** Page pageNum (from 1) of pageSize (20 when absent). */
    static JSONArray page(List<JSONObject> all, long pageNum, long pageSize) {
        int size = pageSize <= 0 ? 20 : (int) pageSize;
        int from = (int) Math.max(0, (Math.max(1, pageNum) - 1) * size);
        return new JSONArray(new ArrayList<Object>(all.subList(Math.min(from, all.size()), Math.min(from + size, all.size()))));
    }

    /** A time bound sent as "yyyy-MM-dd HH:mm:ss" text; null when absent. */
    static Long time(String v) {
        if (v == null) return null;
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(v).getTime();
        } catch (ParseException e) {
            throw new Fail("1103", "时间格式有误");
        }
    }
}
