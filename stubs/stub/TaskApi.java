// Stand-in for the app's backend (the real one can't be had): task completion and task decomposition of the
// agent companies and their outlets, computed from the records "agent_companies", "task_targets",
// "net_outlets" and "sale_records" of the stand-in's data file.
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stub.BackendStub.msg;
import static stub.BackendStub.num;
import static stub.BackendStub.ok;
import static stub.BackendStub.str;

public class TaskApi {

    public static void register(BackendStub s) {
        s.on("/salestat/task/selectTaskCompletion", (p, r) -> tasks(p, r, false));
        s.on("/salestat/task/selectTaskDecomposition", (p, r) -> tasks(p, r, true));
    }

    /**
     * user_id, role_id, company_id (0 = the user's company), start_time, end_time, flag (0 = the child
     * companies and the company's own outlets, 1 = every outlet under it), channelFlag (0 = all sales, else
     * only outlets of that channel): msgCode 302, data = the company's row with comList and netList. Each row has
     * its task for the range; completion gives the sales as total, decomposition the tasks handed to its next level.
     */
    static Object tasks(Map<String, String> p, BackendStub.Req r, boolean decomposition) {
        LocalDate start, end;
        try {
            start = LocalDate.parse(p.getOrDefault("start_time", ""));
            end = LocalDate.parse(p.getOrDefault("end_time", ""));
        } catch (RuntimeException e) {
            return msg(303, "日期格式错误");
        }
        int companyId = num(p.get("company_id"));
        if (companyId == 0) companyId = num(str(r.user, "company_id"));
        JsonObject company = company(r.stub, companyId);
        if (company == null) return msg(303, "公司不存在");
        Scope s = new Scope(r.stub, start, end, num(p.get("channelFlag")), decomposition);
        JsonObject data = s.companyRow(company);
        JsonArray comList = new JsonArray(), netList = new JsonArray();
        boolean all = num(p.get("flag")) == 1;
        if (!all) {
            for (JsonObject c : children(r.stub, companyId)) comList.add(s.companyRow(c));
        }
        for (JsonObject o : outlets(r.stub, companyId, all)) netList.add(s.outletRow(o));
        data.add("comList", comList);
        data.add("netList", netList);
        return ok(302, "data", data);
    }

    /** The figures of one request: range, channel and mode. */
    static class Scope {
        final BackendStub stub;
        final LocalDate start, end;
        final int channel;
        final boolean decomposition;

        Scope(BackendStub stub, LocalDate start, LocalDate end, int channel, boolean decomposition) {
            this.stub = stub; this.start = start; this.end = end; this.channel = channel; this.decomposition = decomposition;
        }

        JsonObject companyRow(JsonObject c) {
            int id = c.get("company_id").getAsInt();
            JsonObject row = new JsonObject();
            for (String k : new String[]{"company_id", "company_name", "business_scope", "leader_id", "leader_name", "channelFlag"}) {
                row.add(k, c.get(k));
            }
            long total = 0;
            if (decomposition) {
                for (JsonObject child : children(stub, id)) total += task("company_id", child.get("company_id").getAsInt());
                for (JsonObject o : outlets(stub, id, false)) total += task("outlet_id", o.get("id").getAsInt());
            } else {
                for (JsonObject o : outlets(stub, id, true)) total += sales(o);
            }
            return figures(row, task("company_id", id), total);
        }

        JsonObject outletRow(JsonObject o) {
            int id = o.get("id").getAsInt();
            JsonObject row = new JsonObject();
            row.addProperty("network_id", id);
            row.addProperty("network_name", str(o, "name"));
            row.addProperty("network_address", str(o, "address"));
            JsonObject c = company(stub, o.get("company_id").getAsInt());
            row.add("company_id", o.get("company_id"));
            row.addProperty("company_name", c == null ? "" : str(c, "company_name"));
            row.add("channelFlag", o.get("channelFlag"));
            // an outlet hands its task to no lower level
            return figures(row, task("outlet_id", id), decomposition ? 0 : sales(o));
        }

        JsonObject figures(JsonObject row, long task, long total) {
            row.addProperty("task", task);
            row.addProperty("total", total);
            row.addProperty("percent", task == 0 ? 0 : Math.round(total * 1000.0 / task) / 10.0);
            return row;
        }

        /** The monthly tasks of the unit, each counted for the share of its month's days inside the range. */
        long task(String key, int id) {
            double sum = 0;
            for (JsonElement e : stub.records("task_targets")) {
                JsonObject t = e.getAsJsonObject();
                if (!t.has(key) || t.get(key).getAsInt() != id) continue;
                YearMonth m = YearMonth.parse(str(t, "month"));
                LocalDate a = max(start, m.atDay(1)), b = min(end, m.atEndOfMonth());
                if (a.isAfter(b)) continue;
                sum += t.get("task").getAsDouble() * (b.toEpochDay() - a.toEpochDay() + 1) / m.lengthOfMonth();
            }
            return Math.round(sum);
        }

        /** The outlet's sales amount in the range (none when it is not of the asked channel). */
        long sales(JsonObject o) {
            if (channel != 0 && o.get("channelFlag").getAsInt() != channel) return 0;
            return salesOf(stub, o.get("id").getAsInt(), start, end, "money");
        }
    }

    /** Sum of field ("units" or "money") of the outlet's sales records dated within [start, end]. */
    public static long salesOf(BackendStub stub, int outletId, LocalDate start, LocalDate end, String field) {
        long sum = 0;
        for (JsonElement e : stub.records("sale_records")) {
            JsonObject s = e.getAsJsonObject();
            if (s.get("outlet").getAsInt() != outletId) continue;
            LocalDate d = LocalDate.parse(str(s, "date"));
            if (!d.isBefore(start) && !d.isAfter(end)) sum += s.get(field).getAsLong();
        }
        return sum;
    }

    public static JsonObject company(BackendStub stub, int id) {
        for (JsonElement e : stub.records("agent_companies")) {
            if (e.getAsJsonObject().get("company_id").getAsInt() == id) return e.getAsJsonObject();
        }
        return null;
    }

    public static List<JsonObject> children(BackendStub stub, int id) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : stub.records("agent_companies")) {
            if (e.getAsJsonObject().get("parent_id").getAsInt() == id) l.add(e.getAsJsonObject());
        }
        return l;
    }

    /** The outlets of the company itself, or (deep) of it and every company under it. */
    public static List<JsonObject> outlets(BackendStub stub, int companyId, boolean deep) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : stub.records("net_outlets")) {
            int c = e.getAsJsonObject().get("company_id").getAsInt();
            if (c == companyId || deep && isUnder(stub, c, companyId)) l.add(e.getAsJsonObject());
        }
        return l;
    }

    /** Whether company c lies (at any depth) under company top. */
    public static boolean isUnder(BackendStub stub, int c, int top) {
        for (JsonObject x = company(stub, c); x != null; x = company(stub, x.get("parent_id").getAsInt())) {
            if (x.get("parent_id").getAsInt() == top) return true;
        }
        return false;
    }

    private static LocalDate max(LocalDate a, LocalDate b) { return a.isAfter(b) ? a : b; }

    private static LocalDate min(LocalDate a, LocalDate b) { return a.isBefore(b) ? a : b; }
}
