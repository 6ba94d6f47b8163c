// Stands in for the shop's backend (/back/*.action), its coin-pay service (/coin/*) and the Kdniao
// parcel-tracking service (/kdniao/track.action): one small in-memory HTTP server on 127.0.0.1 under
// the context root /GalriVia, with its catalogue and demo data read from stubs/server/data.json.
package server;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StubServer {

    /** Set only by tests: while false the coin payment answers res_code "0001" (unpaid). */
    public static volatile boolean coinPaid = false;

    static final String ROOT = "/GalriVia";
    static final String JSON_TYPE = "application/json;charset=UTF-8";
    static final String COIN = "云币支付";

    private final int wanted;
    private HttpServer http;
    private ExecutorService pool;
    private final SecureRandom random = new SecureRandom();

    private JSONObject shop;
    private JSONObject version;
    private final List<JSONObject> categories = new ArrayList<JSONObject>();
    private final List<JSONObject> brands = new ArrayList<JSONObject>();
    private final List<JSONObject> goods = new ArrayList<JSONObject>();
    private final List<JSONObject> news = new ArrayList<JSONObject>();
    private final List<JSONObject> tracking = new ArrayList<JSONObject>();
    private final List<JSONObject> members = new ArrayList<JSONObject>();
    private final List<JSONObject> users = new ArrayList<JSONObject>();
    private final List<JSONObject> receivers = new ArrayList<JSONObject>();
    private final List<JSONObject> orders = new ArrayList<JSONObject>();
    private final List<JSONObject> carts = new ArrayList<JSONObject>();
    private final List<JSONObject> favourites = new ArrayList<JSONObject>();
    private final List<JSONObject> comments = new ArrayList<JSONObject>();
    private final List<JSONObject> balancelog = new ArrayList<JSONObject>();
    private final Map<Integer, String> passwords = new HashMap<Integer, String>();
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private int nextId = 1000;

    public StubServer(int port) {
        wanted = port;
    }

    public static void main(String[] args) throws Exception {
        StubServer s = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        s.start();
        System.out.println("StubServer listening at http://127.0.0.1:" + s.getPort() + ROOT);
    }

    public void start() throws IOException {
        try {
            reset();
        } catch (JSONException e) {
            throw new IOException("bad data file: " + e.getMessage(), e);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), wanted), 0);
        http.createContext(ROOT, new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
        pool = Executors.newCachedThreadPool();
        http.setExecutor(pool);
        http.start();
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
            pool.shutdownNow();
            http = null;
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    // ---------------------------------------------------------------- data file

    /** Tests only: drops what users did and reads the data file again. */
    public void reset() throws IOException, JSONException {
        load(System.getProperty("yjmt.data", "stubs/server/data.json"));
    }

    private synchronized void load(String path) throws IOException, JSONException {
        orders.clear();
        carts.clear();
        favourites.clear();
        passwords.clear();
        files.clear();
        nextId = 1000;
        JSONObject d = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), "UTF-8"));
        shop = d.optJSONObject("shop") != null ? d.optJSONObject("shop") : new JSONObject();
        version = d.optJSONObject("version") != null ? d.optJSONObject("version") : new JSONObject();
        fill(categories, d, "categories");
        fill(brands, d, "brands");
        fill(goods, d, "goods");
        fill(news, d, "news");
        fill(tracking, d, "tracking");
        fill(members, d, "members");
        fill(users, d, "users");
        fill(receivers, d, "receivers");
        fill(comments, d, "comments");
        fill(balancelog, d, "balancelog");
        for (JSONObject u : users) {
            int sid = u.getInt("sid");
            passwords.put(sid, (String) u.remove("passWord"));
            u.put("logintoken", "");
            u.put("qrcode", "/upload/qr/" + sid + ".png");
            nextId = Math.max(nextId, sid + 1);
        }
        for (JSONObject m : members) {
            nextId = Math.max(nextId, m.getInt("sid") + 1);
        }
        for (JSONObject r : receivers) {
            nextId = Math.max(nextId, r.getInt("id") + 1);
        }
        JSONArray raw = d.optJSONArray("orders");
        for (int i = 0; raw != null && i < raw.length(); i++) {
            nextId = Math.max(nextId, raw.getJSONObject(i).getInt("id") + 1);
        }
        for (int i = 0; raw != null && i < raw.length(); i++) {
            JSONObject r = raw.getJSONObject(i);
            JSONObject o = newOrder(r.getInt("sid"), r.getJSONArray("items"), r.getInt("id"), r.optString("createDate"));
            o.put("orderStatus", r.optString("orderStatus", "unpaid"));
            o.put("paymentConfigName", r.optString("paymentConfigName"));
            JSONObject rec = find(receivers, "id", r.optString("receiver"));
            if (rec != null) {
                shipTo(o, rec.optString("name"), rec.optString("phone"), rec.optString("areaPath"), rec.optString("address"));
            }
        }
        for (JSONObject c : comments) {
            c.put("photos", c.optString("photos"));
        }
    }

    private static void fill(List<JSONObject> list, JSONObject d, String key) throws JSONException {
        list.clear();
        JSONArray a = d.optJSONArray(key);
        for (int i = 0; a != null && i < a.length(); i++) {
            list.add(a.getJSONObject(i));
        }
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void serve(HttpExchange ex) throws IOException {
        try {
            // Some callers join HG + "/" + "/upload/..." (Good_2Fragment), so repeated slashes collapse.
            String path = ex.getRequestURI().getPath().substring(ROOT.length()).replaceAll("/{2,}", "/");
            if (path.startsWith("/upload/")) {
                file(ex, path);
                return;
            }
            Map<String, String> p = params(ex);
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "127.0.0.1:" + getPort()) + ROOT;
            JSONObject r;
            synchronized (this) {
                r = route(path, p, base);
            }
            if (r == null) {
                send(ex, 404, JSON_TYPE, obj("status", false, "msg", "unknown path " + path).toString().getBytes("UTF-8"));
            } else {
                send(ex, 200, JSON_TYPE, r.toString().getBytes("UTF-8"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, JSON_TYPE, obj("status", false, "msg", String.valueOf(e)).toString().getBytes("UTF-8"));
            } catch (Exception ignored) {
                // the exchange is closed below
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Query parameters plus a form-urlencoded body (UTF-8). */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<String, String>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        parseForm(new String(buf.toByteArray(), "UTF-8"), p);
        return p;
    }

    private static void parseForm(String s, Map<String, String> p) throws IOException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            if (!pair.isEmpty()) {
                p.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            }
        }
    }

    private void file(HttpExchange ex, String path) throws IOException {
        byte[] b;
        String type = "image/png";
        synchronized (this) {
            b = files.get(path);
        }
        if (b == null && path.startsWith("/upload/apk/")) {
            b = apk();
            type = "application/vnd.android.package-archive";
        } else if (b == null && path.matches("/upload/qr/\\d+\\.png")) {
            b = qr(path.substring(11, path.length() - 4));
        } else if (b == null && path.endsWith(".png")) {
            b = png(path.hashCode());
        }
        try {
            if (b == null) {
                send(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
            } else {
                send(ex, 200, type, b);
            }
        } finally {
            ex.close();
        }
    }

    // ---------------------------------------------------------------- routes

    private JSONObject route(String path, Map<String, String> p, String base) throws Exception {
        switch (path) {
            // members
            case "/back/salesman_registerByMobile.action": return register(new JSONObject(p.get("salesbean")));
            case "/back/salesman_login.action": return login(new JSONObject(p.get("salesbean")));
            case "/back/salesman_modifyPass.action": return modifyPass(p.get("modpass"));
            case "/back/salesman_updateByMobile.action": return updateUser(new JSONObject(p.get("salesbean")));
            case "/back/salesman_uploadhead.action": return uploadHead(p);
            case "/back/salesman_Firstmerber.action": return team(p.get("sid"), 1);
            case "/back/salesman_Secondmerber.action": return team(p.get("sid"), 2);
            case "/back/salesman_Thirdmerber.action": return team(p.get("sid"), 3);
            // cart
            case "/back/cartitem_cartAdd.action": return cartAdd(new JSONObject(p.get("cartitemjson")));
            case "/back/cartitem_cartList.action": return cartList(userBySid(p.get("sid")));
            case "/back/cartitem_update.action": return cartUpdate(p.get("id"), p.get("qty"));
            case "/back/cartitem_cartdelete.action": return cartDelete(userByToken(p), p.get("id"));
            // orders and comments
            case "/back/order_save.action": return orderSave(userByToken(p));
            case "/back/order_savenow.action": return orderSaveNow(userByToken(p), p.get("goodsid"), p.get("totalQuantity"));
            case "/back/order_updateOrder.action": return orderUpdate(userByToken(p), p);
            case "/back/order_App_mylist.action": return orderList(userByToken(p), p);
            case "/back/order_OrderDetail.action": return orderDetail(userByToken(p), p.get("id"));
            case "/back/order_cancel_order.action": return orderMove(userByToken(p), p.get("id"), "unpaid", "invalid");
            case "/back/order_received_app.action": return orderMove(userByToken(p), p.get("id"), "unreceived", "unassessed");
            case "/back/comment_insert.action": return commentInsert(userByToken(p), p);
            case "/back/comment_list_goods.action": return commentList(p.get("id"));
            // addresses
            case "/back/receiver_getListBySid.action": return receiverList(userBySid(p.get("id")));
            case "/back/receiver_add.action": return receiverAdd(new JSONObject(p.get("receiverjson")));
            case "/back/receiver_update.action": return receiverUpdate(new JSONObject(p.get("receiverjson")));
            case "/back/receiver_delete.action": return receiverDelete(p.get("id"));
            case "/back/receiver_setDefault.action": return receiverSetDefault(userByToken(p), p.get("id"));
            // favourites
            case "/back/goodscollection_insert.action": return collect(new JSONObject(p.get("collectionjson")), true);
            case "/back/goodscollection_unCollection.action": return collect(new JSONObject(p.get("collectionjson")), false);
            case "/back/goodscollection_list.action": return collectionList(userBySid(p.get("id")));
            // catalogue
            case "/back/goodstype_App_BaseList.action": return typeList();
            case "/back/goods_AppIndexHotList.action": return hotList(p.get("id"), base);
            case "/back/goods_detail.action": return goodsDetail(p.get("id"), p.get("sid"), base);
            case "/back/brand_list_home.action": return brandHome(base);
            case "/back/goodstype_list_recommend.action": return recommend(base);
            case "/back/brand_list_sort_abcd.action": return brandsAbcd(base);
            case "/back/goods_search.action": return search(p.get("keyword"), p.get("name"));
            case "/back/article_list.action": return ok(list(news));
            case "/back/accountbalancelog_listBySid.action": return balanceLog(userByToken(p), p);
            case "/back/version_findNew_app.action": return newVersion(base);
            // coin service and parcel tracking
            case "/back/coin_login.action": return coinLogin(p.get("user_id"));
            case "/back/coin_detail.action": return coinDetail(p.get("user_id"));
            case "/coin/pay.action": return coinPay(p);
            case "/coin/orderStatus.action": return coinOrderStatus(p.get("id"));
            case "/kdniao/track.action": return track(p);
            default: return null;
        }
    }

    // ---------------------------------------------------------------- members

    private JSONObject register(JSONObject bean) throws JSONException {
        String phone = bean.optString("phone").trim();
        String pass = bean.optString("passWord");
        if (phone.isEmpty() || pass.isEmpty()) {
            return obj("status", false, "msg", "手机号和密码不能为空");
        }
        if (find(users, "phone", phone) != null) {
            return obj("status", false, "msg", "该手机号已注册");
        }
        int sid = nextId++;
        JSONObject u = obj("sid", sid, "phone", phone, "name", phone, "realName", "", "sex", "", "nowAddr", "",
                "experienceTestimonials", "", "headPic", "", "qrcode", "/upload/qr/" + sid + ".png", "logintoken", "",
                "createDate", now());
        users.add(u);
        passwords.put(sid, pass);
        return obj("status", true, "msg", "注册成功");
    }

    private JSONObject login(JSONObject bean) throws JSONException {
        JSONObject u = find(users, "phone", bean.optString("phone").trim());
        if (u == null) {
            return obj("result", "用户不存在");
        }
        if (!bean.optString("passWord").equals(passwords.get(u.getInt("sid")))) {
            return obj("result", "密码错误");
        }
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder token = new StringBuilder();
        for (byte x : b) {
            token.append(String.format("%02x", x & 0xff));
        }
        u.put("logintoken", token.toString());
        return obj("result", u);
    }

    /** modpass is the literal text "[phone,password]". */
    private JSONObject modifyPass(String modpass) throws JSONException {
        String s = modpass == null ? "" : modpass.trim();
        if (s.startsWith("[") && s.endsWith("]")) {
            s = s.substring(1, s.length() - 1);
        }
        int comma = s.indexOf(',');
        JSONObject u = comma < 0 ? null : find(users, "phone", s.substring(0, comma).trim());
        if (u == null || comma == s.length() - 1) {
            return obj("result", "fail");
        }
        passwords.put(u.getInt("sid"), s.substring(comma + 1));
        return obj("result", "success");
    }

    private JSONObject updateUser(JSONObject bean) throws JSONException {
        JSONObject u = bean.optString("logintoken").isEmpty() ? userBySid(bean.optString("sid"))
                : find(users, "logintoken", bean.optString("logintoken"));
        if (u == null) {
            return relogin();
        }
        for (String k : new String[] {"name", "realName", "sex", "nowAddr", "experienceTestimonials"}) {
            if (bean.has(k)) {
                u.put(k, bean.optString(k));
            }
        }
        return ok(u);
    }

    /** Body: salesbean {"sid"} and headPic = base64 image. */
    private JSONObject uploadHead(Map<String, String> p) throws JSONException {
        JSONObject u = userBySid(new JSONObject(p.get("salesbean")).optString("sid"));
        if (u == null) {
            return relogin();
        }
        byte[] bytes = decode(p.get("headPic"));
        if (bytes == null) {
            return obj("success", false, "msg", "没有图片");
        }
        String path = "/upload/head/" + u.getInt("sid") + "_" + (nextId++) + ".png";
        files.put(path, bytes);
        u.put("headPic", path);
        return obj("success", true, "sale", u);
    }

    private JSONObject team(String sid, int level) throws JSONException {
        if (userBySid(sid) == null) {
            return relogin();
        }
        List<String> parents = new ArrayList<String>();
        parents.add(sid.trim());
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (int l = 1; l <= level; l++) {
            found = new ArrayList<JSONObject>();
            for (JSONObject m : members) {
                if (parents.contains(m.optString("parent"))) {
                    found.add(m);
                }
            }
            parents.clear();
            for (JSONObject m : found) {
                parents.add(m.optString("sid"));
            }
        }
        JSONArray data = new JSONArray();
        for (JSONObject m : found) {
            data.put(pick(m, "sid", "name", "phone", "headPic", "createDate"));
        }
        return ok(data);
    }

    // ---------------------------------------------------------------- cart

    private JSONObject cartAdd(JSONObject item) throws JSONException {
        JSONObject u = userBySid(sidOf(item));
        if (u == null) {
            return relogin();
        }
        JSONObject goodsRef = item.optJSONObject("goods");
        JSONObject g = find(goods, "product_id", goodsRef == null ? "" : goodsRef.optString("product_id"));
        if (g == null) {
            return obj("status", false, "msg", "商品不存在");
        }
        int qty = Math.max(1, item.optInt("quantity", 1));
        for (JSONObject c : carts) {
            if (c.getInt("sid") == u.getInt("sid") && c.getString("product_id").equals(g.getString("product_id"))) {
                c.put("quantity", c.getInt("quantity") + qty);
                return ok(cartRow(c));
            }
        }
        JSONObject c = obj("id", nextId++, "sid", u.getInt("sid"), "product_id", g.getString("product_id"), "quantity", qty);
        carts.add(c);
        return ok(cartRow(c));
    }

    private JSONObject cartList(JSONObject u) throws JSONException {
        if (u == null) {
            return relogin();
        }
        JSONArray data = new JSONArray();
        double total = 0;
        for (JSONObject c : cartOf(u)) {
            data.put(cartRow(c));
            total += goodsById(c.getString("product_id")).getDouble("price") * c.getInt("quantity");
        }
        return ok(data).put("totalprice", round(total));
    }

    private JSONObject cartUpdate(String id, String qty) throws JSONException {
        JSONObject c = find(carts, "id", id);
        int q = toInt(qty);
        if (c == null || q < 1) {
            return obj("status", false, "msg", "购物车条目不存在");
        }
        c.put("quantity", q);
        return ok(cartRow(c));
    }

    private JSONObject cartDelete(JSONObject u, String id) throws JSONException {
        if (u == null) {
            return relogin();
        }
        JSONObject c = find(carts, "id", id);
        if (c == null || c.getInt("sid") != u.getInt("sid")) {
            return obj("status", false, "msg", "购物车条目不存在");
        }
        carts.remove(c);
        return obj("status", true);
    }

    private List<JSONObject> cartOf(JSONObject u) throws JSONException {
        List<JSONObject> l = new ArrayList<JSONObject>();
        for (JSONObject c : carts) {
            if (c.getInt("sid") == u.getInt("sid")) {
                l.add(c);
            }
        }
        return l;
    }

    private JSONObject cartRow(JSONObject c) throws JSONException {
        return obj("id", c.getInt("id"), "quantity", c.getInt("quantity"), "goods", goodsRow(goodsById(c.getString("product_id"))));
    }

    // ---------------------------------------------------------------- orders

    private JSONObject orderSave(JSONObject u) throws JSONException {
        if (u == null) {
            return relogin();
        }
        List<JSONObject> cart = cartOf(u);
        if (cart.isEmpty()) {
            return obj("status", false, "msg", "购物车是空的");
        }
        JSONArray items = new JSONArray();
        for (JSONObject c : cart) {
            items.put(obj("goods", c.getString("product_id"), "quantity", c.getInt("quantity")));
        }
        carts.removeAll(cart);
        return placed(u, newOrder(u.getInt("sid"), items, nextId++, now()));
    }

    private JSONObject orderSaveNow(JSONObject u, String goodsId, String quantity) throws JSONException {
        if (u == null) {
            return relogin();
        }
        if (goodsById(goodsId) == null) {
            return obj("status", false, "msg", "商品不存在");
        }
        JSONArray items = new JSONArray().put(obj("goods", goodsId, "quantity", Math.max(1, toInt(quantity))));
        return placed(u, newOrder(u.getInt("sid"), items, nextId++, now()));
    }

    private JSONObject placed(JSONObject u, JSONObject order) throws JSONException {
        return obj("status", true, "order", order, "receiverlist", list(receiversOf(u)));
    }

    /** items: [{"goods": product id, "quantity"}]; the order is added to the store as "unpaid". */
    private JSONObject newOrder(int sid, JSONArray items, int id, String date) throws JSONException {
        JSONArray set = new JSONArray();
        double total = 0;
        for (int i = 0; i < items.length(); i++) {
            JSONObject g = goodsById(items.getJSONObject(i).getString("goods"));
            int q = items.getJSONObject(i).getInt("quantity");
            set.put(obj("id", nextId++, "name", g.getString("name"), "goods", orderGoods(g), "price", g.getDouble("price"),
                    "quantity", q, "productQuantity", q));
            total += g.getDouble("price") * q;
        }
        double fee = shop.optDouble("deliveryFee", 0);
        JSONObject o = obj("id", id, "sid", sid, "orderSn", "YJ" + date.replaceAll("\\D", "") + id, "createDate", date,
                "orderStatus", "unpaid", "totalAmount", round(total + fee), "deliveryFee", fee,
                "deliveryTypeName", shop.optString("deliveryTypeName"), "paymentConfigName", "", "orderItemSet", set);
        shipTo(o, "", "", "", "");
        orders.add(o);
        return o;
    }

    private static void shipTo(JSONObject o, String name, String phone, String area, String address) throws JSONException {
        o.put("shipName", name).put("shipPhone", phone).put("shipAreaPath", area).put("shipAddress", address);
    }

    private JSONObject orderUpdate(JSONObject u, Map<String, String> p) throws JSONException {
        if (u == null) {
            return relogin();
        }
        JSONObject s = new JSONObject(p.get("orderString"));
        JSONObject o = orderOf(u, s.optString("id"));
        if (o == null || !"unpaid".equals(o.optString("orderStatus"))) {
            return obj("status", false, "msg", "订单不存在或不可修改");
        }
        shipTo(o, s.optString("shipName"), s.optString("shipPhone"), s.optString("shipAreaPath"), s.optString("shipAddress"));
        if (p.containsKey("paymentConfigName")) {
            o.put("paymentConfigName", p.get("paymentConfigName"));
        }
        return ok(o);
    }

    private JSONObject orderList(JSONObject u, Map<String, String> p) throws JSONException {
        if (u == null) {
            return relogin();
        }
        List<JSONObject> mine = new ArrayList<JSONObject>();
        for (JSONObject o : orders) {
            if (o.getInt("sid") == u.getInt("sid")) {
                mine.add(0, o);
            }
        }
        return ok(list(page(mine, p)));
    }

    private JSONObject orderDetail(JSONObject u, String id) throws JSONException {
        if (u == null) {
            return relogin();
        }
        JSONObject o = orderOf(u, id);
        return o == null ? obj("status", false, "msg", "订单不存在") : ok(o);
    }

    /** Cancel (unpaid -> invalid) and confirm receipt (unreceived -> unassessed). */
    private JSONObject orderMove(JSONObject u, String id, String from, String to) throws JSONException {
        if (u == null) {
            return relogin();
        }
        JSONObject o = orderOf(u, id);
        if (o == null || !from.equals(o.optString("orderStatus"))) {
            return obj("status", false, "msg", "订单状态不允许此操作");
        }
        o.put("orderStatus", to);
        return ok(o);
    }

    private JSONObject orderOf(JSONObject u, String id) throws JSONException {
        JSONObject o = find(orders, "id", id);
        return o != null && o.getInt("sid") == u.getInt("sid") ? o : null;
    }

    // ---------------------------------------------------------------- comments

    /** commentjson {"list":[{orderitemID, content, star}]}, photos = base64 per item joined by ",". */
    private JSONObject commentInsert(JSONObject u, Map<String, String> p) throws JSONException {
        if (u == null) {
            return relogin();
        }
        JSONArray list = new JSONObject(p.get("commentjson")).optJSONArray("list");
        String[] photos = p.containsKey("photos") ? p.get("photos").split(",", -1) : new String[0];
        JSONObject order = null;
        List<JSONObject> items = new ArrayList<JSONObject>();
        for (int i = 0; list != null && i < list.length(); i++) {
            String itemId = list.getJSONObject(i).optString("orderitemID");
            JSONObject item = null;
            for (JSONObject o : orders) {
                JSONObject it = o.getInt("sid") == u.getInt("sid") ? find(list(o.getJSONArray("orderItemSet")), "id", itemId) : null;
                if (it != null && (order == null || order == o)) {
                    order = o;
                    item = it;
                }
            }
            if (item == null) {
                return obj("status", false, "msg", "订单商品不存在");
            }
            items.add(item);
        }
        if (order == null || !"unassessed".equals(order.optString("orderStatus"))) {
            return obj("status", false, "msg", "订单不可评价");
        }
        for (int i = 0; i < items.size(); i++) {
            JSONObject in = list.getJSONObject(i);
            int id = nextId++;
            byte[] photo = i < photos.length ? decode(photos[i]) : null;
            String path = photo == null ? "" : "/upload/comment/" + id + ".png";
            if (photo != null) {
                files.put(path, photo);
            }
            comments.add(obj("id", id, "sid", u.getInt("sid"), "orderitemID", items.get(i).getInt("id"),
                    "product_id", items.get(i).getJSONObject("goods").getString("product_id"),
                    "star", Math.min(5, Math.max(1, in.optInt("star", 5))), "content", in.optString("content"),
                    "photos", path, "createDate", now()));
        }
        order.put("orderStatus", "completed");
        return obj("status", true);
    }

    private JSONObject commentList(String productId) throws JSONException {
        JSONArray data = new JSONArray();
        int sum = 0;
        for (JSONObject c : comments) {
            if (c.getString("product_id").equals(productId)) {
                JSONObject u = userBySid(c.optString("sid"));
                data.put(obj("member_head_pic", u == null ? "" : u.optString("headPic"), "nickname", u == null ? "" : u.optString("name"),
                        "star", c.getInt("star"), "content", c.optString("content"), "photos", c.optString("photos"),
                        "createDate", c.optString("createDate")));
                sum += c.getInt("star");
            }
        }
        return ok(data).put("star", data.length() == 0 ? 0 : Math.round((float) sum / data.length()));
    }

    // ---------------------------------------------------------------- addresses

    private List<JSONObject> receiversOf(JSONObject u) throws JSONException {
        List<JSONObject> l = new ArrayList<JSONObject>();
        for (JSONObject r : receivers) {
            if (r.getInt("sid") == u.getInt("sid")) {
                l.add(r);
            }
        }
        return l;
    }

    private JSONObject receiverList(JSONObject u) throws JSONException {
        return u == null ? relogin() : ok(list(receiversOf(u)));
    }

    private JSONObject receiverAdd(JSONObject in) throws JSONException {
        JSONObject u = userBySid(sidOf(in));
        if (u == null) {
            return relogin();
        }
        // A user's first address becomes the default one.
        JSONObject r = obj("id", nextId++, "sid", u.getInt("sid"), "isDefault", receiversOf(u).isEmpty(),
                "createDate", in.optString("createDate", now()));
        copyAddress(in, r);
        receivers.add(r);
        return ok(r);
    }

    private JSONObject receiverUpdate(JSONObject in) throws JSONException {
        JSONObject u = userBySid(sidOf(in));
        if (u == null) {
            return relogin();
        }
        JSONObject r = find(receivers, "id", in.optString("id"));
        if (r == null || r.getInt("sid") != u.getInt("sid")) {
            return obj("status", false, "msg", "地址不存在");
        }
        copyAddress(in, r);
        r.put("modifyDate", in.optString("modifyDate", now()));
        return ok(r);
    }

    private static void copyAddress(JSONObject from, JSONObject to) throws JSONException {
        for (String k : new String[] {"name", "phone", "areaPath", "address", "zipCode"}) {
            to.put(k, from.optString(k));
        }
    }

    private JSONObject receiverDelete(String id) {
        JSONObject r = find(receivers, "id", id);
        return obj("status", r != null && receivers.remove(r));
    }

    private JSONObject receiverSetDefault(JSONObject u, String id) throws JSONException {
        if (u == null) {
            return relogin();
        }
        JSONObject r = find(receivers, "id", id);
        if (r == null || r.getInt("sid") != u.getInt("sid")) {
            return obj("status", false, "msg", "地址不存在");
        }
        for (JSONObject x : receiversOf(u)) {
            x.put("isDefault", x == r);
        }
        return ok(r);
    }

    // ---------------------------------------------------------------- favourites

    private JSONObject collect(JSONObject in, boolean add) throws JSONException {
        JSONObject u = userBySid(sidOf(in));
        if (u == null) {
            return relogin();
        }
        JSONObject ref = in.optJSONObject("goods");
        JSONObject g = goodsById(ref == null ? "" : ref.optString("product_id"));
        if (g == null) {
            return obj("status", false, "msg", "商品不存在");
        }
        JSONObject f = favourite(u, g.getString("product_id"));
        if (add && f == null) {
            favourites.add(obj("id", nextId++, "sid", u.getInt("sid"), "product_id", g.getString("product_id")));
        } else if (!add) {
            return obj("status", f != null && favourites.remove(f));
        }
        return obj("status", true);
    }

    private JSONObject favourite(JSONObject u, String productId) throws JSONException {
        for (JSONObject f : favourites) {
            if (f.getInt("sid") == u.getInt("sid") && f.getString("product_id").equals(productId)) {
                return f;
            }
        }
        return null;
    }

    private JSONObject collectionList(JSONObject u) throws JSONException {
        if (u == null) {
            return relogin();
        }
        JSONArray data = new JSONArray();
        for (JSONObject f : favourites) {
            if (f.getInt("sid") == u.getInt("sid")) {
                data.put(obj("id", f.getInt("id"), "goods", goodsRow(goodsById(f.getString("product_id")))));
            }
        }
        return ok(data);
    }

    // ---------------------------------------------------------------- catalogue

    private JSONObject typeList() throws JSONException {
        JSONArray data = new JSONArray();
        for (JSONObject c : categories) {
            data.put(obj("id", c.getString("id"), "name", c.getString("name"), "productname", c.getString("name")));
        }
        return ok(data);
    }

    /** Without id: one section per category; with a category id: one section per goods type in it. */
    private JSONObject hotList(String id, String base) throws JSONException {
        JSONArray data = new JSONArray();
        for (JSONObject c : categories) {
            if (id == null || id.isEmpty()) {
                data.put(section(c.getString("name"), goodsWhere("category", c.getString("id")), c, base));
            } else if (c.getString("id").equals(id)) {
                List<String> types = typesOf(c);
                for (int i = 0; i < types.size(); i++) {
                    data.put(section(types.get(i), goodsWhere("goodstype", types.get(i)), i == 0 ? c : null, base));
                }
            }
        }
        return ok(data);
    }

    private JSONObject section(String title, List<JSONObject> list, JSONObject category, String base) throws JSONException {
        JSONArray content = new JSONArray();
        for (JSONObject g : list) {
            content.put(goodsRow(g));
        }
        JSONArray ad = new JSONArray();
        JSONObject a = category == null ? null : category.optJSONObject("ad");
        if (a != null) {
            ad.put(obj("adType", a.optString("adType"), "img", base + "/upload/ad/" + category.getString("id") + ".png",
                    "video", a.has("video") ? base + a.optString("video") : "", "linkurl", a.optString("linkurl")));
        }
        return obj("title", title, "content", content, "ad", ad);
    }

    private JSONObject goodsDetail(String id, String sid, String base) throws JSONException {
        JSONObject g = goodsById(id);
        if (g == null) {
            return obj("status", false, "msg", "商品不存在");
        }
        JSONObject d = goodsRow(g);
        JSONObject c = find(categories, "id", g.optString("category"));
        d.put("img", img(g)).put("name", g.getString("name")).put("price", g.getDouble("price"))
                .put("goodstype", g.optString("goodstype", c == null ? "" : c.optString("name")))
                .put("content", g.optString("content").replace("{base}", base));
        JSONObject r = ok(d);
        JSONObject u = userBySid(sid);
        if (u != null) {
            r.put("isMyCollectioned", favourite(u, g.getString("product_id")) != null);
        }
        return r;
    }

    private JSONObject brandHome(String base) throws JSONException {
        JSONArray data = new JSONArray();
        for (JSONObject b : brands) {
            data.put(obj("id", b.getString("id"), "productname", b.getString("name"), "imagepath", brandImage(b, base)));
        }
        return ok(data);
    }

    private JSONObject brandsAbcd(String base) throws JSONException {
        Map<String, JSONArray> groups = new TreeMap<String, JSONArray>();
        for (JSONObject b : brands) {
            String name = b.getString("name");
            char first = name.isEmpty() ? '#' : Character.toUpperCase(name.charAt(0));
            String letter = first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#";
            if (!groups.containsKey(letter)) {
                groups.put(letter, new JSONArray());
            }
            groups.get(letter).put(obj("id", b.getString("id"), "productname", name, "imagepath", brandImage(b, base)));
        }
        JSONArray data = new JSONArray();
        for (Map.Entry<String, JSONArray> e : groups.entrySet()) {
            data.put(obj("letter", e.getKey(), "list", e.getValue()));
        }
        return ok(data);
    }

    /** Each element has one key, the category name, holding that category's goods types. */
    private JSONObject recommend(String base) throws JSONException {
        JSONArray data = new JSONArray();
        for (JSONObject c : categories) {
            JSONArray subs = new JSONArray();
            List<String> types = typesOf(c);
            for (int i = 0; i < types.size(); i++) {
                subs.put(obj("name", types.get(i), "pic", base + "/upload/type/" + c.getString("id") + "_" + i + ".png"));
            }
            data.put(obj(c.getString("name"), subs));
        }
        return ok(data);
    }

    /** keyword: part of the goods name; name: a category, goods type or brand name. */
    private JSONObject search(String keyword, String name) throws JSONException {
        String kw = keyword == null ? "" : keyword.trim().toLowerCase();
        String n = name == null ? "" : name.trim();
        JSONArray data = new JSONArray();
        for (JSONObject g : goods) {
            JSONObject c = find(categories, "id", g.optString("category"));
            JSONObject b = find(brands, "id", g.optString("brand"));
            boolean named = n.isEmpty() || n.equals(g.optString("goodstype"))
                    || (c != null && n.equals(c.optString("name"))) || (b != null && n.equals(b.optString("name")));
            if (named && g.getString("name").toLowerCase().contains(kw)) {
                data.put(goodsRow(g));
            }
        }
        return ok(data);
    }

    private List<String> typesOf(JSONObject category) throws JSONException {
        List<String> types = new ArrayList<String>();
        for (JSONObject g : goodsWhere("category", category.getString("id"))) {
            if (!types.contains(g.optString("goodstype"))) {
                types.add(g.optString("goodstype"));
            }
        }
        return types;
    }

    private List<JSONObject> goodsWhere(String key, String value) {
        List<JSONObject> l = new ArrayList<JSONObject>();
        for (JSONObject g : goods) {
            if (g.optString(key).equals(value)) {
                l.add(g);
            }
        }
        return l;
    }

    private JSONObject goodsById(String id) {
        return find(goods, "product_id", id);
    }

    private static String img(JSONObject g) throws JSONException {
        return "/upload/goods/" + g.getString("product_id") + ".png";
    }

    private static String brandImage(JSONObject b, String base) throws JSONException {
        return base + "/upload/brand/" + b.getString("id") + ".png";
    }

    /** The goods row of lists, cart and favourites. */
    private static JSONObject goodsRow(JSONObject g) throws JSONException {
        return obj("product_id", g.getString("product_id"), "productname", g.getString("name"), "productimg", img(g),
                "productprice", g.getDouble("price"));
    }

    /** The goods of an order item. */
    private static JSONObject orderGoods(JSONObject g) throws JSONException {
        return obj("product_id", g.getString("product_id"), "img", img(g), "name", g.getString("name"), "price", g.getDouble("price"));
    }

    // ---------------------------------------------------------------- account, version, coin, tracking

    private JSONObject balanceLog(JSONObject u, Map<String, String> p) throws JSONException {
        if (u == null) {
            return relogin();
        }
        List<JSONObject> mine = new ArrayList<JSONObject>();
        for (JSONObject l : balancelog) {
            if (l.optInt("sid") == u.getInt("sid")) {
                mine.add(l);
            }
        }
        return ok(list(page(mine, p)));
    }

    private JSONObject newVersion(String base) throws Exception {
        JSONObject d = new JSONObject(version.toString());
        d.put("apkUrl", base + "/upload/apk/" + version.optString("appFileName", "app.apk"));
        d.put("apksize", apk().length + "B");
        return ok(d);
    }

    private JSONObject coinLogin(String userId) throws JSONException {
        if (userId == null || userId.trim().isEmpty()) {
            return coin("0001", "用户名不能为空");
        }
        return coin("0000", "登录成功").put("user_id", userId).put("user_name", userId).put("work_code", "").put("trans_key", "");
    }

    private JSONObject coinDetail(String userId) throws JSONException {
        if (userId == null || userId.trim().isEmpty()) {
            return coin("0001", "用户名不能为空");
        }
        return coin("0000", "查询成功").put("user_id", userId).put("cur_coin", "0.00").put("trans_key", "");
    }

    /** Pays the order only when a test has set coinPaid; otherwise answers "0001" (unpaid). */
    private JSONObject coinPay(Map<String, String> p) throws JSONException {
        String orderId = p.get("order_id");
        JSONObject r = coin("0001", "支付失败").put("user_id", p.get("user_id")).put("re_order_id", orderId)
                .put("re_coin", p.get("coin")).put("trans_key", "");
        JSONObject o = find(orders, "id", orderId);
        if (coinPaid && o != null && "unpaid".equals(o.optString("orderStatus"))) {
            o.put("orderStatus", "unshipped");
            o.put("paymentConfigName", COIN);
            r.put("res_code", "0000").put("trans_msg", "支付成功");
        }
        return r;
    }

    private JSONObject coinOrderStatus(String id) throws JSONException {
        JSONObject o = find(orders, "id", id);
        return obj("result", o == null ? "" : o.optString("orderStatus"));
    }

    private static JSONObject coin(String code, String msg) throws JSONException {
        return obj("res_code", code, "reg_id", "", "trans_date", now(), "trans_msg", msg);
    }

    /** Kdniao's form: RequestData = {"OrderCode","ShipperCode","LogisticCode"}. */
    private JSONObject track(Map<String, String> p) throws Exception {
        // DataSign and RequestType are never read here, unlike the Kdniao service, which checks
        // DataSign against a signature made from RequestData and the account's key.
        String raw = p.containsKey("RequestData") ? p.get("RequestData") : "{}";
        if (raw.startsWith("%7B")) {
            raw = URLDecoder.decode(raw, "UTF-8");
        }
        JSONObject q = new JSONObject(raw);
        String shipper = q.optString("ShipperCode");
        String code = q.optString("LogisticCode");
        JSONObject r = obj("EBusinessID", p.containsKey("EBusinessID") ? p.get("EBusinessID") : "",
                "ShipperCode", shipper, "LogisticCode", code);
        for (JSONObject t : tracking) {
            if (t.optString("ShipperCode").equals(shipper) && t.optString("LogisticCode").equals(code)) {
                return r.put("Success", true).put("State", t.optString("State")).put("Traces", t.optJSONArray("Traces"));
            }
        }
        return r.put("Success", false).put("Reason", "暂无轨迹信息").put("Traces", new JSONArray());
    }

    // ---------------------------------------------------------------- helpers

    private JSONObject userByToken(Map<String, String> p) {
        String token = p.get("logintoken");
        return token == null || token.isEmpty() ? null : find(users, "logintoken", token);
    }

    private JSONObject userBySid(String sid) {
        return sid == null || sid.trim().isEmpty() ? null : find(users, "sid", sid.trim());
    }

    /** The sid inside a nested {"salesman":{"sid":..}} object. */
    private static String sidOf(JSONObject in) {
        JSONObject s = in.optJSONObject("salesman");
        return s == null ? "" : s.optString("sid");
    }

    /** The first element whose key, as text, equals value. */
    private static JSONObject find(List<JSONObject> list, String key, String value) {
        if (value == null) {
            return null;
        }
        for (JSONObject o : list) {
            if (o.has(key) && o.optString(key).equals(value)) {
                return o;
            }
        }
        return null;
    }

    private static List<JSONObject> page(List<JSONObject> l, Map<String, String> p) {
        int size = toInt(p.get("pagesize"));
        if (size <= 0) {
            return l;
        }
        int from = Math.max(0, toInt(p.get("pageindex")) - 1) * size;
        return l.subList(Math.min(from, l.size()), Math.min(from + size, l.size()));
    }

    private static JSONObject pick(JSONObject o, String... keys) throws JSONException {
        JSONObject r = new JSONObject();
        for (String k : keys) {
            r.put(k, o.opt(k));
        }
        return r;
    }

    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < kv.length; i += 2) {
                o.put((String) kv[i], kv[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }

    private static JSONObject ok(Object data) {
        return obj("status", true, "data", data);
    }

    private static JSONObject relogin() {
        return obj("status", false, "code", "800", "msg", "请重新登录");
    }

    private static JSONArray list(List<JSONObject> l) {
        JSONArray a = new JSONArray();
        for (JSONObject o : l) {
            a.put(o);
        }
        return a;
    }

    private static List<JSONObject> list(JSONArray a) throws JSONException {
        List<JSONObject> l = new ArrayList<JSONObject>();
        for (int i = 0; i < a.length(); i++) {
            l.add(a.getJSONObject(i));
        }
        return l;
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static double round(double d) {
        return Math.round(d * 100) / 100.0;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** Base64 as Android's Base64.DEFAULT writes it (line breaks allowed); empty or "null" gives null. */
    private static byte[] decode(String s) {
        if (s == null || s.trim().isEmpty() || s.trim().equals("null")) {
            return null;
        }
        byte[] b = Base64.getMimeDecoder().decode(s);
        return b.length == 0 ? null : b;
    }

    /** A 48x48 solid-colour PNG; the colour follows the seed (the path). */
    static byte[] png(int seed) throws IOException {
        int[] px = new int[48 * 48];
        Arrays.fill(px, (seed * 0x9E3779B1) >>> 8 | 0x202020);
        return png(48, px);
    }

    /** The QR code on a user's card (it names the user's sid): black on white, 4 px a module. */
    static byte[] qr(String sid) throws IOException {
        BitMatrix m;
        try {
            m = new QRCodeWriter().encode("yjmt:salesman:" + sid, BarcodeFormat.QR_CODE, 0, 0);
        } catch (WriterException e) {
            throw new IOException(e);
        }
        int w = m.getWidth() * 4;
        int[] px = new int[w * w];
        for (int i = 0; i < px.length; i++) {
            px[i] = m.get(i % w / 4, i / w / 4) ? 0 : 0xffffff;
        }
        return png(w, px);
    }

    /** A w x w RGB PNG of the pixels (0xRRGGBB, row by row). */
    private static byte[] png(int w, int[] px) throws IOException {
        byte[] raw = new byte[w * (1 + w * 3)];
        for (int y = 0; y < w; y++) {
            for (int x = 0; x < w; x++) {
                int at = y * (1 + w * 3) + 1 + x * 3;
                int rgb = px[y * w + x];
                raw[at] = (byte) (rgb >> 16);
                raw[at + 1] = (byte) (rgb >> 8);
                raw[at + 2] = (byte) rgb;
            }
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        DeflaterOutputStream d = new DeflaterOutputStream(z);
        d.write(raw);
        d.close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(w).put(new byte[] {8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes("US-ASCII");
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** The "apk" handed out by the version check: a small zip, enough to download. */
    static byte[] apk() throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(b);
        zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
        zip.write("<manifest package=\"com.hg.yunjingmatou\"/>".getBytes("UTF-8"));
        zip.closeEntry();
        zip.close();
        return b.toByteArray();
    }
}
