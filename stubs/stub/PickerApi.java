// Stand-in for the app's backend (the real one can't be had): the lists the model pickers load beyond the
// model list itself (quick-pick groups, the product name/type list), answered from the stand-in's records.
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stub.BackendStub.ok;
import static stub.BackendStub.str;

public class PickerApi {

    public static void register(BackendStub s) {
        s.on("/salestat/saleCount/getProductUser", PickerApi::quickList);
        s.onOpen("/noahCount/productSalesSave/getAllProductNameAndType", PickerApi::productTypes);
    }

    /** The quick-pick groups ("model_groups" {id, value}) in order of id: msgCode 302, data[{id, value}]. */
    static Object quickList(Map<String, String> p, BackendStub.Req r) {
        List<JsonObject> groups = new ArrayList<>();
        for (JsonElement e : r.stub.records("model_groups")) groups.add(e.getAsJsonObject());
        groups.sort((a, b) -> Integer.compare(a.get("id").getAsInt(), b.get("id").getAsInt()));
        JsonArray data = new JsonArray();
        for (JsonObject g : groups) {
            JsonObject o = new JsonObject();
            o.addProperty("id", str(g, "id"));
            o.addProperty("value", str(g, "value"));
            data.add(o);
        }
        return ok(302, "data", data);
    }

    /** Every product, grouped by category: msgCode 309, data[{ID (category id), TYPE, PRODUCT_NAME}]. */
    static Object productTypes(Map<String, String> p, BackendStub.Req r) {
        JsonArray data = new JsonArray();
        for (JsonElement ce : r.stub.records("categories")) {
            JsonObject c = ce.getAsJsonObject();
            for (JsonElement pe : c.getAsJsonArray("products")) {
                JsonObject o = new JsonObject();
                o.addProperty("ID", str(c, "p_category_id"));
                o.addProperty("TYPE", str(c, "p_category_name"));
                o.addProperty("PRODUCT_NAME", str(pe.getAsJsonObject(), "product_name"));
                data.add(o);
            }
        }
        return ok(309, "data", data);
    }
}
