// Stand-in for the app's backend (the real one can't be had): sales totals by area and by subordinate,
// the sales detail modes and outlet info, computed from the "sale_*" records of the stand-in's data file.
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.UnaryOperator;

import static stub.BackendStub.msg;
import static stub.BackendStub.pct;
import static stub.BackendStub.growth;
import static stub.BackendStub.ok;
import static stub.BackendStub.str;

public class SalesApi {

    static final String[] GRADES = {"一年级", "二年级", "三年级", "四年级", "五年级", "六年级", "初一", "初二", "初三", "高一", "高二", "高三"};
    static final String[] STAGES = {"小学", "初中", "高中"};

    public static void register(BackendStub s) {
        String c = "/salestat/saleCount/";
        s.on(c + "getSalesForArea", SalesApi::forArea);
        s.on(c + "getSalesForPeople", SalesApi::forPeople);
        s.on(c + "getCategorySales", (p, r) -> { Q q = new Q(p, r); return rank(q, o -> q.category(q.product), (k, o) -> o.addProperty("p_category_name", k), "categoryRate", "percent"); });
        s.on(c + "getRateOfStat", (p, r) -> { Q q = new Q(p, r); return rank(q, o -> q.productName(), (k, o) -> o.addProperty("productname", k), "productRate", "percent"); });
        s.on(c + "getSalesForTime", SalesApi::trend);
        s.on(c + "v2/QOQ/areaRingThan", SalesApi::qoq);
        s.on(c + "v2/QOQ/puisneRingThan", SalesApi::qoq);
        s.on(c + "v2/getSalesRateForArea", (p, r) -> yoy(p, r, false));
        s.on("/salestat/saleCountYoY/v3/getSalesRateForArea", (p, r) -> yoy(p, r, true));
        s.on(c + "v2/areaRanking/getAreaRanking", SalesApi::networkRank);
        s.on(c + "v2/lowerLevelRanking/getRanking", SalesApi::networkRank);
        s.on(c + "v2/getGuideRanking", SalesApi::guideRank);
        s.on(c + "gradeLevelCount", (p, r) -> grades(p, r, 0));
        s.on(c + "gradeLevelYOY", (p, r) -> grades(p, r, 1));
        s.on(c + "gradeLevelRingThan", (p, r) -> grades(p, r, 2));
        s.on("/salestat/getSalesForAreaYoY/getSalesForAreaYoY", SalesApi::areaYoY);
        s.on("/salestat/ChannelCount/areaRatio", SalesApi::retail);
        s.on("/salestat/ChannelCount/lowerRatio", SalesApi::retail);
    }

    /** A request over the sale records: its filters (products, channel, reach account, area) and the record at hand. */
    static class Q {
        final Map<String, String> p;
        final BackendStub s;
        final Map<String, JsonObject> areas = new LinkedHashMap<>(), outlets = new LinkedHashMap<>(), accounts = new LinkedHashMap<>();
        final boolean money;
        final String account, scope;
        JsonObject sale;
        String product;

        Q(Map<String, String> p, BackendStub.Req r) {
            this.p = p;
            this.s = r.stub;
            index(areas, "sale_areas", "id");
            index(outlets, "sale_outlets", "id");
            index(outlets, "net_outlets", "id");
            index(accounts, "sale_accounts", "userid");
            money = "1".equals(p.get("countType"));
            account = first("accountid", "userid", "primaryAccountid", "primary_accountid");
            scope = first("networkid", "areaid", "districtid");
        }

        private void index(Map<String, JsonObject> m, String key, String id) {
            for (JsonElement e : s.records(key)) m.put(str(e.getAsJsonObject(), id), e.getAsJsonObject());
        }

        /** The first of the parameters given with a value other than 0. */
        String first(String... keys) {
            for (String k : keys) {
                String v = p.getOrDefault(k, "");
                if (!v.isEmpty() && !v.equals("0") && !v.equals("null")) return v;
            }
            return "";
        }

