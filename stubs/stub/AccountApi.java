// Stand-in for the app's backend (the real one can't be had): the account screens' endpoints (SMS device
// check, profile, password), the privacy agreement record and the update file, answered from the records of the
// stand-in's data file. It also plays the SMS gateway: the code it would text is written to its log.
package stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URI;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import static stub.BackendStub.msg;
import static stub.BackendStub.ok;
import static stub.BackendStub.str;

public class AccountApi {

    /** userid -> the last SMS code made for that user. */
    private static final Map<String, String> CODES = new ConcurrentHashMap<>();
    private static final Random RANDOM = new Random();

    public static void register(BackendStub s) {
        s.on("/salestat/saleCount/sendMessage", AccountApi::sendCode);
        s.on("/salestat/saleCount/checkMessage", AccountApi::checkCode);
        s.on("/salestat/setting/queryPersonInfo", AccountApi::info);
        s.on("/salestat/setting/updateAccountInfo", AccountApi::modifyInfo);
        s.on("/salestat/setting/updateUsrPassword", AccountApi::modifyPassword);
        s.onOpen("/agreement/getNewestAgreement", AccountApi::privacy);
        for (JsonElement e : s.records("update")) {
            s.onOpen(URI.create(str(e.getAsJsonObject(), "fileurl")).getPath(), AccountApi::updateFile);
        }
    }

    static JsonObject userById(BackendStub s, String userid) {
        for (JsonElement e : s.records("users")) {
            if (str(e.getAsJsonObject(), "userid").equals(userid)) return e.getAsJsonObject();
        }
        return null;
    }

    /** id, cellphone: makes a code for the user, "texts" it to the log; msgCode 511. */
    static Object sendCode(Map<String, String> p, BackendStub.Req r) {
        JsonObject u = userById(r.stub, p.getOrDefault("id", ""));
        if (u == null || !str(u, "cellPhone").equals(p.get("cellphone"))) return msg(512, "手机号与账号不符");
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        CODES.put(str(u, "userid"), code);
        r.stub.log("SMS to " + str(u, "cellPhone") + ": 验证码 " + code);
        return msg(511, "验证码已发送");
    }

    /** userid, checkcode, devicecode: only the user's last code passes; msgCode 302 with the administrator's phone in field. */
    static Object checkCode(Map<String, String> p, BackendStub.Req r) {
        String code = CODES.get(p.getOrDefault("userid", ""));
        if (code == null || !code.equals(p.get("checkcode"))) return msg(303, "验证码错误");
        CODES.remove(p.get("userid"));
        JsonObject o = msg(302, "验证成功");
        for (JsonElement e : r.stub.records("users")) {
            if (e.getAsJsonObject().get("roleid").getAsInt() == 1) o.addProperty("field", str(e.getAsJsonObject(), "cellPhone"));
        }
        return o;
    }

    /** userid: msgCode 302, data{username, true_name, cellphone}. */
    static Object info(Map<String, String> p, BackendStub.Req r) {
        JsonObject u = userById(r.stub, p.getOrDefault("userid", ""));
        if (u == null) return msg(303, "用户不存在");
        JsonObject d = new JsonObject();
        d.addProperty("username", str(u, "userName"));
        d.addProperty("true_name", str(u, "true_name"));
        d.addProperty("cellphone", str(u, "cellPhone"));
        return ok(302, "data", d);
    }

    /** userid, cellphone, true_name: stores both; msgCode 419. */
    static Object modifyInfo(Map<String, String> p, BackendStub.Req r) {
        JsonObject u = userById(r.stub, p.getOrDefault("userid", ""));
        if (u == null) return msg(420, "用户不存在");
        u.addProperty("cellPhone", p.getOrDefault("cellphone", ""));
        u.addProperty("true_name", p.getOrDefault("true_name", ""));
        return msg(419, "修改成功");
    }

    /** userid, password (new, MD5), oldpassword (MD5): changes the password only when the old one matches; msgCode 506. */
    static Object modifyPassword(Map<String, String> p, BackendStub.Req r) throws Exception {
        JsonObject u = userById(r.stub, p.getOrDefault("userid", ""));
        if (u == null || !CoreApi.passwordMd5(u).equalsIgnoreCase(p.getOrDefault("oldpassword", ""))) {
            return msg(507, "原密码错误");
        }
        u.addProperty("password_md5", p.getOrDefault("password", "").toLowerCase());
        return msg(506, "修改密码成功");
    }

    /** type: the newest agreement record of that type, {errcode 0, errmsg, data{id, type, version, createTime, agreementAddress}}. */
    static Object privacy(Map<String, String> p, BackendStub.Req r) {
        JsonObject newest = null;
        for (JsonElement e : r.stub.records("privacy")) {
            JsonObject a = e.getAsJsonObject();
            if (str(a, "type").equals(p.getOrDefault("type", str(a, "type")))
                    && (newest == null || CoreApi.compareVersion(str(a, "version"), str(newest, "version")) > 0)) newest = a;
        }
        JsonObject o = new JsonObject();
        o.addProperty("errcode", newest == null ? 1 : 0);
        o.addProperty("errmsg", newest == null ? "暂无隐私协议" : "");
        o.add("data", newest);
        return o;
    }

    /** The package file of the newest update record whose fileurl has this path. */
    static Object updateFile(Map<String, String> p, BackendStub.Req r) {
        for (JsonObject u : CoreApi.newestFirst(r.stub.records("update"))) {
            if (URI.create(str(u, "fileurl")).getPath().equals(r.path)) return str(u, "packagename") + " " + str(u, "ver");
        }
        return msg(404, "文件不存在");
    }
}
