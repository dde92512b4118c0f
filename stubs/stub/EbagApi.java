// Stand-in for the app's backend (the real one can't be had): the e-bag (智慧教育) figures, computed from the
// records "stat_regions", "ebag_companies", "ebag_records" (sales and orders), "active_activations" and "ebag_tasks"
// of the stand-in's data file, per date range, time slot, project type, count or amount, region or company;
// also the province agents' activation trend, year-on-year and month-on-month of the activation screens.
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import static stub.BackendStub.msg;
import static stub.BackendStub.num;
import static stub.BackendStub.pct;
import static stub.BackendStub.growth;
import static stub.BackendStub.ok;
import static stub.BackendStub.str;

/**
 * Answers the e-bag and activation figures. answer() builds a Q from each request: it parses the
 * dates, checks the session user and reads the slot, project type, products and scope, then passes
 * Q to one figure builder. The figures are totals from Q.sum, which adds the count, units or
 * amount of matching records dated within a range and lying at or below the scope in the region or
 * company tree. buckets cuts the range into slots, and previous and lastYear give each slot its
 * compare period. Some builders switch Q's act, scope or amount between sums.
 */
public class EbagApi {

    static final String BAG = "/salestat/bagStatistics/", ACT = "/salestat/saleActiva/";
    static final String[] PROJECTS = {"BYOD", "投标", "投建"};
    /** Per detail page type: 0 region sales, 1 company sales, 2 region orders, 3 company orders. */
    static final String[][] PAGES = {
            {"getEbagForArea", "getEbagSaleForCompany", "getEbagOrderForArea", "getEbagOrderCompany"},
            {"getEbagForTime", "getSaleComForTime", "getEbagOrderForTime", "getOrderComForTime"},
            {"getEbagForAreaYoY", "getSaleComForAreaYoY", "getEbagOrderForAreaYoY", "getOrderComForAreaYoY"},
            {"getEbagForAreaRose", "getSaleComForAreaRose", "getEbagOrderForAreaRose", "getOrderComForAreaRose"},
            {"getEbagRateForArea", null, "getEbagOrderRateForArea", "getOrderComRateForArea"},
            {"getEbagType", "getEbagSaleCompanyType", "getEbagOrderType", "getOrderComForType"},
            {"getProductType", "getSaleComProType", "getOrderProductType", "getOrderComProductType"}};

    public static void register(BackendStub s) {
        s.on(BAG + "getSummary", EbagApi::summary);
        s.on(ACT + "getProActivation", EbagApi::companies);
        s.on(ACT + "getProGrowtTrend", EbagApi::activationTrend);
        s.on(ACT + "getProActivaRate", (p, r) -> answer(p, r, -1, q -> yoy(q, "growthRate")));
        s.on(ACT + "getProActivaMom", (p, r) -> answer(p, r, -1, q -> qoq(q, "growthRate")));
        s.on(ACT + "getProductType", (p, r) -> answer(p, r, -1, q -> distribution(q, "product_id")));
        for (int t = 0; t < 4; t++) {
            final int page = t;
            s.on(BAG + PAGES[0][t], (p, r) -> answer(p, r, page, EbagApi::list));
            s.on(BAG + PAGES[1][t], (p, r) -> answer(p, r, page, EbagApi::trend));
            s.on(BAG + PAGES[2][t], (p, r) -> answer(p, r, page, q -> yoy(q, "growthRate")));
            s.on(BAG + PAGES[3][t], (p, r) -> answer(p, r, page, q -> qoq(q, "percent")));
            if (PAGES[4][t] != null) s.on(BAG + PAGES[4][t], (p, r) -> answer(p, r, page, EbagApi::areaYoY));
            s.on(BAG + PAGES[5][t], (p, r) -> answer(p, r, page, q -> distribution(q, "project")));
            s.on(BAG + PAGES[6][t], (p, r) -> answer(p, r, page, q -> distribution(q, "product_id")));
        }
    }

    /** One request: its range, slot, filters and scope; page -1 = activations, else the sales/orders page type. */
    static final class Q {
        BackendStub stub;
        Map<String, String> p;
        LocalDate start, end, cStart, cEnd;
        int slot, type, status;
        boolean act, order, amount, byCompany;
        List<String> products = new ArrayList<>();
        String scope;