        /** Province, city, district and outlet ids of the record. */
        List<String> path(JsonObject sale) {
            List<String> l = new ArrayList<>();
            String id = str(sale, "outlet");
            l.add(id);
            for (String a = str(outlets.get(id), "district"); areas.containsKey(a); a = str(areas.get(a), "parent")) l.add(0, a);
            return l;
        }

        /** The selling account and its superiors. */
        List<String> chain(JsonObject sale) {
            List<String> l = new ArrayList<>();
            for (String a = str(sale, "account"); accounts.containsKey(a) && !l.contains(a); a = str(accounts.get(a), "superior")) l.add(a);
            return l;
        }

        JsonObject productRec(String id) {
            for (JsonElement c : s.records("categories")) {
                for (JsonElement pe : c.getAsJsonObject().getAsJsonArray("products")) {
                    if (str(pe.getAsJsonObject(), "product_id").equals(id)) {
                        JsonObject o = pe.getAsJsonObject().deepCopy();
                        o.addProperty("category_id", str(c.getAsJsonObject(), "p_category_id"));
                        o.addProperty("category", str(c.getAsJsonObject(), "p_category_name"));
                        return o;
                    }
                }
            }
            return new JsonObject();
        }

        String category(String product) { return str(productRec(product), "category"); }

        String productName() { return str(productRec(product), "product_name"); }

        boolean productOk(String product) {
            String ids = first("productids", "productIds"), cats = first("p_category_ids", "categoryIds");
            if (!ids.isEmpty()) return List.of(ids.split(",")).contains(product);
            return cats.isEmpty() || List.of(cats.split(",")).contains(str(productRec(product), "category_id"));
        }

        static boolean channelOk(String flags, String channel) {
            return flags.isEmpty() || flags.equals("0") || List.of(flags.split(",")).contains(channel);
        }

        /** The records between the dates in the request's products, channel (or the given one), reach and area. */
        List<JsonObject> sales(LocalDate from, LocalDate to, String channelFlag) {
            List<JsonObject> l = new ArrayList<>();
            for (JsonElement e : s.records("sale_records")) {
                JsonObject o = e.getAsJsonObject();
                LocalDate d = LocalDate.parse(str(o, "date"));
                if (d.isBefore(from) || d.isAfter(to) || !productOk(str(o, "product")) || !channelOk(channelFlag, str(o, "channel"))) continue;
                if (!account.isEmpty() && !chain(o).contains(account)) continue;
                if (!scope.isEmpty() && !path(o).contains(scope)) continue;
                l.add(o);
            }
            return l;
        }

        List<JsonObject> sales(LocalDate from, LocalDate to) { return sales(from, to, p.getOrDefault("channelFlag", "0")); }

        List<JsonObject> sales() { return sales(date("start"), date("end")); }

        LocalDate date(String key) { return LocalDate.parse(p.get(key)); }

        long value(JsonObject sale) { return sale.get(money ? "money" : "units").getAsLong(); }

        long sum(List<JsonObject> l) {
            long t = 0;
            for (JsonObject o : l) t += value(o);
            return t;
        }

        /** Sums of the records by key, in the order keys first appear (or of the keys given, zero included). */
        Map<String, Long> group(List<JsonObject> l, Function<JsonObject, String> key, List<String> keys) {
            Map<String, Long> m = new LinkedHashMap<>();
            for (String k : keys) m.put(k, 0L);
            for (JsonObject o : l) {
                sale = o;
                product = str(o, "product");
                String k = key.apply(o);
                if (k != null) m.merge(k, value(o), Long::sum);
            }
            return m;
        }

        /** Next-level areas (or outlets) below an area id ("" = the provinces). */
        List<String> children(String parent) {
            List<String> l = new ArrayList<>();
            for (JsonObject a : areas.values()) if (str(a, "parent").equals(parent.isEmpty() ? "0" : parent)) l.add(str(a, "id"));
            for (JsonObject o : outlets.values()) if (str(o, "district").equals(parent)) l.add(str(o, "id"));
            return l;
        }

