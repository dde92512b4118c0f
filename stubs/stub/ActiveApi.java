// Stand-in for the app's backend (the real one can't be had): device activations per model and per time slot
// (the count host's getTypeActivation / getMachineActiveContrast) and the units sold beside them, computed
// from the records "active_activations" and "active_sales" of the data file (the province agents' detail: EbagApi).
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.time.temporal.WeekFields;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import static stub.BackendStub.msg;
import static stub.BackendStub.ok;
import static stub.BackendStub.str;

public class ActiveApi {

    /** Time slots in the app's order: show_type names; time_tag / timeflag are the indexes. */
    static final List<String> SLOTS = Arrays.asList("day", "week", "month", "quarter", "year", "-1");
    static final WeekFields WEEK = WeekFields.of(DayOfWeek.MONDAY, 1);

    public static void register(BackendStub s) {
        s.onOpen("/count/record/getTypeActivation", ActiveApi::typeActivation);
        s.onOpen("/noahCount/record/getTypeActivation", ActiveApi::typeActivation);
        s.onOpen("/noahCount/record/getMachineActiveContrast", ActiveApi::contrast);
        s.on("/salestat/saleCount/getContOfProduct", ActiveApi::sold);
        s.on("/salestat/saleCount/v2/getSalesActivation", ActiveApi::salesByTime);
    }

    /**
     * start_date, end_date, product_name (names, -1 all), channelFlag. With flag=1: counts per show_type slot,
     * data[{date, count, percent}] (percent: growth on the slot before with has_previous_data=1, else share);
     * without: per model data[{productname, count, all_num, qd_num, ds_num, sb_num, percent}]. msgCode 309.
     */
    static Object typeActivation(Map<String, String> p, BackendStub.Req r) {
        LocalDate[] d = range(p, "start_date", "end_date");
        if (d == null) return msg(310, "日期不正确");
        Map<String, String> names = productNames(r.stub);
        Set<String> wanted = set(p.get("product_name"));
        String ch = p.getOrDefault("channelFlag", "0");
        Predicate<JsonObject> model = a -> wanted == null || wanted.contains(names.get(str(a, "product_id")));
        JsonArray acts = r.stub.records("active_activations");
        if ("1".equals(p.get("flag"))) {
            int slot = SLOTS.indexOf(p.getOrDefault("show_type", "-1"));
            if (slot < 0) return msg(310, "时间粒度不正确");
            return ok(309, "data", series(acts, d, slot, model.and(a -> inChannel(ch, a)),
                    "1".equals(p.get("has_previous_data")), "date", "count"));
        }
        Map<String, int[]> rows = new LinkedHashMap<>(); // name -> count, all, 渠道, 电商, 智慧教育
        if (wanted != null) wanted.forEach(n -> rows.put(n, new int[5]));
        int total = 0;
        for (JsonObject a : in(acts, d, model)) {
            int[] row = rows.computeIfAbsent(names.get(str(a, "product_id")), k -> new int[5]);
            int n = a.get("count").getAsInt(), c = a.get("channel").getAsInt();
            row[1] += n;
            row[c == 2 ? 3 : c == 3 ? 4 : 2] += n;
            if (inChannel(ch, a)) { row[0] += n; total += n; }
        }
        List<Map.Entry<String, int[]>> sorted = new ArrayList<>(rows.entrySet());
        sorted.sort((x, y) -> y.getValue()[0] - x.getValue()[0]);
        JsonArray data = new JsonArray();
        for (Map.Entry<String, int[]> e : sorted) {
            JsonObject o = new JsonObject();
            o.addProperty("productname", e.getKey());
            String[] keys = {"count", "all_num", "qd_num", "ds_num", "sb_num"};
            for (int i = 0; i < keys.length; i++) o.addProperty(keys[i], e.getValue()[i]);
            o.addProperty("percent", total > 0 ? e.getValue()[0] * 100.0 / total : 0);
            data.add(o);
        }
        return ok(309, "data", data);
    }

