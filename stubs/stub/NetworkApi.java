// Stand-in for the app's backend (the real one can't be had): outlet state (increase compare with its saved
// filter, outlets without sales, opened and closed outlets, sales ranking, outlet records), computed from the
// records "net_areas", "net_outlets", "sale_records", "agent_companies" and "net_as_of" of the stand-in's data file.
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import static stub.BackendStub.msg;
import static stub.BackendStub.ok;
import static stub.BackendStub.str;
import static stub.BackendStub.num;

public class NetworkApi {

    static final String ALL_RANGES = "0-30,30-50,50-100,100-";
    /** The increase filter kept per session: {selectedType, totalSalesRange}. */
    static final Map<String, JsonObject> FILTERS = new ConcurrentHashMap<>();

    public static void register(BackendStub s) {
        s.on("/salestat/networkStateChoice/getSelectFilterParam", NetworkApi::filterHistory);
        s.on("/salestat/networkStateChoice/choice", NetworkApi::filterSave);
        s.on("/salestat/saleCount/networkStatus/networkStatusList", NetworkApi::increase);
        s.on("/salestat/netstate/noSalesCount", NetworkApi::noSales);
        s.on("/salestat/netstate/networkSalesTendencyCount", NetworkApi::createdOrClosed);
        s.on("/salestat/netstate/v3/saleRanking", NetworkApi::rank);
        s.on("/salestat/saleCount/getNetwork", NetworkApi::info);
    }

    // ---- increase compare and its filter

    static JsonObject filter(BackendStub.Req r) {
        String session = "";
        List<String> cookies = r.exchange.getRequestHeaders().get("Cookie");
        for (String c : cookies == null ? List.<String>of() : cookies) {
            for (String kv : c.split(";")) if (kv.trim().startsWith("JSESSIONID=")) session = kv.trim();
        }
        return FILTERS.computeIfAbsent(session, k -> {
            JsonObject f = new JsonObject();
            f.addProperty("selectedType", 1);
            f.addProperty("totalSalesRange", ALL_RANGES);
            return f;
        });
    }

    static Object filterHistory(Map<String, String> p, BackendStub.Req r) {
        return ok(302, "data", filter(r).deepCopy());
    }

    /** choiceType 1 (outlets whose units in the current range fall in salesRange), 2 (closed), 3 (new); 301 when kept. */
    static Object filterSave(Map<String, String> p, BackendStub.Req r) {
        int type = num(p.getOrDefault("choiceType", ""));
        if (type < 1 || type > 3) return msg(303, "筛选类型错误");
        String ranges = p.getOrDefault("salesRange", "");
        if (type == 1 && ranges.isEmpty()) return msg(303, "请选择筛选范围");
        for (String range : ranges.isEmpty() ? new String[0] : ranges.split(",")) {
            if (!range.matches("\\d+-\\d*")) return msg(303, "销量区间错误: " + range);
        }
        JsonObject f = filter(r);
        f.addProperty("selectedType", type);
        if (!ranges.isEmpty()) f.addProperty("totalSalesRange", ranges); // a kept filter always has a range
        return msg(301, "ok");
    }