        String name(String areaOrOutlet) {
            JsonObject o = areas.containsKey(areaOrOutlet) ? areas.get(areaOrOutlet) : outlets.get(areaOrOutlet);
            return o == null ? "全部" : str(o, "name");
        }

        /** The child of parent on the record's area path, or null. */
        String childOn(JsonObject sale, String parent) {
            List<String> path = path(sale);
            int i = parent.isEmpty() ? 0 : path.indexOf(parent) + 1;
            return i > 0 || parent.isEmpty() ? (i < path.size() ? path.get(i) : null) : null;
        }

        /** The direct subordinate of account on the record's account chain, or null. */
        String lowerOn(JsonObject sale, String account) {
            List<String> chain = chain(sale);
            int i = chain.indexOf(account);
            return i > 0 ? chain.get(i - 1) : null;
        }

        List<String> lowers(String account) {
            List<String> l = new ArrayList<>();
            for (JsonObject a : accounts.values()) if (str(a, "superior").equals(account)) l.add(str(a, "userid"));
            return l;
        }
    }

    static JsonObject data(JsonObject d) { return ok(302, "data", d); }

    static JsonObject data(long total, String listKey, JsonArray rows) {
        JsonObject d = new JsonObject();
        d.addProperty("total", total);
        d.add(listKey, rows);
        return data(d);
    }

    /** Areas one level below areaid (provinces for 0), data.level = the level of those rows. */
    static Object forArea(Map<String, String> p, BackendStub.Req r) {
        Q q = new Q(p, r);
        List<JsonObject> l = q.sales();
        long total = q.sum(l);
        JsonArray rows = new JsonArray();
        int level = Integer.parseInt(p.getOrDefault("level", "0")) + 1;
        q.group(l, o -> q.childOn(o, q.scope), q.children(q.scope)).forEach((id, t) -> {
            JsonObject o = new JsonObject();
            o.addProperty("areaid", id);
            o.addProperty("areaname", q.name(id));
            o.addProperty("total", t);
            o.addProperty("percent", pct(t, total));
            o.addProperty("level", level);
            rows.add(o);
        });
        JsonObject d = new JsonObject();
        d.addProperty("total", total);
        d.addProperty("level", level);
        d.add("areaCountList", rows);
        return data(d);
    }

    /** The direct subordinates of accountid (of the caller for 0) with the sales in their reach. */
    static Object forPeople(Map<String, String> p, BackendStub.Req r) {
        Q q = new Q(p, r);
        List<JsonObject> l = q.sales();
        long total = q.sum(l);
        JsonArray rows = new JsonArray();
        q.group(l, o -> q.lowerOn(o, q.account), q.lowers(q.account)).forEach((id, t) -> {
            JsonObject a = q.accounts.get(id), o = new JsonObject();
            o.addProperty("userid", id);
            o.addProperty("username", str(a, "username"));
            o.addProperty("roleid", a.get("roleid").getAsInt());
            o.addProperty("total", t);
            o.addProperty("percent", pct(t, total));
            rows.add(o);
        });
        return data(total, "peopleCountList", rows);
    }

    /** The time buckets of slot tag (0 day, 1 week, 2 month, 3 quarter, 4 year, 5 the whole range) that cover [start, end], clipped to it. */
    static List<LocalDate[]> buckets(LocalDate start, LocalDate end, int tag) {
        List<LocalDate[]> l = new ArrayList<>();
        for (LocalDate d = start; !d.isAfter(end); ) {
            LocalDate e = tag == 5 ? end : full(d, tag)[1];
            l.add(new LocalDate[]{d, e.isAfter(end) ? end : e});
            d = e.plusDays(1);
        }
        return l;
    }

    /** The whole bucket of slot tag (0..4) around a day. */
    static LocalDate[] full(LocalDate d, int tag) {
        LocalDate b = tag == 0 ? d : tag == 1 ? d.with(DayOfWeek.MONDAY) : tag == 4 ? d.withDayOfYear(1)
                : tag == 3 ? d.withMonth((d.getMonthValue() - 1) / 3 * 3 + 1).withDayOfMonth(1) : d.withDayOfMonth(1);
        LocalDate e = tag == 0 ? b : tag == 1 ? b.plusDays(6) : tag == 2 ? b.plusMonths(1).minusDays(1)
                : tag == 3 ? b.plusMonths(3).minusDays(1) : b.plusYears(1).minusDays(1);
        return new LocalDate[]{b, e};
    }