        long sum(LocalDate from, LocalDate to, Predicate<JsonObject> extra) {
            long n = 0;
            for (JsonElement e : stub.records(act ? "active_activations" : "ebag_records")) {
                JsonObject o = e.getAsJsonObject();
                LocalDate d = LocalDate.parse(str(o, "date"));
                if (d.isBefore(from) || d.isAfter(to) || !extra.test(o)) continue;
                if (!products.isEmpty() && !products.contains(str(o, "product_id"))) continue;
                if (act && (!ActiveApi.inChannel(p.getOrDefault("channelFlag", "0"), o) || status >= 0 && status <= 1 && o.get("type").getAsInt() != status)) continue;
                if (!act && (!str(o, "kind").equals(order ? "order" : "sale") || type != 0 && o.get("project").getAsInt() != type)) continue;
                if (!scope.equals("0") && !under(stub, byCompany ? "ebag_companies" : "stat_regions",
                        str(o, byCompany ? "company_id" : "area_id"), scope)) continue;
                n += o.get(act ? "count" : amount ? "amount" : "units").getAsLong();
            }
            return n;
        }

        long sum(LocalDate from, LocalDate to) {
            return sum(from, to, o -> true);
        }
    }

    interface Answer {
        JsonElement data(Q q);
    }

    static Object answer(Map<String, String> p, BackendStub.Req r, int page, Answer a) {
        Q q = new Q();
        q.stub = r.stub;
        q.p = p;
        q.act = page < 0;
        q.order = page >= 2;
        q.byCompany = q.act || page % 2 == 1;
        try {
            q.start = LocalDate.parse(p.getOrDefault("start_time", p.getOrDefault("start", "")));
            q.end = LocalDate.parse(p.getOrDefault("end_time", p.getOrDefault("end", "")));
            if (!p.getOrDefault("compare_start_time", "").isEmpty()) {
                q.cStart = LocalDate.parse(p.get("compare_start_time"));
                q.cEnd = LocalDate.parse(p.get("compare_end_time"));
            }
        } catch (RuntimeException e) {
            return msg(303, "日期格式错误");
        }
        if (r.user == null || p.containsKey("user_id") && !String.valueOf(r.user.get("userid")).equals(p.get("user_id"))) return msg(303, "用户不匹配");
        q.slot = num(p.getOrDefault("timeTag", p.getOrDefault("time_tag", "5")));
        q.type = num(p.getOrDefault("type_id", "0"));
        q.status = num(p.getOrDefault("status", "2")); // activations: 0 柜员激活, 1 销售激活, else all
        q.amount = !q.act && num(p.getOrDefault("flag", "0")) == 1;
        for (String id : p.getOrDefault("productids", "").split(",")) if (!id.isBlank()) q.products.add(id.trim());
        String scope = p.getOrDefault(q.act ? "company_id" : page == 0 || page == 2 ? "area_id" : page == 1 ? "id" : "company_id", "0");
        q.scope = scope.isEmpty() ? "0" : scope;
        return ok(302, "data", a.data(q));
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) o.add((String) kv[i], (JsonElement) v);
            else if (v instanceof Number) o.addProperty((String) kv[i], (Number) v);
            else o.addProperty((String) kv[i], String.valueOf(v));
        }
        return o;
    }

    // ---- regions and companies: {id, name, parent ("0" = top)}

    static JsonObject node(BackendStub s, String key, String id) {
        for (JsonElement e : s.records(key)) if (str(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
        return null;
    }

    /** True when id is scope or lies below it. */
    static boolean under(BackendStub s, String key, String id, String scope) {
        for (JsonObject n = node(s, key, id); n != null; n = node(s, key, str(n, "parent"))) {
            if (str(n, "id").equals(scope)) return true;
        }
        return false;
    }

    static List<JsonObject> children(BackendStub s, String key, String parent) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : s.records(key)) if (str(e.getAsJsonObject(), "parent").equals(parent)) l.add(e.getAsJsonObject());
        return l;
    }

    static int depth(BackendStub s, String key, String id) {
        int d = 0;
        for (JsonObject n = node(s, key, id); n != null; n = node(s, key, str(n, "parent"))) d++;
        return d;
    }

    // ---- time slots: 0 day, 1 week, 2 month, 3 quarter, 4 year, 5 the whole range

    static List<LocalDate[]> buckets(Q q) {
        List<LocalDate[]> l = new ArrayList<>();
        for (LocalDate from = q.start; !from.isAfter(q.end); ) {
            LocalDate to = switch (q.slot) {
                case 0 -> from;
                case 1 -> from.with(TemporalAdjusters.nextOrSame(DayOfWeek.SUNDAY));
                case 2 -> from.with(TemporalAdjusters.lastDayOfMonth());
                case 3 -> from.withMonth((from.getMonthValue() - 1) / 3 * 3 + 3).with(TemporalAdjusters.lastDayOfMonth());
                case 4 -> from.with(TemporalAdjusters.lastDayOfYear());
                default -> q.end;
            };
            if (to.isAfter(q.end)) to = q.end;
            l.add(new LocalDate[]{from, to});
            from = to.plusDays(1);
        }
        return l;
    }

    static String label(LocalDate[] b, int slot) {
        return switch (slot) {
            case 0 -> b[0].toString();
            case 2 -> b[0].toString().substring(0, 7);
            case 3 -> b[0].getYear() + "Q" + ((b[0].getMonthValue() + 2) / 3);
            case 4 -> String.valueOf(b[0].getYear());
            default -> b[0] + "~" + b[1];
        };
    }

    /** The period before a slot (环比): one slot back; for the whole range the compare range or the same length back. */
    static LocalDate[] previous(Q q, LocalDate[] b) {
        if (q.slot == 5 && q.cStart != null) return new LocalDate[]{q.cStart, q.cEnd};
        long days = ChronoUnit.DAYS.between(b[0], b[1]) + 1;
        return switch (q.slot) {
            case 1 -> new LocalDate[]{b[0].minusWeeks(1), b[1].minusWeeks(1)};
            case 2 -> new LocalDate[]{b[0].minusMonths(1), b[0].minusDays(1)};
            case 3 -> new LocalDate[]{b[0].minusMonths(3), b[0].minusDays(1)};
            case 4 -> new LocalDate[]{b[0].minusYears(1), b[1].minusYears(1)};
            default -> new LocalDate[]{b[0].minusDays(days), b[0].minusDays(1)};
        };
    }

    /** The compare period of a slot (同比): the compare range for the whole range, shifted by the compare start if asked, else a year back. */
    static LocalDate[] lastYear(Q q, LocalDate[] b) {
        if (q.slot == 5 && q.cStart != null) return new LocalDate[]{q.cStart, q.cEnd};
        boolean shift = q.cStart != null && (q.p.containsKey("status") && !q.act ? "1".equals(q.p.get("status")) : q.slot < 2);
        if (!shift) return new LocalDate[]{b[0].minusYears(1), b[1].minusYears(1)};
        long d = ChronoUnit.DAYS.between(q.start, q.cStart);
        return new LocalDate[]{b[0].plusDays(d), b[1].plusDays(d)};
    }

    // ---- answers

    /** Overview: activations, sales and orders by project type, task progress. */
    static Object summary(Map<String, String> p, BackendStub.Req r) {
        JsonObject d = new JsonObject();
        Map<String, String> smart = new HashMap<>(p);
        smart.put("channelFlag", "3"); // what the list it opens (智慧激活) counts
        Object act = answer(smart, r, -1, q -> obj("total", q.sum(q.start, q.end)));
        if (!(act instanceof JsonObject) || ((JsonObject) act).get("msgCode").getAsInt() != 302) return act;
        d.addProperty("active_total", ((JsonObject) act).getAsJsonObject("data").get("total").getAsLong());
        d.addProperty("flag", 0);
        for (int page : new int[]{0, 2}) {
            String kind = page == 0 ? "sale" : "order";
            JsonObject q0 = (JsonObject) answer(p, r, page, q -> {
                JsonObject t = obj("total", q.sum(q.start, q.end));
                JsonArray units = new JsonArray(), prices = new JsonArray();
                long price = 0;
                for (int amount = 0; amount < 2; amount++) {
                    q.amount = amount == 1;
                    long all = q.sum(q.start, q.end);
                    if (q.amount) price = all;
                    for (int id = 1; id <= PROJECTS.length; id++) {
                        final int project = id;
                        long n = q.sum(q.start, q.end, o -> o.get("project").getAsInt() == project);
                        (q.amount ? prices : units).add(obj("id", id, "total", n, "percent", pct(n, all)));
                    }
                }
                q.amount = false; // task targets are in units
                t.addProperty("price", price);
                t.add("total_list", units);
                t.add("price_list", prices);
                return obj("total", t, "percent", tasks(q, kind));
            });
            JsonObject data = q0.getAsJsonObject("data");
            d.add(kind + "_total", data.get("total"));
            d.add(kind + "_percent", data.get("percent"));
        }
        return ok(302, "data", d);
    }

    /** Task progress: units in the range, in the end date's month and in its year, against that year's and month's targets. */
    static JsonObject tasks(Q q, String kind) {
        LocalDate m0 = q.end.withDayOfMonth(1), y0 = q.end.withDayOfYear(1);
        long yearTarget = 0, monthTarget = 0;
        for (JsonElement e : q.stub.records("ebag_tasks")) {
            JsonObject t = e.getAsJsonObject();
            if (!str(t, "kind").equals(kind) || t.get("year").getAsInt() != q.end.getYear()) continue;
            int month = t.has("month") ? t.get("month").getAsInt() : 0;
            if (month == 0) yearTarget = t.get("units").getAsLong();
            else if (month == q.end.getMonthValue()) monthTarget = t.get("units").getAsLong();
        }
        return obj("percent", pct(q.sum(q.start, q.end), yearTarget),
                "month_percent", pct(q.sum(m0, m0.with(TemporalAdjusters.lastDayOfMonth())), monthTarget),
                "year_percent", pct(q.sum(y0, y0.with(TemporalAdjusters.lastDayOfYear())), yearTarget));
    }

    /** Activations and e-bag sales per top-level company (sale_count -1 for a company without sales data). */
    static Object companies(Map<String, String> p, BackendStub.Req r) {
        return answer(p, r, -1, q -> {
            JsonArray a = new JsonArray();
            long all = q.sum(q.start, q.end);
            for (JsonObject c : children(q.stub, "ebag_companies", "0")) {
                q.act = true;
                q.scope = str(c, "id");
                long n = q.sum(q.start, q.end);
                q.act = false;
                long sold = c.has("no_sales") && c.get("no_sales").getAsBoolean() ? -1 : q.sum(q.start, q.end);
                a.add(obj("company_name", str(c, "name"), "company_id", q.scope, "activa_count", n, "sale_count", sold,
                        "percent", pct(n, all), "status", num(p.getOrDefault("status", "0")),
                        "channelFlag", num(p.getOrDefault("channelFlag", "0"))));
            }
            return a;
        });
    }

    /** Activations per slot with the company's e-bag sales of the same slot. */
    static Object activationTrend(Map<String, String> p, BackendStub.Req r) {
        return answer(p, r, -1, q -> {
            JsonArray act = new JsonArray(), sale = new JsonArray();
            for (LocalDate[] b : buckets(q)) {
                q.act = true;
                long n = q.sum(b[0], b[1]);
                LocalDate[] pre = previous(q, b);
                act.add(obj("time", label(b, q.slot), "total", n, "percent", growth(n, q.sum(pre[0], pre[1]))));
                q.act = false;
                sale.add(obj("time", label(b, q.slot), "total", q.sum(b[0], b[1])));
            }
            return obj("activa_trueinfo", act, "sale_trueinfo", sale);
        });
    }

    /** The region's or company's children with their share; the node itself as the summary row. */
    static JsonElement list(Q q) {
        String key = q.byCompany ? "ebag_companies" : "stat_regions";
        long all = q.sum(q.start, q.end);
        JsonObject self = node(q.stub, key, q.scope);
        JsonObject d = obj("name", self == null ? "全部" : str(self, "name"), "id", q.scope, "total", all,
                "percent", all == 0 ? 0 : 100, "level", q.byCompany ? 0 : depth(q.stub, key, q.scope));
        JsonArray a = new JsonArray();
        for (JsonObject c : children(q.stub, key, q.scope)) {
            String scope = q.scope;
            q.scope = str(c, "id");
            long n = q.sum(q.start, q.end);
            int level = q.byCompany ? (children(q.stub, key, q.scope).isEmpty() ? 0 : 1) : depth(q.stub, key, q.scope);
            a.add(obj(q.byCompany ? "company_id" : "area_id", q.scope, q.byCompany ? "name" : "area_name", str(c, "name"),
                    "total", n, "percent", pct(n, all), "level", level));
            q.scope = scope;
        }
        d.add(q.byCompany ? (q.order ? "typeCountList" : "comList") : "areaCountList", a);
        return d;
    }

    /** Totals per slot with the growth against the slot before. */
    static JsonElement trend(Q q) {
        JsonArray a = new JsonArray();
        for (LocalDate[] b : buckets(q)) {
            long n = q.sum(b[0], b[1]);
            LocalDate[] pre = previous(q, b);
            a.add(obj("time", label(b, q.slot), "total", n, "percent", growth(n, q.sum(pre[0], pre[1]))));
        }
        return obj("growth_sale", a);
    }

    static JsonElement yoy(Q q, String rateKey) {
        JsonArray a = new JsonArray();
        for (LocalDate[] b : buckets(q)) {
            LocalDate[] pre = lastYear(q, b);
            long n = q.sum(b[0], b[1]), m = q.sum(pre[0], pre[1]);
            a.add(obj("time", label(b, q.slot), "preTime", label(pre, q.slot), "total", n, "pretotal", m, rateKey, growth(n, m)));
        }
        return a;
    }

    static JsonElement qoq(Q q, String rateKey) {
        JsonArray a = new JsonArray();
        for (LocalDate[] b : buckets(q)) {
            LocalDate[] pre = previous(q, b);
            long n = q.sum(b[0], b[1]);
            a.add(obj("time", label(b, q.slot), "total", n, rateKey, growth(n, q.sum(pre[0], pre[1]))));
        }
        return a;
    }

    /** The scope's child regions (top regions for a company) this range against the compare range. */
    static JsonElement areaYoY(Q q) {
        String company = q.byCompany ? q.scope : "0", area = q.byCompany ? "0" : q.scope;
        LocalDate cs = q.cStart != null ? q.cStart : q.start.minusYears(1), ce = q.cEnd != null ? q.cEnd : q.end.minusYears(1);
        Predicate<JsonObject> ofCompany = o -> company.equals("0") || under(q.stub, "ebag_companies", str(o, "company_id"), company);
        q.byCompany = false;
        long[] totals = new long[2];
        JsonArray a = new JsonArray();
        for (JsonObject c : children(q.stub, "stat_regions", area)) {
            q.scope = str(c, "id");
            long n = q.sum(q.start, q.end, ofCompany), m = q.sum(cs, ce, ofCompany);
            totals[0] += n;
            totals[1] += m;
            a.add(obj("area_id", num(q.scope), "area_name", str(c, "name"), "level", depth(q.stub, "stat_regions", q.scope),
                    "total", n, "his_total", m, "percent", growth(n, m)));
        }
        JsonObject self = node(q.stub, "stat_regions", area);
        JsonObject d = obj("area_id", num(area), "area_name", self == null ? "全部" : str(self, "name"), "level",
                depth(q.stub, "stat_regions", area), "total", totals[0], "active_total", totals[1], "percent", growth(totals[0], totals[1]));
        d.add("areaCountList", a);
        return d;
    }

    /** Shares by product (names from "categories") or by project type; the whole as the "全部" row. */
    static JsonElement distribution(Q q, String field) {
        long all = q.sum(q.start, q.end);
        JsonArray a = new JsonArray();
        List<String> keys = new ArrayList<>();
        if (field.equals("project")) keys.addAll(Arrays.asList("1", "2", "3"));
        else for (JsonElement c : q.stub.records("categories")) {
            for (JsonElement pe : c.getAsJsonObject().getAsJsonArray("products")) keys.add(str(pe.getAsJsonObject(), "product_id"));
        }
        for (String k : keys) {
            long n = q.sum(q.start, q.end, o -> str(o, field).equals(k));
            if (n == 0) continue;
            a.add(obj("name", field.equals("project") ? PROJECTS[num(k) - 1] : productName(q.stub, k), "total", n, "percent", pct(n, all)));
        }
        JsonObject d = obj("name", "全部", "total", all, "percent", all == 0 ? 0 : 100);
        d.add("typeCountList", a);
        return d;
    }

    static String productName(BackendStub s, String id) {
        for (JsonElement c : s.records("categories")) {
            for (JsonElement pe : c.getAsJsonObject().getAsJsonArray("products")) {
                if (str(pe.getAsJsonObject(), "product_id").equals(id)) return str(pe.getAsJsonObject(), "product_name");
            }
        }
        return id;
    }
}