    /**
     * currentStartTime, currentEndTime, contrastStartTime, contrastEndTime, listType (0 the areas under
     * parentId, 1 its outlets), parentId (none = the top areas): the session's filtered outlets, summed.
     */
    static Object increase(Map<String, String> p, BackendStub.Req r) {
        LocalDate cs = date(p.get("currentStartTime")), ce = date(p.get("currentEndTime"));
        LocalDate ps = date(p.get("contrastStartTime")), pe = date(p.get("contrastEndTime"));
        if (cs == null || ce == null || ps == null || pe == null) return msg(303, "日期格式错误");
        JsonObject f = filter(r);
        int type = f.get("selectedType").getAsInt();
        String[] ranges = str(f, "totalSalesRange").split(",");
        Predicate<JsonObject> kept = o -> {
            if (type == 2) return o.get("status").getAsInt() != 1;
            if (type == 3) return LocalDate.parse(str(o, "create_time")).isAfter(pe);
            long units = TaskApi.salesOf(r.stub, id(o), cs, ce, "units");
            for (String range : ranges) {
                String[] ab = range.split("-", -1);
                if (units >= Long.parseLong(ab[0]) && (ab[1].isEmpty() || units < Long.parseLong(ab[1]))) return true;
            }
            return false;
        };
        int parent = num(p.getOrDefault("parentId", "0"));
        JsonArray data = new JsonArray();
        if (num(p.get("listType")) == 1) {
            for (JsonObject o : outletsUnder(r.stub, parent, kept)) {
                JsonObject row = increaseRow(r.stub, List.of(o), cs, ce, ps, pe);
                row.addProperty("areaName", str(o, "name"));
                row.add("areaId", o.get("id"));
                row.add("status", o.get("status"));
                row.addProperty("netAreaName", areaPath(r.stub, o.get("area_id").getAsInt()));
                row.addProperty("netConcatName", str(o, "contact"));
                data.add(row);
            }
        } else {
            for (JsonObject a : childAreas(r.stub, parent)) {
                List<JsonObject> outlets = outletsUnder(r.stub, id(a), kept);
                if (outlets.isEmpty()) continue;
                JsonObject row = increaseRow(r.stub, outlets, cs, ce, ps, pe);
                row.addProperty("areaName", str(a, "name"));
                row.add("areaId", a.get("id"));
                row.addProperty("status", 1);
                data.add(row);
            }
        }
        return ok(302, "data", data);
    }

    static JsonObject increaseRow(BackendStub stub, List<JsonObject> outlets, LocalDate cs, LocalDate ce, LocalDate ps, LocalDate pe) {
        long cur = 0, con = 0, curMoney = 0, conMoney = 0;
        int normal = 0;
        for (JsonObject o : outlets) {
            cur += TaskApi.salesOf(stub, id(o), cs, ce, "units");
            con += TaskApi.salesOf(stub, id(o), ps, pe, "units");
            curMoney += TaskApi.salesOf(stub, id(o), cs, ce, "money");
            conMoney += TaskApi.salesOf(stub, id(o), ps, pe, "money");
            if (o.get("status").getAsInt() == 1) normal++;
        }
        JsonObject row = new JsonObject();
        row.addProperty("networkNum", outlets.size());
        row.addProperty("normalNetworkNum", normal);
        row.addProperty("currentTotal", cur);
        row.addProperty("contrastTotal", con);
        row.addProperty("totalPercent", growth(cur, con));
        row.addProperty("currentTotalSales", curMoney);
        row.addProperty("contrastTotalSales", conMoney);
        row.addProperty("totalSalesPercent", growth(curMoney, conMoney));
        return row;
    }

    /** Growth in percent, two decimals; from nothing to something counts as 100. */
    static double growth(long now, long before) {
        if (before == 0) return now > 0 ? 100 : 0;
        return Math.round((now - before) * 10000.0 / before) / 100.0;
    }

    // ---- outlets without sales

    /**
     * user_id, id (area, or company in customer mode), time_tag (1, 2, 3 months, 4 half a year back from
     * net_as_of), type (1 by area, 2 by customer), falg (1 groups, 2 outlets), keyword (outlets by name):
     * the open outlets that existed over the whole period and sold nothing in it.
     */
    static Object noSales(Map<String, String> p, BackendStub.Req r) {
        LocalDate asOf = asOf(r.stub);
        int tag = num(p.getOrDefault("time_tag", ""));
        if (tag < 1 || tag > 4) return msg(303, "时间段错误");
        LocalDate from = asOf.minusMonths(tag == 4 ? 6 : tag);
        Predicate<JsonObject> kept = o -> o.get("status").getAsInt() == 1
                && !LocalDate.parse(str(o, "create_time")).isAfter(from)
                && TaskApi.salesOf(r.stub, id(o), from.plusDays(1), asOf, "units") == 0;
        return ok(302, "data", groupsOrOutlets(p, r, kept, (row, o) ->
                row.addProperty("sale_count", ChronoUnit.DAYS.between(lastSale(r.stub, o), asOf))));
    }