    static String label(LocalDate[] b, int tag) {
        return tag == 0 ? b[0].toString() : tag == 2 ? b[0].toString().substring(0, 7) : tag == 4 ? String.valueOf(b[0].getYear()) : b[0] + "~" + b[1];
    }

    static int tag(Map<String, String> p) { return Integer.parseInt(p.getOrDefault("timeTag", "5")); }

    /** Growth trend: the sum of each bucket and its percent of the total. */
    static Object trend(Map<String, String> p, BackendStub.Req r) {
        Q q = new Q(p, r);
        int tag = tag(p);
        long total = q.sum(q.sales());
        JsonArray rows = new JsonArray();
        for (LocalDate[] b : buckets(q.date("start"), q.date("end"), tag)) {
            long t = q.sum(q.sales(b[0], b[1]));
            JsonObject o = new JsonObject();
            o.addProperty("time", label(b, tag));
            o.addProperty("total", t);
            o.addProperty("percent", pct(t, total));
            rows.add(o);
        }
        return data(total, "growthTrend", rows);
    }

    /** Compares each bucket with the bucket before it (the compare range for the whole-range slot). */
    static Object qoq(Map<String, String> p, BackendStub.Req r) {
        Q q = new Q(p, r);
        int tag = tag(p);
        JsonArray rows = new JsonArray();
        for (LocalDate[] b : buckets(q.date("start"), q.date("end"), tag)) {
            LocalDate[] pre = tag == 5 ? compare(q, b, x -> x.minusDays(ChronoUnit.DAYS.between(b[0], b[1]) + 1))
                    : full(b[0].minusDays(1), tag);
            long t = q.sum(q.sales(b[0], b[1])), before = q.sum(q.sales(pre[0], pre[1]));
            JsonObject o = new JsonObject();
            o.addProperty("time", label(b, tag));
            o.addProperty("total", t);
            o.addProperty("growthRate", growth(t, before));
            rows.add(o);
        }
        return data(q.sum(q.sales()), "growthTrend", rows);
    }

    /** The compare range of the request, or the bucket shifted when none is given. */
    static LocalDate[] compare(Q q, LocalDate[] b, UnaryOperator<LocalDate> shift) {
        if (!q.first("compare_start_time").isEmpty()) return new LocalDate[]{q.date("compare_start_time"), q.date("compare_end_time")};
        return new LocalDate[]{shift.apply(b[0]), shift.apply(b[1])};
    }

    /** Year on year: each bucket against the same dates a year before (v2), or shifted to the given compare range (v3). */
    static Object yoy(Map<String, String> p, BackendStub.Req r, boolean shifted) {
        Q q = new Q(p, r);
        int tag = tag(p);
        LocalDate start = q.date("start");
        long days = shifted ? ChronoUnit.DAYS.between(start, q.date("compare_start_time")) : 0;
        UnaryOperator<LocalDate> shift = x -> shifted ? x.plusDays(days) : x.minusYears(1);
        JsonArray rows = new JsonArray();
        LocalDate[] whole = tag == 5 ? compare(q, null, null) : new LocalDate[]{shift.apply(start), shift.apply(q.date("end"))};
        for (LocalDate[] b : buckets(start, q.date("end"), tag)) {
            LocalDate[] pre = tag == 5 ? whole : new LocalDate[]{shift.apply(b[0]), shift.apply(b[1])};
            long t = q.sum(q.sales(b[0], b[1])), before = q.sum(q.sales(pre[0], pre[1]));
            JsonObject o = new JsonObject();
            o.addProperty("time", label(b, tag));
            o.addProperty("total", t);
            o.addProperty("preTime", label(pre, tag));
            o.addProperty("pretotal", before);
            o.addProperty("growthRate", growth(t, before));
            rows.add(o);
        }
        JsonObject d = new JsonObject();
        d.addProperty("compare_start_time", whole[0].toString());
        d.addProperty("compare_end_time", whole[1].toString());
        d.addProperty("total", q.sum(q.sales()));
        d.add("growthTrend", rows);
        return data(d);
    }