    /** Day (timeTag 1) or week (2) slots of the range beside those of the contrast range, in order: msgCode 309. */
    static Object contrast(Map<String, String> p, BackendStub.Req r) {
        LocalDate[] d = range(p, "start_date", "end_date"), c = range(p, "contrast_start_date", "contrast_end_date");
        if (d == null || c == null) return msg(310, "日期不正确");
        Set<String> wanted = set(p.get("product_name"));
        Map<String, String> names = productNames(r.stub);
        String ch = p.getOrDefault("channelFlag", "0");
        Predicate<JsonObject> f = a -> (wanted == null || wanted.contains(names.get(str(a, "product_id")))) && inChannel(ch, a);
        int slot = p.getOrDefault("timeTag", "1").equals("2") ? 1 : 0;
        JsonArray acts = r.stub.records("active_activations");
        return ok(309, "data", pairs(sum(acts, d, slot, f), sum(acts, c, slot, f), "DATE", "LAST_DATE", "COUNT", "LAST_COUNT", "PERCENT"));
    }

    /** Units sold per model: start, end, product_name (names), channelFlag; data[{productname, total}], msgCode 302. */
    static Object sold(Map<String, String> p, BackendStub.Req r) {
        LocalDate[] d = range(p, "start", "end");
        if (d == null) return msg(303, "日期不正确");
        Set<String> wanted = set(p.get("product_name"));
        Map<String, String> names = productNames(r.stub);
        String ch = p.getOrDefault("channelFlag", "0");
        Map<String, Integer> totals = new LinkedHashMap<>();
        for (JsonObject s : in(r.stub.records("active_sales"), d, s -> inChannel(ch, s))) {
            String name = names.get(str(s, "product_id"));
            if (wanted == null || wanted.contains(name)) totals.merge(name, s.get("count").getAsInt(), Integer::sum);
        }
        JsonArray data = new JsonArray();
        totals.forEach((n, t) -> {
            JsonObject o = new JsonObject();
            o.addProperty("productname", n);
            o.addProperty("total", t);
            data.add(o);
        });
        return ok(302, "data", data);
    }

    /** Units sold per time slot: start_date, end_date, productname (names, -1 all), timeflag 0..5, channelFlag; data[{time, total}]. */
    static Object salesByTime(Map<String, String> p, BackendStub.Req r) {
        LocalDate[] d = range(p, "start_date", "end_date");
        int slot = num(p.get("timeflag"));
        if (d == null || slot < 0 || slot > 5) return msg(303, "参数不正确");
        Set<String> wanted = set(p.get("productname"));
        Map<String, String> names = productNames(r.stub);
        String ch = p.getOrDefault("channelFlag", "0");
        return ok(302, "data", series(r.stub.records("active_sales"), d, slot,
                s -> (wanted == null || wanted.contains(names.get(str(s, "product_id")))) && inChannel(ch, s), false, "time", "total"));
    }

    // ---- helpers