    static LocalDate lastSale(BackendStub stub, JsonObject o) {
        LocalDate last = LocalDate.parse(str(o, "create_time"));
        for (JsonElement e : stub.records("sale_records")) {
            JsonObject s = e.getAsJsonObject();
            LocalDate d = LocalDate.parse(str(s, "date"));
            if (s.get("outlet").getAsInt() == id(o) && d.isAfter(last)) last = d;
        }
        return last;
    }

    // ---- outlets opened or closed in a range

    /**
     * user_id, start_time, end_time, id, type 1, status (1 opened, 2 closed in the range), falg, keyword:
     * count of such outlets, sale_count their units sold since they opened (up to net_as_of).
     */
    static Object createdOrClosed(Map<String, String> p, BackendStub.Req r) {
        LocalDate start = date(p.get("start_time")), end = date(p.get("end_time"));
        if (start == null || end == null) return msg(303, "日期格式错误");
        String field = "2".equals(p.get("status")) ? "cancel_time" : "create_time";
        Predicate<JsonObject> kept = o -> {
            LocalDate d = date(str(o, field));
            return d != null && !d.isBefore(start) && !d.isAfter(end);
        };
        LocalDate asOf = asOf(r.stub);
        return ok(302, "data", groupsOrOutlets(p, r, kept, (row, o) -> {
            row.add("create_time", o.get("create_time"));
            row.addProperty("company_name", companyName(r.stub, o));
            row.addProperty("sale_count", TaskApi.salesOf(r.stub, id(o), LocalDate.parse(str(o, "create_time")), asOf, "units"));
        }));
    }

    interface RowFiller {
        void fill(JsonObject row, JsonObject outlet);
    }

    /**
     * The rows both outlet reminders share: the outlets kept (falg 2, or any keyword) under id, or the groups
     * under id with their count (type 1 the areas; type 2 the companies, then the company's own outlets, mark 1).
     */
    static JsonArray groupsOrOutlets(Map<String, String> p, BackendStub.Req r, Predicate<JsonObject> kept, RowFiller filler) {
        BackendStub stub = r.stub;
        boolean byCompany = "2".equals(p.get("type"));
        int id = num(p.getOrDefault("id", "0"));
        String keyword = p.getOrDefault("keyword", "");
        JsonArray data = new JsonArray();
        if ("2".equals(p.get("falg")) || !keyword.isEmpty()) {
            List<JsonObject> outlets = byCompany ? TaskApi.outlets(stub, id, true) : outletsUnder(stub, id, o -> true);
            for (JsonObject o : outlets) {
                if (kept.test(o) && str(o, "name").contains(keyword)) data.add(outletRow(stub, o, filler));
            }
            return data;
        }
        if (byCompany) {
            for (JsonObject c : TaskApi.children(stub, id)) {
                long n = TaskApi.outlets(stub, c.get("company_id").getAsInt(), true).stream().filter(kept).count();
                if (n == 0) continue;
                JsonObject row = group(c.get("company_id"), str(c, "company_name"), n);
                row.add("true_name", c.get("leader_name"));
                row.add("business_scope", c.get("business_scope"));
                data.add(row);
            }
            for (JsonObject o : TaskApi.outlets(stub, id, false)) if (kept.test(o)) data.add(outletRow(stub, o, filler));
            return data;
        }
        for (JsonObject a : childAreas(stub, id)) {
            List<JsonObject> outlets = outletsUnder(stub, id(a), kept);
            if (outlets.isEmpty()) continue;
            JsonObject row = group(a.get("id"), str(a, "name"), outlets.size());
            long sales = 0;
            for (JsonObject o : outlets) {
                JsonObject one = new JsonObject();
                filler.fill(one, o);
                sales += one.get("sale_count").getAsLong();
            }
            row.addProperty("sale_count", sales);
            data.add(row);
        }
        return data;
    }