    /** Rows by key, largest first, with their share of the total (under pctKey); fill adds each row's own fields. */
    static Object rank(Q q, Function<JsonObject, String> key, java.util.function.BiConsumer<String, JsonObject> fill, String listKey, String pctKey) {
        List<JsonObject> l = q.sales();
        long total = q.sum(l);
        JsonArray rows = new JsonArray();
        q.group(l, key, List.of()).entrySet().stream().sorted((a, b) -> Long.compare(b.getValue(), a.getValue())).forEach(e -> {
            JsonObject o = new JsonObject();
            fill.accept(e.getKey(), o);
            o.addProperty("total", e.getValue());
            o.addProperty(pctKey, pct(e.getValue(), total));
            rows.add(o);
        });
        return data(total, listKey, rows);
    }

    static Object networkRank(Map<String, String> p, BackendStub.Req r) {
        Q q = new Q(p, r);
        return rank(q, o -> str(o, "outlet"), (id, o) -> {
            JsonObject n = q.outlets.get(id);
            o.addProperty("id", n.get("id").getAsInt());
            o.addProperty("networkname", str(n, "name"));
            o.addProperty("networkAddress", str(n, "address"));
            o.addProperty("manager_name", str(n, "manager_name"));
            o.addProperty("status", n.get("status").getAsInt());
        }, "lowerRanking", "growthRate");
    }

    static Object guideRank(Map<String, String> p, BackendStub.Req r) {
        Q q = new Q(p, r);
        Map<String, String> outletOf = new LinkedHashMap<>();
        return rank(q, o -> { outletOf.putIfAbsent(str(o, "account"), str(o, "outlet")); return str(o, "account"); }, (id, o) -> {
            o.addProperty("guideName", str(q.accounts.get(id), "username"));
            o.addProperty("networkAddress", str(q.outlets.get(outletOf.get(id)), "address"));
        }, "lowerRanking", "growthRate");
    }

    /** School stage (isGrade=1) or grade (isGrade=0) sums; kind 1 同比 / 2 环比 against the compare range. */
    static Object grades(Map<String, String> p, BackendStub.Req r, int kind) {
        Q q = new Q(p, r);
        boolean stage = "1".equals(p.get("isGrade"));
        Function<JsonObject, String> key = o -> {
            int g = o.get("grade").getAsInt();
            return String.valueOf(stage ? (g <= 6 ? 1 : g <= 9 ? 2 : 3) : g);
        };
        List<JsonObject> now = q.sales();
        List<JsonObject> before = kind == 0 ? List.of() : q.sales(q.date("compare_start_time"), q.date("compare_end_time"));
        Map<String, Long> a = q.group(now, key, List.of()), b = q.group(before, key, List.of());
        long total = q.sum(now), contrast = q.sum(before);
        java.util.TreeSet<Integer> ids = new java.util.TreeSet<>();
        for (String k : a.keySet()) ids.add(Integer.parseInt(k));
        for (String k : b.keySet()) ids.add(Integer.parseInt(k));
        JsonArray rows = new JsonArray();
        for (int id : ids) {
            long t = a.getOrDefault(String.valueOf(id), 0L), c = b.getOrDefault(String.valueOf(id), 0L);
            rows.add(gradeRow(id, (stage ? STAGES : GRADES)[id - 1], t, c, kind == 0 ? pct(t, total) : growth(t, c)));
        }
        JsonObject d = gradeRow(0, "合计", total, contrast, kind == 0 ? 100f : growth(total, contrast));
        d.add("list", rows);
        return data(d);
    }

