// Stand-in for the app's backend (the real one can't be had): terminal (柜员机) binding and program versions,
// computed from the records "terminals", "terminal_products", "terminal_versions", "terminal_people" and
// "stat_regions" of the stand-in's data file, per area or person, product ids, versions and sort order.
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import static stub.BackendStub.msg;
import static stub.BackendStub.ok;
import static stub.BackendStub.str;
import static stub.EbagApi.children;
import static stub.BackendStub.num;
import static stub.EbagApi.obj;
import static stub.BackendStub.pct;

public class MachineApi {

    static final String AREA = "/salestat/saleCount/area/";

    public static void register(BackendStub s) {
        s.on(AREA + "getProductInfo", MachineApi::products);
        s.on(AREA + "getVersionInfo", MachineApi::versions);
        s.on(AREA + "getAreaCountInfo", (p, r) -> answer(p, r, false, MachineApi::byRegion));
        s.on(AREA + "getPeopleCountInfo", (p, r) -> answer(p, r, false, MachineApi::byPerson));
        s.on(AREA + "getProductAreaCountInfo", (p, r) -> answer(p, r, false, MachineApi::devices));
        s.on(AREA + "getSalesForAreaVersion", (p, r) -> answer(p, r, true, MachineApi::byRegion));
        s.on(AREA + "getSalesForPeopleVersion", (p, r) -> answer(p, r, true, MachineApi::byPerson));
        s.on(AREA + "searchSalesVersion", (p, r) -> answer(p, r, true, MachineApi::distribution));
    }

    /** One request: the user's terminals of the chosen products; counted are the bound ones, or those on the chosen versions. */
    static final class Q {
        BackendStub stub;
        Map<String, String> p;
        List<JsonObject> devices = new ArrayList<>();
        Set<String> versions;
        String root;

        boolean counted(JsonObject d) {
            return versions == null ? d.get("bound").getAsBoolean() : versions.contains(str(d, "version"));
        }

        /** Devices of a region (area id) or of a person and everyone below (account id). */
        Predicate<JsonObject> scope(String id, boolean person) {
            if (id.equals("0") || id.isEmpty()) return d -> true;
            return person ? d -> below(stub, str(d, "userid"), id) : d -> EbagApi.under(stub, "stat_regions", str(d, "area_id"), id);
        }

        JsonObject row(String nameKey, String name, String idKey, int id, Predicate<JsonObject> in) {
            int all = 0, n = 0;
            for (JsonObject d : devices) {
                if (!in.test(d)) continue;
                all++;
                if (counted(d)) n++;
            }
            return obj(nameKey, name, idKey, id, "productTotal", all, "networkTotal", n, "networkTrueTotal", n, "percent", pct(n, all));
        }
    }

    interface Answer {
        JsonObject data(Q q);
    }

    static Object answer(Map<String, String> p, BackendStub.Req r, boolean version, Answer a) {
        if (r.user == null || !String.valueOf(r.user.get("userid")).equals(p.get("primary_accountid"))) return msg(303, "用户不匹配");
        Q q = new Q();
        q.stub = r.stub;
        q.p = new HashMap<>(p);
        if ("1".equals(p.get("level"))) { // level 1 is the top of the user's reach, whatever id comes with it
            q.p.put("areaid", "0");
            if (p.containsKey("accountid")) q.p.put("accountid", "0");
        }
        q.root = p.get("primary_accountid");
        Set<String> ids = new HashSet<>(Arrays.asList(p.getOrDefault(version ? "productid" : "productids", "all").split(",")));
        if (version) {
            String v = p.getOrDefault("versions", "lastest");
            q.versions = new HashSet<>(v.equals("lastest") ? newest(r.stub) : Arrays.asList(v.split(",")));
        }
        for (JsonElement e : r.stub.records("terminals")) {
            JsonObject d = e.getAsJsonObject();
            if ((ids.contains("all") || ids.contains(str(d, "product_id"))) && below(r.stub, str(d, "userid"), q.root)) q.devices.add(d);
        }
        return ok(302, "data", a.data(q));
    }

    /** True when the person is the account or works below it. */
    static boolean below(BackendStub s, String userid, String account) {
        for (String u = userid; u != null; ) {
            if (u.equals(account)) return true;
            String up = null;
            for (JsonElement e : s.records("terminal_people")) if (str(e.getAsJsonObject(), "userid").equals(u)) up = str(e.getAsJsonObject(), "parent");
            u = up;
        }
        return false;
    }

    /** Each product's newest version (by date). */
    static List<String> newest(BackendStub s) {
        List<String> l = new ArrayList<>();
        for (JsonElement pe : s.records("terminal_products")) {
            List<JsonObject> v = versionsOf(s, str(pe.getAsJsonObject(), "product_id"));
            if (!v.isEmpty()) l.add(str(v.get(0), "full_version"));
        }
        return l;
    }