    static JsonObject group(JsonElement id, String name, long count) {
        JsonObject row = new JsonObject();
        row.add("id", id);
        row.addProperty("name", name);
        row.addProperty("count", count);
        row.addProperty("mark", 0);
        return row;
    }

    static JsonObject outletRow(BackendStub stub, JsonObject o, RowFiller filler) {
        JsonObject row = group(o.get("id"), str(o, "name"), 1);
        row.addProperty("mark", 1);
        row.addProperty("area_name", areaPath(stub, o.get("area_id").getAsInt()));
        row.add("true_name", o.get("manager_name"));
        row.add("business_scope", o.get("typename"));
        filler.fill(row, o);
        return row;
    }

    // ---- sales ranking (older increase screens)

    /**
     * user_id, role, level, now_start_time, now_end_time, type (1 areas, 2 outlets), area_id: units of the
     * range against the same range a year before, ranked, with the overall growth.
     */
    static Object rank(Map<String, String> p, BackendStub.Req r) {
        LocalDate s = date(p.get("now_start_time")), e = date(p.get("now_end_time"));
        if (s == null || e == null) return msg(303, "日期格式错误");
        int area = num(p.getOrDefault("area_id", "0"));
        boolean outletsList = "2".equals(p.get("type")) || num(p.get("level")) >= 4;
        List<JsonObject> rows = new ArrayList<>();
        long now = 0, old = 0;
        List<JsonObject> units = outletsList ? outletsUnder(r.stub, area, o -> true) : childAreas(r.stub, area);
        for (JsonObject u : units) {
            List<JsonObject> outlets = outletsList ? List.of(u) : outletsUnder(r.stub, id(u), o -> true);
            if (outlets.isEmpty()) continue;
            JsonObject row = new JsonObject();
            row.add("area_id", u.get("id"));
            row.add("area_name", u.get("name"));
            long n = 0, o = 0;
            int normal = 0;
            for (JsonObject x : outlets) {
                n += TaskApi.salesOf(r.stub, id(x), s, e, "units");
                o += TaskApi.salesOf(r.stub, id(x), s.minusYears(1), e.minusYears(1), "units");
                if (x.get("status").getAsInt() == 1) normal++;
            }
            row.addProperty("now_desk", n);
            row.addProperty("old_desk", o);
            row.addProperty("normal_count", normal);
            row.addProperty("growth_rate", growth(n, o));
            row.addProperty("percent", growth(n, o));
            row.addProperty("status", outletsList ? u.get("status").getAsInt() : 1);
            row.addProperty("net_concat_name", outletsList ? str(u, "contact") : "");
            row.addProperty("net_area_name", outletsList ? areaPath(r.stub, u.get("area_id").getAsInt()) : "");
            now += n;
            old += o;
            rows.add(row);
        }
        rankBy(rows, "now_desk", "now_ranking");
        rankBy(rows, "old_desk", "old_ranking");
        JsonArray list = new JsonArray();
        for (JsonObject row : rows) {
            row.addProperty("ranking_change", row.get("old_ranking").getAsInt() - row.get("now_ranking").getAsInt());
            list.add(row);
        }
        JsonObject data = new JsonObject();
        data.addProperty("growth_rate", growth(now, old));
        data.add("list", list);
        return ok(302, "data", data);
    }

    static void rankBy(List<JsonObject> rows, String value, String rank) {
        List<JsonObject> sorted = new ArrayList<>(rows);
        sorted.sort(Comparator.comparingLong((JsonObject x) -> x.get(value).getAsLong()).reversed());
        for (int i = 0; i < sorted.size(); i++) sorted.get(i).addProperty(rank, i + 1);
    }

    // ---- outlet record