    static JsonObject gradeRow(int id, String name, long total, long contrast, float percent) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("name", name);
        o.addProperty("total", total);
        o.addProperty("percent", percent);
        o.addProperty("contrastTotal", contrast);
        return o;
    }

    /** Areas of groupLevel (0 province, 1 city, 2 district) inside the area, against the compare range. */
    static Object areaYoY(Map<String, String> p, BackendStub.Req r) {
        Q q = new Q(p, r);
        int group = p.containsKey("groupLevel") ? Integer.parseInt(p.get("groupLevel")) : Math.min(Integer.parseInt(p.get("level")), 2);
        Function<JsonObject, String> key = o -> { List<String> path = q.path(o); return group < path.size() - 1 ? path.get(group) : null; };
        List<JsonObject> now = q.sales(), before = q.sales(q.date("compare_start_time"), q.date("compare_end_time"));
        Map<String, Long> a = q.group(now, key, List.of()), b = q.group(before, key, List.of());
        JsonArray rows = new JsonArray();
        java.util.Set<String> ids = new java.util.TreeSet<>(a.keySet());
        ids.addAll(b.keySet());
        for (String id : ids) {
            JsonObject o = areaRow(q.name(id), a.getOrDefault(id, 0L), b.getOrDefault(id, 0L));
            o.addProperty("area_id", Integer.parseInt(id));
            o.addProperty("level", group + 1);
            rows.add(o);
        }
        JsonObject d = areaRow(q.name(q.scope), q.sum(now), q.sum(before));
        d.addProperty("level", Integer.parseInt(p.getOrDefault("level", "0")));
        d.add("areaCountList", rows);
        return data(d);
    }

    static JsonObject areaRow(String name, long total, long his) {
        JsonObject o = new JsonObject();
        o.addProperty("area_name", name);
        o.addProperty("total", total);
        o.addProperty("his_total", his);
        o.addProperty("percent", growth(total, his));
        return o;
    }

    /** Share of the retail channel (6 or 7) in the traditional channels (1, 6, 7): total row first, then by next area or subordinate. */
    static Object retail(Map<String, String> p, BackendStub.Req r) {
        Q q = new Q(p, r);
        boolean byArea = r.path.endsWith("areaRatio");
        LocalDate from = q.date("start"), to = q.date("end");
        List<JsonObject> channel = q.sales(from, to), all = q.sales(from, to, "1,6,7");
        Function<JsonObject, String> key = o -> byArea ? q.childOn(o, q.scope) : q.lowerOn(o, q.account);
        List<String> ids = byArea ? q.children(q.scope) : q.lowers(q.account);
        Map<String, Long> a = q.group(channel, key, ids), b = q.group(all, key, ids);
        JsonArray rows = new JsonArray();
        rows.add(retailRow("0", byArea ? q.name(q.scope) : str(q.accounts.get(q.account), "username"), q.sum(channel), q.sum(all)));
        for (String id : ids) {
            rows.add(retailRow(id, byArea ? q.name(id) : str(q.accounts.get(id), "username"), a.get(id), b.get(id)));
        }
        JsonObject d = rows.get(0).getAsJsonObject().deepCopy();
        d.add("list", rows);
        return data(d);
    }

    static JsonObject retailRow(String id, String name, long channelSum, long all) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("name", name);
        o.addProperty("channelSum", channelSum);
        o.addProperty("allChannelSum", all);
        o.addProperty("percent", pct(channelSum, all));
        return o;
    }

    /** One outlet's record with the names of its province, city and district (for NetworkApi.info, which answers getNetwork). */
    static Object network(Map<String, String> p, BackendStub.Req r) {
        Q q = new Q(p, r);
        JsonObject n = q.outlets.get(p.getOrDefault("id", ""));
        if (n == null) return msg(303, "网点不存在");
        JsonObject d = n.deepCopy();
        String district = str(n, "district"), city = str(q.areas.get(district), "parent");
        d.addProperty("area_name", q.name(district));
        d.addProperty("cityname", q.name(city));
        d.addProperty("provincename", q.name(str(q.areas.get(city), "parent")));
        return data(d);
    }
}
