// Stand-in for the app's backend (the real one can't be had): agent stock (theoretical stock, trends, product
// distribution, YoY, QoQ) computed from the stock movements of the stand-in's data file ("stock_moves"), and
// invoicing (production, sales, stock, materials, stock-out of one product) from its product stock records ("product_stock").
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stub.BackendStub.msg;
import static stub.BackendStub.ok;
import static stub.BackendStub.str;

public class StockApi {

    /** Server measure types: 1 activated, 2 shipped, 3 sold, 4 stock increase, 5 stock (sold), 6 stock (activated). */
    static final int ACT = 1, SHIP = 2, SALE = 3, INC = 4, INV_SAL = 5, INV_ACT = 6;
    /** The app's display ids of GET_OTHER_TREND's moudelids: 1 shipped, 2 sold, 3 activated, 4 stock increase. */
    static final int[] SERIES = {SHIP, SALE, ACT, INC};
    static final String[] SERIES_KEYS = {"ship_list", "sale_list", "acvt_list", "acvadd_list"};

    public static void register(BackendStub s) {
        s.on("/salestat/Channel/getProductList", CoreApi::models);
        s.on("/salestat/Channel/getTheory", StockApi::theory);
        s.on("/salestat/Channel/getTheoryGrowthTrend", StockApi::stockTrend);
        s.on("/salestat/Channel/getSASGrowthTrend", StockApi::otherTrend);
        s.on("/salestat/Channel/getProductDistribution", StockApi::products);
        s.on("/salestat/ChannelCount/getYOY", StockApi::yoy);
        s.on("/salestat/ChannelCount/getQOQ", StockApi::qoq);
        s.onOpen("/noahCount/productSalesSave/getProductSaleSaveList", StockApi::productStock);
        s.on("/salestat/invoicing/invOne", StockApi::invoicing);
    }

    /** The records of product productType of category type, newest first, with the stock (produced - sold) up to each. */
    static Object productStock(Map<String, String> p, BackendStub.Req r) {
        List<JsonObject> own = new ArrayList<>();
        for (JsonElement e : r.stub.records("product_stock")) {
            JsonObject m = e.getAsJsonObject();
            if (str(m, "type").equals(p.get("type")) && str(m, "product").equals(p.get("productType"))) own.add(m);
        }
        own.sort((a, b) -> str(b, "date").compareTo(str(a, "date")));
        JsonArray data = new JsonArray();
        for (JsonObject m : own) {
            JsonObject o = new JsonObject();
            o.addProperty("ID", str(m, "product_id"));
            o.addProperty("PRODUCT_NAME", str(m, "product"));
            o.addProperty("TYPE", str(m, "type"));
            o.addProperty("UPDATE_TIME", str(m, "date"));
            o.add("PRODUCE_COUNT", m.get("produced"));
            o.add("SALE_COUNT", m.get("sold"));
            o.addProperty("STOCK_COUNT", sum(own, "produced", null, str(m, "date")) - sum(own, "sold", null, str(m, "date")));
            data.add(o);
        }
        return ok(309, "data", data);
    }

    /** Materials and stock-out of product productid at update_time (msgCode 302), or a refusal when there is no record. */
    static Object invoicing(Map<String, String> p, BackendStub.Req r) {
        for (JsonElement e : r.stub.records("product_stock")) {
            JsonObject m = e.getAsJsonObject();
            if (!str(m, "product_id").equals(p.get("productid")) || !str(m, "date").equals(p.get("update_time"))) continue;
            JsonObject d = new JsonObject();
            for (String k : new String[]{"pcb_count", "pcba_count", "out_pcb_count", "out_pcba_count", "out_count"}) d.add(k, m.get(k));
            return ok(302, "data", d);
        }
        return msg(303, "暂无该产品的进销存数据");
    }

