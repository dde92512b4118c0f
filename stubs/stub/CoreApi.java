// Stand-in for the app's backend (the real one can't be had): login, update check, model list and
// holidays, answered from the records of the stand-in's data file.
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static stub.BackendStub.msg;
import static stub.BackendStub.num;
import static stub.BackendStub.ok;
import static stub.BackendStub.str;

public class CoreApi {

    public static void register(BackendStub s) {
        s.onOpen("/salestat/userLogin", CoreApi::login);
        s.onOpen("/search/online/getnpk", CoreApi::updateUrl);
        s.onOpen("/salestat/getSalesDetail/getNpk", CoreApi::updateInfo);
        s.on("/salestat/saleCount/v2/getProductCateInfo", CoreApi::models);
        s.on("/salestat/holidayDay/getHolidayDay", CoreApi::holidays);
    }

    /** username, password (lower-case hex MD5), devicecode, version. */
    static Object login(Map<String, String> p, BackendStub.Req r) throws Exception {
        String name = p.getOrDefault("username", ""), pwd = p.getOrDefault("password", "");
        if (name.isEmpty() || pwd.isEmpty()) return msg(301, "用户名或密码不能为空");
        JsonObject u = r.stub.user(name);
        if (u == null || !passwordMd5(u).equalsIgnoreCase(pwd)) return msg(301, "用户名或密码错误");
        r.headers.put("Set-Cookie", "JSESSIONID=" + r.stub.newSession(name) + "; Path=/");
        JsonObject data = new JsonObject();
        for (Map.Entry<String, JsonElement> e : u.entrySet()) {
            if (!e.getKey().startsWith("password")) data.add(e.getKey(), e.getValue());
        }
        JsonObject o = ok(300, "data", data);
        o.addProperty("message", "登录成功");
        return o;
    }

    /** The user's password as the app sends it: "password_md5" if stored, else MD5 of the plain "password". */
    public static String passwordMd5(JsonObject u) throws Exception {
        if (u.has("password_md5")) return str(u, "password_md5");
        return md5(str(u, "password"));
    }

    public static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, d));
    }

    /** Update packages named npkname, newest first: msgCode 309, obj[{ver, packagename, fileurl, upgradeuseflag}]. */
    static Object updateUrl(Map<String, String> p, BackendStub.Req r) {
        String npk = p.getOrDefault("npkname", "");
        JsonArray obj = new JsonArray();
        for (JsonObject u : newestFirst(r.stub.records("update"))) {
            if (!npk.isEmpty() && u.has("npkname") && !str(u, "npkname").equals(npk)) continue;
            JsonObject o = new JsonObject();
            for (String k : new String[]{"ver", "packagename", "fileurl", "upgradeuseflag"}) o.add(k, u.get(k));
            obj.add(o);
        }
        if (obj.size() == 0) return msg(310, "未找到安装包: " + npk);
        return ok(309, "obj", obj);
    }

    /** Notes of the newest package of apk_type: msgCode 302, data{version_number, updated_details, create_time}. */
    static Object updateInfo(Map<String, String> p, BackendStub.Req r) {
        String type = p.getOrDefault("apk_type", "");
        for (JsonObject u : newestFirst(r.stub.records("update"))) {
            if (!type.isEmpty() && u.has("apk_type") && !str(u, "apk_type").equals(type)) continue;
            JsonObject d = new JsonObject();
            d.addProperty("version_number", str(u, "ver"));
            d.addProperty("updated_details", str(u, "details"));
            d.addProperty("create_time", str(u, "create_time"));
            return ok(302, "data", d);
        }
        return msg(303, "暂无更新说明");
    }

    static List<JsonObject> newestFirst(JsonArray a) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : a) l.add(e.getAsJsonObject());
        l.sort((x, y) -> compareVersion(str(y, "ver"), str(x, "ver")));
        return l;
    }

    static int compareVersion(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(i < x.length ? num(x[i]) : 0, i < y.length ? num(y[i]) : 0);
            if (c != 0) return c;
        }
        return 0;
    }

    /**
     * Categories with their products for list flag (none = 0 sales, 1 activation, 2 e-bag): a category or
     * product is in the lists its "flags" name (default [0]; a product inherits its category's).
     */
    static Object models(Map<String, String> p, BackendStub.Req r) {
        int flag = num(p.getOrDefault("flag", "0"));
        JsonArray data = new JsonArray();
        for (JsonElement ce : r.stub.records("categories")) {
            JsonObject c = ce.getAsJsonObject();
            if (!inList(c.get("flags"), flag)) continue;
            JsonArray products = new JsonArray();
            for (JsonElement pe : c.getAsJsonArray("products")) {
                JsonObject pr = pe.getAsJsonObject();
                if (pr.has("flags") && !inList(pr.get("flags"), flag)) continue;
                JsonObject o = new JsonObject();
                o.addProperty("product_id", str(pr, "product_id"));
                o.addProperty("product_name", str(pr, "product_name"));
                o.addProperty("user_group_id", pr.has("user_group_id") ? pr.get("user_group_id").getAsInt() : 0);
                products.add(o);
            }
            if (products.size() == 0) continue;
            JsonObject o = new JsonObject();
            o.addProperty("p_category_id", str(c, "p_category_id"));
            o.addProperty("p_category_name", str(c, "p_category_name"));
            o.addProperty("cate_index", str(c, "cate_index"));
            o.add("productDetailList", products);
            data.add(o);
        }
        return ok(302, "data", data);
    }

    private static boolean inList(JsonElement flags, int flag) {
        if (flags == null || flags.isJsonNull()) return flag == 0;
        for (JsonElement f : flags.getAsJsonArray()) if (f.getAsInt() == flag) return true;
        return false;
    }

    /**
     * Every day of the holiday periods ({start, end, flag (default 1), marks{date: name}}), sorted by date:
     * msgCode 302, data[{date, flag, mark}] (mark only on the named days). Optional year=YYYY keeps that year.
     */
    static Object holidays(Map<String, String> p, BackendStub.Req r) {
        String year = p.getOrDefault("year", "");
        TreeMap<String, JsonObject> days = new TreeMap<>();
        for (JsonElement he : r.stub.records("holidays")) {
            JsonObject h = he.getAsJsonObject();
            JsonObject marks = h.has("marks") ? h.getAsJsonObject("marks") : new JsonObject();
            int flag = h.has("flag") ? h.get("flag").getAsInt() : 1;
            for (LocalDate d = LocalDate.parse(str(h, "start")); !d.isAfter(LocalDate.parse(str(h, "end"))); d = d.plusDays(1)) {
                String date = d.toString();
                if (!year.isEmpty() && !date.startsWith(year)) continue;
                JsonObject o = new JsonObject();
                o.addProperty("date", date);
                o.addProperty("flag", flag);
                if (marks.has(date)) o.addProperty("mark", str(marks, date));
                days.put(date, o);
            }
        }
        JsonArray data = new JsonArray();
        days.values().forEach(data::add);
        return ok(302, "data", data);
    }
}