    /** The slots of the range that have records, as [{timeKey, valueKey, percent}] (percent: growth on the slot before, or share). */
    static JsonArray series(JsonArray records, LocalDate[] d, int slot, Predicate<JsonObject> f, boolean growth,
                            String timeKey, String valueKey) {
        Map<String, Integer> counts = sum(records, d, slot, f);
        int total = counts.values().stream().mapToInt(Integer::intValue).sum();
        List<Integer> earlier = new ArrayList<>();
        if (growth && slot < 5) {
            earlier.addAll(sum(records, new LocalDate[]{back(d[0], slot), d[1]}, slot, f).values());
            earlier = earlier.subList(0, earlier.size() - counts.size());
        }
        JsonArray data = new JsonArray();
        int prev = earlier.isEmpty() ? 0 : earlier.get(earlier.size() - 1);
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            int before = prev;
            prev = e.getValue();
            if (prev == 0) continue; // like a grouped query: slots without records are left out
            JsonObject o = new JsonObject();
            o.addProperty(timeKey, e.getKey());
            o.addProperty(valueKey, e.getValue());
            o.addProperty("percent", growth ? growth(prev, before) : total > 0 ? e.getValue() * 100f / total : 0);
            data.add(o);
        }
        return data;
    }

    /** The i-th slot of the range beside the i-th of the compare range, under keys: time, compare time, count, compare count, growth. */
    static JsonArray pairs(Map<String, Integer> cur, Map<String, Integer> pre, String... keys) {
        List<Map.Entry<String, Integer>> c = new ArrayList<>(cur.entrySet()), l = new ArrayList<>(pre.entrySet());
        JsonArray data = new JsonArray();
        for (int i = 0; i < c.size(); i++) {
            int n = c.get(i).getValue(), pn = i < l.size() ? l.get(i).getValue() : 0;
            JsonObject o = new JsonObject();
            o.addProperty(keys[0], c.get(i).getKey());
            o.addProperty(keys[1], i < l.size() ? l.get(i).getKey() : "");
            o.addProperty(keys[2], n);
            o.addProperty(keys[3], pn);
            o.addProperty(keys[4], growth(n, pn));
            data.add(o);
        }
        return data;
    }

    /** Counts of the range per slot, every slot present (zero when empty). */
    static Map<String, Integer> sum(JsonArray records, LocalDate[] d, int slot, Predicate<JsonObject> f) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (LocalDate day = d[0]; !day.isAfter(d[1]); day = day.plusDays(1)) counts.put(key(day, slot, d), 0);
        for (JsonObject a : in(records, d, f)) counts.merge(key(LocalDate.parse(str(a, "date")), slot, d), a.get("count").getAsInt(), Integer::sum);
        return counts;
    }

    /** A slot's label: yyyy-MM-dd, "<Monday> <week of year>", yyyy-MM, yyyy-q, yyyy, or the whole range. */
    static String key(LocalDate day, int slot, LocalDate[] d) {
        switch (slot) {
            case 0: return day.toString();
            case 1: return day.with(DayOfWeek.MONDAY) + String.format(" %02d", day.get(WEEK.weekOfWeekBasedYear()));
            case 2: return day.toString().substring(0, 7);
            case 3: return day.getYear() + "-" + ((day.getMonthValue() + 2) / 3);
            case 4: return String.valueOf(day.getYear());
            default: return d[0] + "~" + d[1];
        }
    }

    /** A day in the slot before the one of day. */
    static LocalDate back(LocalDate day, int slot) {
        return slot == 0 ? day.minusDays(1) : slot == 1 ? day.minusWeeks(1) : slot == 2 ? day.minusMonths(1)
                : slot == 3 ? day.minusMonths(3) : day.minusYears(1);
    }

    static List<JsonObject> in(JsonArray records, LocalDate[] d, Predicate<JsonObject> f) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : records) {
            JsonObject a = e.getAsJsonObject();
            LocalDate day = LocalDate.parse(str(a, "date"));
            if (!day.isBefore(d[0]) && !day.isAfter(d[1]) && f.test(a)) l.add(a);
        }
        return l;
    }

    /** channelFlag 0 (or none) is every channel; 1 (渠道) takes in its sub-channels 6 and 7. */
    static boolean inChannel(String flag, JsonObject a) {
        int c = a.get("channel").getAsInt();
        if (flag.isEmpty()) return true;
        for (String f : flag.split(",")) {
            int n = num(f);
            if (n == 0 || n == c || (n == 1 && (c == 6 || c == 7))) return true;
        }
        return false;
    }

    /** product_id -> product_name from the model list records. */
    static Map<String, String> productNames(BackendStub s) {
        Map<String, String> m = new HashMap<>();
        for (JsonElement c : s.records("categories")) {
            for (JsonElement pe : c.getAsJsonObject().getAsJsonArray("products")) {
                m.put(str(pe.getAsJsonObject(), "product_id"), str(pe.getAsJsonObject(), "product_name"));
            }
        }
        return m;
    }

    /** A comma list as a set; null (all) when empty, -1 or null. */
    static Set<String> set(String list) {
        if (list == null || list.isEmpty() || list.equals("-1") || list.equals("null")) return null;
        return new HashSet<>(Arrays.asList(list.split(",")));
    }

    static LocalDate[] range(Map<String, String> p, String a, String b) {
        try {
            LocalDate[] d = {LocalDate.parse(p.getOrDefault(a, "")), LocalDate.parse(p.getOrDefault(b, ""))};
            return d[0].isAfter(d[1]) ? null : d;
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    static float growth(int n, int before) {
        return before > 0 ? (n - before) * 100f / before : 0;
    }

    static int num(String s) {
        try { return Integer.parseInt(s.trim()); } catch (RuntimeException e) { return -1; }
    }
}