    static List<JsonObject> versionsOf(BackendStub s, String productId) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : s.records("terminal_versions")) if (str(e.getAsJsonObject(), "product_id").equals(productId)) l.add(e.getAsJsonObject());
        l.sort(Comparator.comparing((JsonObject v) -> str(v, "date")).reversed());
        return l;
    }

    /** orderby: 1/2 devices, 3/4 counted, 5/6 percent; odd descending, even ascending. */
    static JsonArray sorted(Q q, List<JsonObject> rows) {
        int by = num(q.p.getOrDefault("orderby", "1"));
        String key = by <= 2 ? "productTotal" : by <= 4 ? "networkTrueTotal" : "percent";
        Comparator<JsonObject> c = Comparator.comparingDouble(o -> o.get(key).getAsDouble());
        rows.sort(by % 2 == 1 ? c.reversed() : c);
        JsonArray a = new JsonArray();
        rows.forEach(a::add);
        return a;
    }

    /** The area's child regions, the area itself as the summary. */
    static JsonObject byRegion(Q q) {
        String area = q.p.getOrDefault("areaid", "0");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : children(q.stub, "stat_regions", area)) {
            rows.add(q.row("areaname", str(c, "name"), "areaid", num(str(c, "id")), q.scope(str(c, "id"), false)));
        }
        JsonObject d = q.row("areaname", "", "areaid", num(area), q.scope(area, false));
        d.add("areaCountList", sorted(q, rows));
        return d;
    }

    /** The people right below the account (the user at the top), with everyone below them. */
    static JsonObject byPerson(Q q) {
        String account = q.p.getOrDefault("accountid", "0");
        if (account.equals("0")) account = q.root;
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : q.stub.records("terminal_people")) {
            JsonObject u = e.getAsJsonObject();
            if (!str(u, "parent").equals(account)) continue;
            JsonObject row = q.row("username", str(u, "username"), "userid", num(str(u, "userid")), q.scope(str(u, "userid"), true));
            row.addProperty("roleid", u.get("roleid").getAsInt());
            row.addProperty("remark", str(u, "remark"));
            rows.add(row);
        }
        JsonObject d = q.row("username", "", "userid", num(account), q.scope(account, true));
        d.add("peopleStatistics", sorted(q, rows));
        return d;
    }

    /** Predicate of the request's scope: an area, or a person (accountid, level 6). */
    static Predicate<JsonObject> scope(Q q) {
        return q.p.containsKey("accountid") ? q.scope(q.p.get("accountid"), true) : q.scope(q.p.getOrDefault("areaid", "0"), false);
    }

    /** The terminals of the scope, one row per outlet and product. */
    static JsonObject devices(Q q) {
        Predicate<JsonObject> in = scope(q);
        List<JsonObject> rows = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (JsonObject d : q.devices) {
            String outlet = str(d, "networkid"), product = str(d, "product_id");
            if (!in.test(d) || !seen.add(outlet + "/" + product)) continue;
            rows.add(q.row("product_name", str(d, "network") + " " + productName(q.stub, product), "networkid", num(outlet),
                    in.and(o -> str(o, "networkid").equals(outlet) && str(o, "product_id").equals(product))));
        }
        JsonObject d = q.row("product_name", "", "networkid", 0, in);
        d.add("productStatistics", sorted(q, rows));
        return d;
    }

    /** The product's versions in the scope with their share; flag 1 marks the newest. */
    static JsonObject distribution(Q q) {
        Predicate<JsonObject> in = scope(q);
        String product = q.p.getOrDefault("productid", "");
        List<JsonObject> all = versionsOf(q.stub, product);
        long total = q.devices.stream().filter(in).count();
        JsonArray a = new JsonArray();
        for (JsonObject v : all) {
            String name = str(v, "full_version");
            long n = q.devices.stream().filter(in).filter(d -> str(d, "version").equals(name)).count();
            a.add(obj("full_version", name, "networkTrueTotal", n, "percent", pct(n, total), "flag", v == all.get(0) ? 1 : 0));
        }
        JsonObject d = obj("networkTrueTotal", total);
        d.add("productStatistics", a);
        return d;
    }

    static String productName(BackendStub s, String id) {
        for (JsonElement e : s.records("terminal_products")) if (str(e.getAsJsonObject(), "product_id").equals(id)) return str(e.getAsJsonObject(), "product_name");
        return id;
    }

    /** The product list: all, and the preschool ones (flag 1). */
    static Object products(Map<String, String> p, BackendStub.Req r) {
        JsonArray all = r.stub.records("terminal_products"), preschool = new JsonArray();
        for (JsonElement e : all) if (e.getAsJsonObject().get("flag").getAsInt() == 1) preschool.add(e);
        JsonObject d = new JsonObject();
        d.add("preschool", preschool);
        d.add("all", all);
        return ok(302, "data", d);
    }

    /** A product's versions, newest first. */
    static Object versions(Map<String, String> p, BackendStub.Req r) {
        JsonArray a = new JsonArray();
        for (JsonObject v : versionsOf(r.stub, p.getOrDefault("product_id", ""))) {
            a.add(obj("product_id", v.get("product_id").getAsInt(), "full_version", str(v, "full_version"),
                    "big_version", str(v, "big_version"), "small_version", str(v, "small_version")));
        }
        return ok(302, "data", a);
    }
}