    /** Movements of the products named in productids (any case), of the channel type_id (0 = all), of company (null or "0" = all). */
    static List<JsonObject> moves(BackendStub.Req r, String company) {
        List<String> ids = Arrays.asList(r.params.getOrDefault("productids", "").toUpperCase().split(","));
        String type = r.params.getOrDefault("type_id", "0");
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : r.stub.records("stock_moves")) {
            JsonObject m = e.getAsJsonObject();
            if (!ids.contains(str(m, "product_id").toUpperCase())) continue;
            if (!type.equals("0") && !type.equals(str(m, "type_id"))) continue;
            if (company != null && !company.equals("0") && !company.equals(str(m, "company_id"))) continue;
            l.add(m);
        }
        return l;
    }

    static int sum(List<JsonObject> moves, String key, String from, String to) {
        int n = 0;
        for (JsonObject m : moves) {
            String d = str(m, "date");
            if ((from == null || d.compareTo(from) >= 0) && d.compareTo(to) <= 0 && m.has(key)) n += m.get(key).getAsInt();
        }
        return n;
    }

    /** A measure over [from, to]: flows are summed in the range, stock levels are taken at its end. */
    static int measure(int type, List<JsonObject> moves, String from, String to) {
        switch (type) {
            case ACT: return sum(moves, "act", from, to);
            case SHIP: return sum(moves, "ship", from, to);
            case SALE: return sum(moves, "sale", from, to);
            case INC: return sum(moves, "ship", from, to) - sum(moves, "act", from, to);
            case INV_SAL: return sum(moves, "ship", null, to) - sum(moves, "sale", null, to);
            default: return sum(moves, "ship", null, to) - sum(moves, "act", null, to);
        }
    }

    /** One agent row (or the summary row) of getTheory. */
    static JsonObject agentRow(String id, String name, List<JsonObject> moves, Map<String, String> p) {
        String from = p.get("start_time"), to = p.get("end_time");
        int sale = sum(moves, "sale", from, to), invSal = measure(INV_SAL, moves, from, to), invAct = measure(INV_ACT, moves, from, to);
        long days = ChronoUnit.DAYS.between(LocalDate.parse(from), LocalDate.parse(to)) + 1;
        JsonObject o = new JsonObject();
        o.addProperty("company_id", id);
        o.addProperty("company_name", name);
        o.addProperty("sale_day", sale > 0 ? (int) (invSal * days / sale) : 0);
        o.addProperty("invadd_count", measure(INC, moves, from, to));
        o.addProperty("invsal_count", invSal);
        o.addProperty("dev_count", invAct - invSal);
        o.addProperty("ship_count", sum(moves, "ship", from, to));
        o.addProperty("activa_count", sum(moves, "act", from, to));
        o.addProperty("type_id", Integer.parseInt(p.getOrDefault("type_id", "0")));
        o.addProperty("invact_count", invAct);
        o.addProperty("sale_count", sale);
        return o;
    }

    /** Theoretical stock per agent: data = the summary row with data.list = one row per company. */
    static Object theory(Map<String, String> p, BackendStub.Req r) {
        List<JsonObject> all = moves(r, null);
        Map<String, String> companies = new LinkedHashMap<>();
        for (JsonObject m : all) companies.put(str(m, "company_id"), str(m, "company_name"));
        JsonObject data = agentRow("0", "全部", all, p);
        JsonArray list = new JsonArray();
        for (Map.Entry<String, String> c : companies.entrySet()) list.add(agentRow(c.getKey(), c.getValue(), moves(r, c.getKey()), p));
        data.add("list", list);
        JsonObject o = ok(302, "data", data);
        o.addProperty("total", list.size());
        return o;
    }

    /** Periods of [start, end] by time_tag (0 day, 1 week, 2 month, 3 quarter, 4 year): {label, from, to}. */
    static List<String[]> periods(String start, String end, int tag) {
        List<String[]> l = new ArrayList<>();
        LocalDate e = LocalDate.parse(end);
        for (LocalDate d = LocalDate.parse(start); !d.isAfter(e); ) {
            LocalDate next;
            String label;
            switch (tag) {
                case 1: next = d.plusDays(7 - d.getDayOfWeek().getValue() + 1); label = d.toString(); break;
                case 2: next = d.withDayOfMonth(1).plusMonths(1); label = d.toString().substring(0, 7); break;
                case 3: next = d.withDayOfMonth(1).withMonth((d.get(IsoFields.QUARTER_OF_YEAR) - 1) * 3 + 1).plusMonths(3);
                    label = d.getYear() + "Q" + d.get(IsoFields.QUARTER_OF_YEAR); break;
                case 4: next = d.withDayOfYear(1).plusYears(1); label = String.valueOf(d.getYear()); break;
                default: next = d.plusDays(1); label = d.toString();
            }
            LocalDate last = next.minusDays(1).isAfter(e) ? e : next.minusDays(1);
            l.add(new String[]{label, d.toString(), last.toString()});
            d = next;
        }
        return l;
    }

    static int tag(Map<String, String> p) {
        return Integer.parseInt(p.getOrDefault("time_tag", "0"));
    }

    /** Stock (activated) and stock (sold) at the end of each day: TrendCounter keys value (label) / id (value). */
    static Object stockTrend(Map<String, String> p, BackendStub.Req r) {
        List<JsonObject> moves = moves(r, p.get("area_company_id"));
        JsonObject data = new JsonObject();
        JsonArray act = new JsonArray(), sal = new JsonArray();
        for (String[] d : periods(p.get("start_time"), p.get("end_time"), 0)) {
            act.add(point(d[0], measure(INV_ACT, moves, d[1], d[2])));
            sal.add(point(d[0], measure(INV_SAL, moves, d[1], d[2])));
        }
        String end = p.get("end_time");
        data.addProperty("sum_invact", measure(INV_ACT, moves, null, end));
        data.addProperty("sum_invsal", measure(INV_SAL, moves, null, end));
        data.addProperty("sale_day", 0);
        data.add("invact_count", act);
        data.add("invsal_count", sal);
        return ok(302, "data", data);
    }

    static JsonObject point(String label, int value) {
        JsonObject o = new JsonObject();
        o.addProperty("value", label);
        o.addProperty("id", value);
        return o;
    }

    static JsonObject nameTotal(String name, int total) {
        JsonObject o = new JsonObject();
        o.addProperty("name", name);
        o.addProperty("total", total);
        return o;
    }

    /** The series named in moudelids (1 shipped, 2 sold, 3 activated, 4 stock increase) per period: {total, list[{name,total}]}. */
    static Object otherTrend(Map<String, String> p, BackendStub.Req r) {
        List<JsonObject> moves = moves(r, p.get("area_company_id"));
        List<String[]> periods = periods(p.get("start_time"), p.get("end_time"), tag(p));
        JsonObject data = new JsonObject();
        for (String id : p.getOrDefault("moudelids", "").split(",")) {
            if (id.isEmpty()) continue;
            int i = Integer.parseInt(id.trim()) - 1;
            JsonArray list = new JsonArray();
            for (String[] d : periods) list.add(nameTotal(d[0], measure(SERIES[i], moves, d[1], d[2])));
            JsonObject series = new JsonObject();
            series.addProperty("total", measure(SERIES[i], moves, p.get("start_time"), p.get("end_time")));
            series.add("list", list);
            data.add(SERIES_KEYS[i], series);
        }
        return ok(302, "data", data);
    }

    /** The mode's figure per product (type = mode+1: 1 stock, by flag 1 activated / 2 sold; 2 shipped; 3 sold; 4 activated; 5 increase). */
    static Object products(Map<String, String> p, BackendStub.Req r) {
        int[] byMode = {0, 2 == Integer.parseInt(p.getOrDefault("flag", "1")) ? INV_SAL : INV_ACT, SHIP, SALE, ACT, INC};
        int type = byMode[Integer.parseInt(p.getOrDefault("type", "1"))];
        List<JsonObject> moves = moves(r, p.get("area_company_id"));
        Map<String, Integer> per = new LinkedHashMap<>();
        for (JsonElement ce : r.stub.records("categories")) {
            for (JsonElement pe : ce.getAsJsonObject().getAsJsonArray("products")) {
                JsonObject pr = pe.getAsJsonObject();
                List<JsonObject> own = new ArrayList<>();
                for (JsonObject m : moves) if (str(m, "product_id").equals(str(pr, "product_id"))) own.add(m);
                if (!own.isEmpty()) per.put(str(pr, "product_name"), measure(type, own, p.get("start_time"), p.get("end_time")));
            }
        }
        int total = per.values().stream().mapToInt(Integer::intValue).sum();
        JsonArray list = new JsonArray();
        for (Map.Entry<String, Integer> e : per.entrySet()) {
            JsonObject o = nameTotal(e.getKey(), e.getValue());
            o.addProperty("percent", total == 0 ? 0f : e.getValue() * 100f / total);
            list.add(o);
        }
        JsonObject data = new JsonObject();
        data.addProperty("total", total);
        data.add("list", list);
        return ok(302, "data", data);
    }

    static float percent(int now, int before) {
        return before == 0 ? 0f : (now - before) * 100f / before;
    }

    /** Periods of the request; time_tag 5 (all in one) gives the whole range against compare_start_time..compare_end_time. */
    static List<String[]> requested(Map<String, String> p) {
        if (tag(p) == 5) return java.util.Collections.singletonList(new String[]{"对比值/当前值", p.get("start_time"), p.get("end_time")});
        return periods(p.get("start_time"), p.get("end_time"), tag(p));
    }

    /** This year against the same period of last year: data{total, array[{this_year_total,last_year_total,percent,time_type_index}]}. */
    static Object yoy(Map<String, String> p, BackendStub.Req r) {
        int type = Integer.parseInt(p.getOrDefault("type", "6"));
        List<JsonObject> moves = moves(r, p.get("area_company_id"));
        JsonArray array = new JsonArray();
        for (String[] d : requested(p)) {
            String from = tag(p) == 5 ? p.get("compare_start_time") : LocalDate.parse(d[1]).minusYears(1).toString();
            String to = tag(p) == 5 ? p.get("compare_end_time") : LocalDate.parse(d[2]).minusYears(1).toString();
            int now = measure(type, moves, d[1], d[2]), before = measure(type, moves, from, to);
            JsonObject o = new JsonObject();
            o.addProperty("this_year_total", now);
            o.addProperty("last_year_total", before);
            o.addProperty("percent", percent(now, before));
            o.addProperty("time_type_index", d[0]);
            array.add(o);
        }
        JsonObject data = new JsonObject();
        data.addProperty("total", measure(type, moves, p.get("start_time"), p.get("end_time")));
        data.add("array", array);
        return ok(302, "data", data);
    }

    /** Each period against the one before it (time_tag 5: the range against the compare range): data{total, list[{name,total,percent}]}. */
    static Object qoq(Map<String, String> p, BackendStub.Req r) {
        int type = Integer.parseInt(p.getOrDefault("type", "6"));
        List<JsonObject> moves = moves(r, p.get("area_company_id"));
        JsonArray list = new JsonArray();
        for (String[] d : requested(p)) {
            LocalDate from = LocalDate.parse(d[1]), to = LocalDate.parse(d[2]);
            long len = ChronoUnit.DAYS.between(from, to) + 1;
            int before = tag(p) == 5 ? measure(type, moves, p.get("compare_start_time"), p.get("compare_end_time"))
                    : measure(type, moves, from.minusDays(len).toString(), from.minusDays(1).toString());
            int now = measure(type, moves, d[1], d[2]);
            JsonObject o = nameTotal(d[0], now);
            o.addProperty("percent", percent(now, before));
            list.add(o);
        }
        JsonObject data = new JsonObject();
        data.addProperty("total", measure(type, moves, p.get("start_time"), p.get("end_time")));
        data.add("list", list);
        return ok(302, "data", data);
    }
}