    /**
     * id, userid: the outlet's record; flag 1 when the outlet belongs to the user's company or one under it.
     * Both outlet screens ask here: an id not in "net_outlets" is looked up in the sales module's "sale_outlets".
     */
    static Object info(Map<String, String> p, BackendStub.Req r) {
        int id = num(p.getOrDefault("id", ""));
        JsonObject o = null;
        for (JsonElement e : r.stub.records("net_outlets")) if (id(e.getAsJsonObject()) == id) o = e.getAsJsonObject();
        if (o == null) return SalesApi.network(p, r);
        JsonObject d = o.deepCopy();
        int company = o.get("company_id").getAsInt(), own = num(str(r.user, "company_id"));
        JsonObject c = TaskApi.company(r.stub, company);
        d.addProperty("companyname", c == null ? "" : str(c, "company_name"));
        d.addProperty("leader_name", c == null ? "" : str(c, "leader_name"));
        List<JsonObject> path = areaChain(r.stub, o.get("area_id").getAsInt());
        d.addProperty("provincename", path.size() > 1 ? str(path.get(1), "name") : "");
        d.addProperty("cityname", path.size() > 2 ? str(path.get(2), "name") : "");
        d.addProperty("area_name", path.isEmpty() ? "" : str(path.get(path.size() - 1), "name"));
        long task = 0;
        String month = YearMonth.from(asOf(r.stub)).toString();
        for (JsonElement e : r.stub.records("task_targets")) {
            JsonObject t = e.getAsJsonObject();
            if (t.has("outlet_id") && t.get("outlet_id").getAsInt() == id && str(t, "month").equals(month)) task += t.get("task").getAsLong();
        }
        d.addProperty("task", task);
        d.addProperty("flag", company == own || TaskApi.isUnder(r.stub, company, own) ? 1 : 0);
        return ok(302, "data", d);
    }

    // ---- areas

    static List<JsonObject> childAreas(BackendStub stub, int parent) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : stub.records("net_areas")) {
            if (e.getAsJsonObject().get("parent_id").getAsInt() == parent) l.add(e.getAsJsonObject());
        }
        return l;
    }

    /** The areas from the top down to the area itself. */
    static List<JsonObject> areaChain(BackendStub stub, int areaId) {
        List<JsonObject> chain = new ArrayList<>();
        for (int a = areaId; a != 0; ) {
            JsonObject found = null;
            for (JsonElement e : stub.records("net_areas")) if (id(e.getAsJsonObject()) == a) found = e.getAsJsonObject();
            if (found == null) break;
            chain.add(0, found);
            a = found.get("parent_id").getAsInt();
        }
        return chain;
    }

    /** Province, city and district of the area, e.g. 广东省深圳市南山区. */
    static String areaPath(BackendStub stub, int areaId) {
        StringBuilder sb = new StringBuilder();
        List<JsonObject> chain = areaChain(stub, areaId);
        for (int i = 1; i < chain.size(); i++) sb.append(str(chain.get(i), "name"));
        return sb.toString();
    }

    /** The outlets kept whose area is the area or lies under it (0 = every area). */
    static List<JsonObject> outletsUnder(BackendStub stub, int areaId, Predicate<JsonObject> kept) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : stub.records("net_outlets")) {
            JsonObject o = e.getAsJsonObject();
            if (!kept.test(o)) continue;
            if (areaId == 0 || areaChain(stub, o.get("area_id").getAsInt()).stream().anyMatch(a -> id(a) == areaId)) l.add(o);
        }
        return l;
    }

    static String companyName(BackendStub stub, JsonObject o) {
        JsonObject c = TaskApi.company(stub, o.get("company_id").getAsInt());
        return c == null ? "" : str(c, "company_name");
    }

    static LocalDate asOf(BackendStub stub) {
        LocalDate d = date(str(stub.data(), "net_as_of"));
        return d == null ? LocalDate.now() : d;
    }

    static LocalDate date(String s) {
        try {
            return LocalDate.parse(s);
        } catch (RuntimeException e) {
            return null;
        }
    }

    static int id(JsonObject o) {
        return o.get("id").getAsInt();
    }
}
