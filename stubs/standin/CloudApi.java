// Stand-in for the wine cloud server: the endpoint logic behind CloudServer (users and tokens,
// wines and wineries, favourites, decant records, trade users' wineries and wines, images, label
// recognition, versions, device cloud). State is one JSON object (seed + what the app adds).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

class CloudApi {

	/** A refused call: answered with this status and msg. */
	static class Refuse extends RuntimeException {
		private static final long serialVersionUID = 1L;

		final String status;

		Refuse(String status, String msg) {
			super(msg);
			this.status = status;
		}
	}

	private static final String[] COLORS = {"Red", "Rose", "White"};
	private static final Map<String, String> USER_TYPES = new HashMap<String, String>();
	static {
		USER_TYPES.put("1", "Other");
		USER_TYPES.put("2", "Winery");
		USER_TYPES.put("3", "Wine Lover");
		USER_TYPES.put("4", "Sommelier");
		USER_TYPES.put("5", "Importer or Distributor");
		USER_TYPES.put("6", "Restaurant or Bar");
	}
	/** fields kept by the server only, left out of the WineInfo a client sees */
	private static final Set<String> INTERNAL = new HashSet<String>(Arrays.asList(
			"style", "varietal_ids", "owner", "label", "album", "cover"));
	private static final long CODE_LIFETIME = 30 * 60 * 1000L;
	private static final int MATCH_DISTANCE = 10;

	final JsonObject db;
	private final File imageDir;
	private final SecureRandom random = new SecureRandom();
	private final Map<String, byte[]> generated = new HashMap<String, byte[]>();
	private final Map<String, Long> hashes = new HashMap<String, Long>();

	CloudApi(JsonObject db, File imageDir) {
		this.db = db;
		this.imageDir = imageDir;
		for (String name : new String[]{"users", "records", "favWines", "favWineries", "labels", "feedback"}) {
			if (!db.has(name)) {
				db.add(name, new JsonArray());
			}
		}
		if (!db.has("codes")) {
			db.add("codes", new JsonObject());
		}
		if (!db.has("next")) {
			JsonObject next = new JsonObject();
			next.addProperty("user", 1000);
			next.addProperty("record", 10000);
			next.addProperty("winery", 1000);
			next.addProperty("address", 2000);
			next.addProperty("wine", 9000);
			next.addProperty("vintage", 9500);
			next.addProperty("label", 0);
			db.add("next", next);
		}
		// seed pictures are drawn here, the same each start
		for (JsonObject w : each("wines")) {
			if (str(w, "label").isEmpty()) {
				w.addProperty("label", "label-" + str(w, "vintage_id") + ".png");
			}
			if (str(w, "label").startsWith("label-")) {
				generated.put(str(w, "label"), pattern(str(w, "label"), 240, 320));
			}
		}
		for (JsonObject wy : each("wineries")) {
			if (str(wy, "cover").isEmpty()) {
				wy.addProperty("cover", "winery-" + str(wy, "winery_id") + ".png");
			}
			if (str(wy, "cover").startsWith("winery-")) {
				generated.put(str(wy, "cover"), pattern(str(wy, "cover"), 320, 200));
			}
		}
		for (JsonObject c : each("countries")) {
			generated.put("flag-" + str(c, "country_id") + ".png", flag(c.getAsJsonArray("flag_colors")));
		}
	}

	// ---------------------------------------------------------------- dispatch

	JsonElement call(String name, CloudServer.Req r) {
		try {
			JsonObject me = user(r);
			switch (name) {
			case "login": return login(r);
			case "signup": return signup(r);
			case "forgotPassword": return forgotPassword(r);
			case "changePasswordByIdentified": return changePasswordByCode(r);
			case "editMember": return editMember(r, need(me));
			case "updateHeadImg": return updateHeadImg(r, need(me));
			case "logout": need(me).addProperty("token", ""); return ok("You have logged out");
			case "getCountry": return getCountry();
			case "searchWine": return searchWine(r, me);
			case "getWineDetail": return getWineDetail(r, me);
			case "addSommelierFavoritesWine": return favWine(r, need(me), 1);
			case "getWineFavoStatus": return favWine(r, need(me), 0);
			case "delSommelierFavoritesWine": return favWine(r, need(me), -1);
			case "getUserFavoWineList": return favWineList(r, need(me));
			case "searchWinery": return searchWinery(r);
			case "getWineryDetail": return getWineryDetail(r, me);
			case "addSommelierFavoritesWinery": return favWinery(r, need(me), 1);
			case "getWineryFavoStatus": return favWinery(r, need(me), 0);
			case "delSommelierFavoritesWinery": return favWinery(r, need(me), -1);
			case "getUserFavoWineryList": return favWineryList(r, need(me));
			case "getWineDecantData": return getWineDecantData(r);
			case "getWeightVarietal": return getWeightVarietal();
			case "sendRecord": return sendRecord(r);
			case "decantHistoryDataCorrection": return correctRecords(r, need(me));
			case "decantHistory": return decantHistory(r, need(me));
			case "decantHistoryInDetail": return decantHistoryInDetail(r, me);
			case "deleteRecord": return deleteRecord(r, need(me));
			case "getJSSearchHistory": return labelHistory(r, need(me));
			case "getWineTypes": return getWineTypes();
			case "getWineTypesCategory": return getWineTypesCategory(r);
			case "getWineTypesVarietal": return getWineTypesVarietal(r);
			case "createImageCache": return createImageCache(r, need(me));
			case "addWinery": return addWinery(r, trade(me));
			case "wineryList": return wineryList(r, trade(me));
			case "getWinery": return getWinery(r, trade(me));
			case "editWinery": return editWinery(r, trade(me));
			case "deleteWinery": return deleteWinery(r, trade(me));
			case "addWine": return addWine(r, trade(me));
			case "wineList": return wineList(r, trade(me));
			case "getWine": return getWine(r, trade(me));
			case "editWine": return editWine(r, trade(me));
			case "deleteWine": return deleteWine(r, trade(me));
			case "editImage": return editImage(r, trade(me));
			case "feedback": return feedback(r);
			case "checkVersion": return checkVersion(r);
			case "getWifiDrive": return getWifiDrive(r);
			default: return fail("404", "Unknown API " + name);
			}
		} catch (Refuse e) {
			JsonObject out = fail(e.status, e.getMessage());
			if ("addWinery".equals(name)) {
				// the app reads winery_detail before it looks at the status
				out.add("winery_detail", wineryDetail(r, new JsonObject(), null, false));
			} else if ("getWineDecantData".equals(name)) {
				out.add("data", decantData(""));
			}
			return out;
		}
	}

	static JsonObject ok(String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("status", "200");
		o.addProperty("status_code", "200");
		o.addProperty("msg", msg);
		return o;
	}

	static JsonObject fail(String status, String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("status", status);
		o.addProperty("status_code", status);
		o.addProperty("msg", msg);
		return o;
	}

	// ---------------------------------------------------------------- users

	/** The user the call's user_id (or userId) + token name; null when no token is sent. */
	private JsonObject user(CloudServer.Req r) {
		if (!r.has("token")) {
			return null;
		}
		String uid = r.p("user_id").isEmpty() ? r.p("userId") : r.p("user_id");
		JsonObject u = find("users", "id", uid);
		if (u == null || r.p("token").isEmpty() || !r.p("token").equals(str(u, "token"))) {
			throw new Refuse("401", "Your session is not valid, please log in again");
		}
		return u;
	}

	private static JsonObject need(JsonObject me) {
		if (me == null) {
			throw new Refuse("401", "Please log in first");
		}
		return me;
	}

	private static JsonObject trade(JsonObject me) {
		if (!"2".equals(str(need(me), "user_type"))) {
			throw new Refuse("403", "Only winery accounts can manage wineries and wines");
		}
		return me;
	}

	private JsonObject userData(CloudServer.Req r, JsonObject u, String msg) {
		JsonObject d = new JsonObject();
		d.addProperty("id", str(u, "id"));
		d.addProperty("user_id", str(u, "id"));
		d.addProperty("username", str(u, "username"));
		d.addProperty("token", str(u, "token"));
		d.addProperty("head_img", url(r, str(u, "head_img")));
		d.addProperty("givenname", str(u, "givenname"));
		d.addProperty("familyname", str(u, "familyname"));
		d.addProperty("country", countryName(str(u, "country_id")));
		d.addProperty("country_id", str(u, "country_id"));
		d.addProperty("user_type", str(u, "user_type"));
		d.addProperty("user_type_name", USER_TYPES.get(str(u, "user_type")));
		JsonObject out = ok(msg);
		out.add("data", d);
		return out;
	}

	private JsonObject findUser(String username) {
		for (JsonObject u : each("users")) {
			if (str(u, "username").equalsIgnoreCase(username.trim())) {
				return u;
			}
		}
		return null;
	}

	private JsonObject login(CloudServer.Req r) {
		JsonObject u = findUser(r.p("username"));
		if (u == null || !hash(str(u, "salt"), r.params.getOrDefault("password", "")).equals(str(u, "password"))) {
			return fail("401", "Wrong email or password");
		}
		u.addProperty("token", newToken());
		return userData(r, u, "Login successful");
	}

	private JsonObject signup(CloudServer.Req r) {
		String username = r.p("username");
		String password = r.params.getOrDefault("password", "");
		if (!username.contains("@")) {
			return fail("400", "Please enter a valid email address");
		}
		if (password.isEmpty() || !password.equals(r.params.getOrDefault("repassword", ""))) {
			return fail("400", "The passwords do not match");
		}
		if (!"1".equals(r.p("agreement"))) {
			return fail("400", "Please accept the terms of use");
		}
		if (findUser(username) != null) {
			return fail("409", "This email address is already registered");
		}
		JsonObject u = new JsonObject();
		u.addProperty("id", String.valueOf(next("user")));
		u.addProperty("username", username);
		setPassword(u, password);
		u.addProperty("givenname", r.p("first_name"));
		u.addProperty("familyname", r.p("last_name"));
		u.addProperty("country_id", "");
		u.addProperty("user_type", USER_TYPES.containsKey(r.p("user_type")) ? r.p("user_type") : "3");
		u.addProperty("head_img", "");
		u.addProperty("token", newToken());
		db.getAsJsonArray("users").add(u);
		return userData(r, u, "Registration successful");
	}

	private JsonObject forgotPassword(CloudServer.Req r) {
		JsonObject u = findUser(r.p("username"));
		if (u == null) {
			return fail("404", "No account uses this email address");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		JsonObject c = new JsonObject();
		c.addProperty("code", code);
		c.addProperty("expires", System.currentTimeMillis() + CODE_LIFETIME);
		db.getAsJsonObject("codes").add(str(u, "id"), c);
		CloudServer.log("password reset code for " + str(u, "username") + ": " + code);
		return ok("A verification code has been sent to " + str(u, "username"));
	}

	private JsonObject changePasswordByCode(CloudServer.Req r) {
		JsonObject u = findUser(r.p("username"));
		JsonObject c = u == null ? null : db.getAsJsonObject("codes").getAsJsonObject(str(u, "id"));
		if (c == null || c.get("expires").getAsLong() < System.currentTimeMillis()
				|| !str(c, "code").equals(r.p("verify_code"))) {
			return fail("400", "The verification code is wrong or has expired");
		}
		if (r.p("password").isEmpty()) {
			return fail("400", "Please enter a new password");
		}
		setPassword(u, r.p("password"));
		u.addProperty("token", "");
		db.getAsJsonObject("codes").remove(str(u, "id"));
		return ok("Your password has been reset, please log in");
	}

	private JsonObject editMember(CloudServer.Req r, JsonObject u) {
		if (r.has("password_new")) {
			if (!hash(str(u, "salt"), r.params.getOrDefault("password", "")).equals(str(u, "password"))) {
				return fail("400", "The current password is wrong");
			}
			String pw = r.params.get("password_new");
			if (pw.isEmpty() || !pw.equals(r.params.getOrDefault("repassword", ""))) {
				return fail("400", "The new passwords do not match");
			}
			setPassword(u, pw);
			u.addProperty("token", "");
			return ok("Your password has been changed, please log in again");
		}
		if (r.has("first_name")) {
			u.addProperty("givenname", r.p("first_name"));
		}
		if (r.has("last_name")) {
			u.addProperty("familyname", r.p("last_name"));
		}
		if (r.has("country_id")) {
			if (find("countries", "country_id", r.p("country_id")) == null) {
				return fail("400", "Unknown country");
			}
			u.addProperty("country_id", r.p("country_id"));
		}
		return userData(r, u, "Your profile has been saved");
	}

	private JsonObject updateHeadImg(CloudServer.Req r, JsonObject u) {
		CloudServer.Part part = r.files.get("member_avatar");
		if (part == null || part.data.length == 0) {
			return fail("400", "Please choose a picture");
		}
		u.addProperty("head_img", storeImage(part));
		JsonObject d = new JsonObject();
		d.addProperty("member_avatar", url(r, str(u, "head_img")));
		JsonObject out = ok("Your picture has been saved");
		out.add("data", d);
		return out;
	}

	private void setPassword(JsonObject u, String password) {
		String salt = hex(bytes(8));
		u.addProperty("salt", salt);
		u.addProperty("password", hash(salt, password));
	}

	private String newToken() {
		return hex(bytes(16));
	}

	// ---------------------------------------------------------------- wines

	private JsonObject getCountry() {
		JsonArray data = new JsonArray();
		for (JsonObject c : each("countries")) {
			JsonObject o = new JsonObject();
			o.addProperty("country_id", str(c, "country_id"));
			o.addProperty("country_name", str(c, "country_name"));
			data.add(o);
		}
		JsonObject out = ok("");
		out.add("data", data);
		return out;
	}

	/** The WineInfo of one stored wine (one vintage row), as the app's beans read it. */
	private JsonObject wineView(CloudServer.Req r, JsonObject w, JsonObject me) {
		JsonObject v = new JsonObject();
		for (Map.Entry<String, JsonElement> e : w.entrySet()) {
			if (!INTERNAL.contains(e.getKey())) {
				v.add(e.getKey(), e.getValue().deepCopy());
			}
		}
		JsonObject wy = find("wineries", "winery_id", str(w, "winery_id"));
		if (wy != null) {
			v.addProperty("winery_name", str(wy, "winery_name"));
			v.addProperty("wineryImage", url(r, str(wy, "cover")));
			v.addProperty("address", str(wy, "city").isEmpty() ? str(wy, "wine_area") : str(wy, "city"));
			v.addProperty("type", str(wy, "type"));
		}
		v.addProperty("country", countryName(str(w, "country_id")));
		v.addProperty("flag", flagUrl(r, str(w, "country_id")));
		JsonObject type = find("types", "type_id", str(w, "type_id"));
		JsonObject wt = new JsonObject();
		wt.addProperty("type_id", str(w, "type_id"));
		wt.addProperty("type_name", type == null ? "" : str(type, "type_name"));
		v.add("wine_type", wt);
		v.addProperty("type_name", str(wt, "type_name"));
		JsonObject cat = find("categories", "category_id", str(w, "category_id"));
		if (cat != null) {
			JsonObject wc = new JsonObject();
			wc.addProperty("category_id", str(cat, "category_id"));
			wc.addProperty("category_name", str(cat, "category_name"));
			v.add("wine_type_category", wc);
		}
		JsonArray varietals = new JsonArray();
		List<String> names = new ArrayList<String>();
		for (String id : ids(str(w, "varietal_ids"))) {
			JsonObject vr = find("varietals", "varietal_id", id);
			if (vr != null) {
				JsonObject o = new JsonObject();
				o.addProperty("varietal_id", id);
				o.addProperty("varieal_name", str(vr, "varieal_name"));
				varietals.add(o);
				names.add(str(vr, "varieal_name"));
			}
		}
		v.add("wine_type_varietal", varietals);
		v.addProperty("grapes", String.join(", ", names));
		if (!w.has("blending")) {
			v.addProperty("blending", names.size() > 1 ? String.join(", ", names) : "");
		}
		v.addProperty("label_img", url(r, str(w, "label")));
		v.addProperty("image", url(r, str(w, "label")));
		JsonArray album = new JsonArray();
		if (w.has("album")) {
			for (JsonElement e : w.getAsJsonArray("album")) {
				JsonObject o = new JsonObject();
				String u = url(r, e.getAsString());
				o.addProperty("image", u);
				o.addProperty("img", u);
				o.addProperty("thumnail", u);
				album.add(o);
			}
		}
		v.add("album", album);
		JsonArray vintages = new JsonArray();
		for (JsonObject row : vintagesOf(str(w, "wine_id"))) {
			JsonObject o = new JsonObject();
			o.addProperty("wine_id", str(row, "wine_id"));
			o.addProperty("vintage", str(row, "vintage"));
			o.addProperty("vintage_id", str(row, "vintage_id"));
			o.addProperty("winery_id", str(row, "winery_id"));
			o.addProperty("wine_price", str(row, "price"));
			vintages.add(o);
		}
		v.add("vintages", vintages);
		v.addProperty("wine_price", str(w, "price"));
		v.addProperty("wine_year_id", str(w, "vintage_id"));
		v.addProperty("favorites_status", me != null && isFavWine(me, w) ? 1 : 0);
		v.addProperty("language_code", str(w, "language_code").isEmpty() ? "en" : str(w, "language_code"));
		if (!w.has("api_url")) {
			v.addProperty("api_url", "");
		}
		return v;
	}

	private List<JsonObject> vintagesOf(String wineId) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject w : each("wines")) {
			if (str(w, "wine_id").equals(wineId)) {
				rows.add(w);
			}
		}
		rows.sort(Comparator.comparing((JsonObject w) -> str(w, "vintage")).reversed());
		return rows;
	}

	/** The row of vintage_id, else the newest vintage of wine_id. */
	private JsonObject wineRow(CloudServer.Req r) {
		JsonObject w = r.p("vintage_id").isEmpty() ? null : find("wines", "vintage_id", r.p("vintage_id"));
		if (w == null) {
			List<JsonObject> rows = vintagesOf(r.p("wine_id"));
			w = rows.isEmpty() ? null : rows.get(0);
		}
		if (w == null) {
			throw new Refuse("404", "This wine was not found");
		}
		return w;
	}

	private static String normColor(String color) {
		return color.toLowerCase().replace("é", "e").trim();
	}

	private JsonObject searchWine(CloudServer.Req r, JsonObject me) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		if (!r.p("wineIds").isEmpty()) {
			for (String id : ids(r.p("wineIds"))) {
				for (JsonObject w : vintagesOf(id)) {
					if (!found.contains(w)) {
						found.add(w);
					}
				}
			}
		} else {
			String name = r.p("wine_name").toLowerCase();
			String winery = r.p("winery_name").toLowerCase();
			String vintage = r.p("vintage");
			Set<String> colors = new HashSet<String>();
			for (String c : ids(r.p("color"))) {
				int i = parseInt(c, 0);
				if (i >= 1 && i <= COLORS.length) {
					colors.add(normColor(COLORS[i - 1]));
				}
			}
			Set<String> styles = new HashSet<String>(ids(r.p("wine_type")));
			for (JsonObject w : each("wines")) {
				JsonObject wy = find("wineries", "winery_id", str(w, "winery_id"));
				String wineryName = wy == null ? "" : str(wy, "winery_name").toLowerCase();
				boolean nameOk = name.isEmpty() || str(w, "wine_name").toLowerCase().contains(name)
						|| (winery.isEmpty() && wineryName.contains(name));
				if (nameOk && (winery.isEmpty() || wineryName.contains(winery))
						&& (vintage.isEmpty() || vintage.equals(str(w, "vintage")))
						&& (colors.isEmpty() || colors.contains(normColor(str(w, "color"))))
						&& (styles.isEmpty() || styles.contains(str(w, "style")))) {
					found.add(w);
				}
			}
			found.sort(Comparator.comparing((JsonObject w) -> str(w, "wine_name").toLowerCase())
					.thenComparing(Comparator.comparing((JsonObject w) -> str(w, "vintage")).reversed()));
			found = page(found, r, "pagesize", 10);
		}
		JsonArray data = new JsonArray();
		for (JsonObject w : found) {
			data.add(wineView(r, w, me));
		}
		JsonObject out = ok(found.isEmpty() ? "No wine found" : "");
		out.add("data", data);
		return out;
	}

	private JsonObject getWineDetail(CloudServer.Req r, JsonObject me) {
		JsonObject w = wineRow(r);
		JsonObject v = wineView(r, w, me);
		JsonArray history = new JsonArray();
		for (JsonObject rec : page(recordsOf(me, str(w, "vintage_id")), 1, 3)) {
			history.add(historyItem(r, rec));
		}
		v.add("decant_history", history);
		v.addProperty("duration", str(w, "duration"));
		JsonObject out = ok("");
		out.add("wine_detail", v);
		return out;
	}

	private boolean isFavWine(JsonObject me, JsonObject w) {
		for (JsonObject f : each("favWines")) {
			if (str(f, "user_id").equals(str(me, "id")) && str(f, "vintage_id").equals(str(w, "vintage_id"))) {
				return true;
			}
		}
		return false;
	}

	/** op 1 = add, 0 = status ("200" = favourite), -1 = remove */
	private JsonObject favWine(CloudServer.Req r, JsonObject me, int op) {
		JsonObject w = wineRow(r);
		boolean fav = isFavWine(me, w);
		if (op == 0) {
			return fav ? ok("This wine is in your favourites") : fail("201", "This wine is not in your favourites");
		}
		if (op > 0) {
			if (!fav) {
				JsonObject f = new JsonObject();
				f.addProperty("user_id", str(me, "id"));
				f.addProperty("wine_id", str(w, "wine_id"));
				f.addProperty("vintage_id", str(w, "vintage_id"));
				f.addProperty("time", System.currentTimeMillis());
				db.getAsJsonArray("favWines").add(f);
			}
			return ok("Added to your favourites");
		}
		removeIf("favWines", f -> str(f, "user_id").equals(str(me, "id"))
				&& str(f, "vintage_id").equals(str(w, "vintage_id")));
		return ok("Removed from your favourites");
	}

	private JsonObject favWineList(CloudServer.Req r, JsonObject me) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject f : each("favWines")) {
			JsonObject w = find("wines", "vintage_id", str(f, "vintage_id"));
			if (str(f, "user_id").equals(str(me, "id")) && w != null) {
				rows.add(w);
			}
		}
		Collections.reverse(rows);
		JsonArray list = new JsonArray();
		for (JsonObject w : page(rows, r, r.has("pageSize") ? "pageSize" : "pagesize", 10)) {
			list.add(wineView(r, w, me));
		}
		JsonObject out = ok("");
		out.add("list", list);
		return out;
	}

	// ---------------------------------------------------------------- wineries

	private JsonObject wineryItem(CloudServer.Req r, JsonObject wy) {
		JsonObject o = new JsonObject();
		o.addProperty("winery_id", str(wy, "winery_id"));
		o.addProperty("winery_name", str(wy, "winery_name"));
		o.addProperty("winery_address", str(wy, "city").isEmpty() ? str(wy, "wine_area") : str(wy, "city"));
		o.addProperty("country", countryName(str(wy, "country_id")));
		o.addProperty("classification", str(wy, "classification"));
		o.addProperty("thumbnail", url(r, str(wy, "cover")));
		o.addProperty("flag", flagUrl(r, str(wy, "country_id")));
		o.addProperty("language_code", "en");
		return o;
	}

	private JsonObject wineryDetail(CloudServer.Req r, JsonObject wy, JsonObject me, boolean withWines) {
		JsonObject d = new JsonObject();
		for (String k : new String[]{"winery_id", "winery_name", "winery_info", "type", "appellation", "varietal",
				"vines_age", "vineyard_area", "terroir", "culture", "harvest_method", "ratings", "website", "facebook",
				"twitter", "contact_email", "contact_telephone", "history", "classification"}) {
			d.addProperty(k, str(wy, k));
		}
		d.addProperty("favorites_status", me != null && isFavWinery(me, str(wy, "winery_id")) ? 1 : 0);
		JsonObject a = new JsonObject();
		a.addProperty("address_id", str(wy, "address_id"));
		a.addProperty("winery_address", str(wy, "winery_address"));
		a.addProperty("city", str(wy, "city"));
		a.addProperty("country", countryName(str(wy, "country_id")));
		a.addProperty("postcode", str(wy, "postcode"));
		a.addProperty("wine_area", str(wy, "wine_area"));
		a.addProperty("flag", flagUrl(r, str(wy, "country_id")));
		d.add("address", a);
		JsonObject image = new JsonObject();
		image.addProperty("image", url(r, str(wy, "cover")));
		JsonObject images = new JsonObject();
		images.add("image", image);
		d.add("images", images);
		JsonArray wines = new JsonArray();
		if (withWines) {
			for (JsonObject w : winesOf(str(wy, "winery_id"))) {
				wines.add(wineView(r, w, me));
			}
		}
		d.add("wine_list", wines);
		return d;
	}

	private List<JsonObject> winesOf(String wineryId) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject w : each("wines")) {
			if (str(w, "winery_id").equals(wineryId)) {
				rows.add(w);
			}
		}
		rows.sort(Comparator.comparing((JsonObject w) -> str(w, "wine_name").toLowerCase())
				.thenComparing(Comparator.comparing((JsonObject w) -> str(w, "vintage")).reversed()));
		return rows;
	}

	private JsonObject wineryRow(CloudServer.Req r) {
		JsonObject wy = find("wineries", "winery_id", r.p("winery_id"));
		if (wy == null) {
			throw new Refuse("404", "This winery was not found");
		}
		return wy;
	}

	private JsonObject searchWinery(CloudServer.Req r) {
		String name = r.p("winery_name").toLowerCase();
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject wy : each("wineries")) {
			if (name.isEmpty() || str(wy, "winery_name").toLowerCase().contains(name)) {
				found.add(wy);
			}
		}
		found.sort(Comparator.comparing((JsonObject wy) -> str(wy, "winery_name").toLowerCase()));
		return wineryListOut(r, page(found, r, "pagesize", 10));
	}

	private JsonObject wineryListOut(CloudServer.Req r, List<JsonObject> rows) {
		JsonArray list = new JsonArray();
		for (JsonObject wy : rows) {
			list.add(wineryItem(r, wy));
		}
		JsonObject out = ok(rows.isEmpty() ? "No winery found" : "");
		out.add("winery_list", list);
		return out;
	}

	private JsonObject getWineryDetail(CloudServer.Req r, JsonObject me) {
		JsonObject out = ok("");
		out.add("winery_detail", wineryDetail(r, wineryRow(r), me, true));
		return out;
	}

	private boolean isFavWinery(JsonObject me, String wineryId) {
		for (JsonObject f : each("favWineries")) {
			if (str(f, "user_id").equals(str(me, "id")) && str(f, "winery_id").equals(wineryId)) {
				return true;
			}
		}
		return false;
	}

	private JsonObject favWinery(CloudServer.Req r, JsonObject me, int op) {
		String id = str(wineryRow(r), "winery_id");
		boolean fav = isFavWinery(me, id);
		if (op == 0) {
			return fav ? ok("This winery is in your favourites") : fail("201", "This winery is not in your favourites");
		}
		if (op > 0) {
			if (!fav) {
				JsonObject f = new JsonObject();
				f.addProperty("user_id", str(me, "id"));
				f.addProperty("winery_id", id);
				f.addProperty("time", System.currentTimeMillis());
				db.getAsJsonArray("favWineries").add(f);
			}
			return ok("Added to your favourites");
		}
		removeIf("favWineries", f -> str(f, "user_id").equals(str(me, "id")) && str(f, "winery_id").equals(id));
		return ok("Removed from your favourites");
	}

	private JsonObject favWineryList(CloudServer.Req r, JsonObject me) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject f : each("favWineries")) {
			JsonObject wy = find("wineries", "winery_id", str(f, "winery_id"));
			if (str(f, "user_id").equals(str(me, "id")) && wy != null) {
				rows.add(wy);
			}
		}
		Collections.reverse(rows);
		return wineryListOut(r, page(rows, r, r.has("pageSize") ? "pageSize" : "pagesize", 10));
	}

	// ---------------------------------------------------------------- decant time

	private static JsonObject decantData(String minutes) {
		JsonObject d = new JsonObject();
		d.addProperty("decantData", minutes);
		return d;
	}

	/**
	 * The decant time (minutes) of a described wine: the mean duration of the wines held of the same
	 * type that match the most of varietal (x4), country (x2) and vintage (x1); with no such wine,
	 * 60 minutes times the varietal weight.
	 */
	private JsonObject getWineDecantData(CloudServer.Req r) {
		String type = r.p("type").isEmpty() ? "1" : r.p("type");
		Set<String> varietals = new HashSet<String>();
		String kind = "";
		double weight = 1;
		String varietalId = r.p("wine_varietal_id");
		String varietalWeight = r.p("wine_varietal_weight");
		for (JsonObject v : each("varietals")) {
			if (str(v, "varietal_id").equals(varietalId) || str(v, "weight").equals(varietalWeight)) {
				varietals.add(str(v, "varietal_id"));
				weight = parseDouble(str(v, "weight"), 1);
			}
		}
		for (JsonObject k : each("varietal_kinds")) {
			if (str(k, "id").equals(varietalId) || str(k, "weight").equals(varietalWeight)) {
				kind = str(k, "id");
				weight = parseDouble(str(k, "weight"), 1);
			}
		}
		String country = r.p("country");
		String countryId = country.contains("-") ? country.substring(country.lastIndexOf('-') + 1) : "";
		for (JsonObject c : each("countries")) {
			if (str(c, "country_name").equalsIgnoreCase(country)) {
				countryId = str(c, "country_id");
			}
		}
		int best = -1;
		List<Integer> durations = new ArrayList<Integer>();
		for (JsonObject w : each("wines")) {
			int minutes = parseInt(str(w, "duration"), -1);
			if (!type.equals(str(w, "type_id")) || minutes <= 0) {
				continue;
			}
			List<String> own = ids(str(w, "varietal_ids"));
			boolean varietalOk = !Collections.disjoint(own, varietals)
					|| ("12".equals(kind) && own.size() > 1) || ("11".equals(kind) && own.size() == 1);
			int score = (varietalOk ? 4 : 0) + (str(w, "country_id").equals(countryId) ? 2 : 0)
					+ (str(w, "vintage").equals(r.p("vintage")) ? 1 : 0);
			if (score > best) {
				best = score;
				durations.clear();
			}
			if (score == best) {
				durations.add(minutes);
			}
		}
		int minutes;
		if (durations.isEmpty()) {
			minutes = (int) Math.round(60 * weight);
		} else {
			int sum = 0;
			for (int d : durations) {
				sum += d;
			}
			minutes = Math.round(sum / (float) durations.size());
		}
		JsonObject out = ok("");
		out.add("data", decantData(String.valueOf(minutes)));
		return out;
	}

	private JsonObject getWeightVarietal() {
		JsonArray v1 = new JsonArray();
		for (JsonObject k : each("varietal_kinds")) {
			v1.add(weightItem(str(k, "id"), str(k, "weight"), str(k, "zh_cn"), str(k, "en")));
		}
		JsonArray v2 = new JsonArray();
		for (JsonObject v : each("varietals")) {
			v2.add(weightItem(str(v, "varietal_id"), str(v, "weight"), str(v, "zh_cn"), str(v, "varieal_name")));
		}
		JsonObject varietal = new JsonObject();
		varietal.add("v1", v1);
		varietal.add("v2", v2);
		JsonObject data = new JsonObject();
		data.add("Varietal", varietal);
		JsonObject out = ok("");
		out.add("data", data);
		return out;
	}

	private static JsonObject weightItem(String id, String weight, String zh, String en) {
		JsonObject o = new JsonObject();
		o.addProperty("id", id);
		o.addProperty("weight", weight);
		o.addProperty("zh_cn", zh);
		o.addProperty("en", en);
		return o;
	}

	// ---------------------------------------------------------------- decant records

	private JsonObject sendRecord(CloudServer.Req r) {
		JsonObject rec = new JsonObject();
		String id = String.valueOf(next("record"));
		rec.addProperty("id", id);
		rec.addProperty("user_id", find("users", "id", r.p("user_id")) == null ? "" : r.p("user_id"));
		for (String k : new String[]{"serialnumber", "wine_year_id", "decant_recipe_id", "wname", "wyear", "wtime",
				"result", "source", "mac_address", "latitude", "longitude", "ssid"}) {
			rec.addProperty(k, r.p(k));
		}
		long time = parseLong(r.p("decant_time"), System.currentTimeMillis() / 1000);
		rec.addProperty("decant_time", time);
		db.getAsJsonArray("records").add(rec);
		JsonObject out = ok("The decant record has been saved");
		out.addProperty("decant_record_id", id);
		return out;
	}

	private JsonObject correctRecords(CloudServer.Req r, JsonObject me) {
		int n = 0;
		for (String id : ids(r.p("decantRecordIds"))) {
			JsonObject rec = find("records", "id", id);
			if (rec != null && (str(rec, "user_id").isEmpty() || str(rec, "user_id").equals(str(me, "id")))) {
				rec.addProperty("user_id", str(me, "id"));
				n++;
			}
		}
		return ok(n + " decant records added to your history");
	}

	/** The user's records, newest first, all or those of one vintage. */
	private List<JsonObject> recordsOf(JsonObject me, String vintageId) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		if (me == null) {
			return rows;
		}
		for (JsonObject rec : each("records")) {
			if (str(rec, "user_id").equals(str(me, "id"))
					&& (vintageId == null || str(rec, "wine_year_id").equals(vintageId))) {
				rows.add(rec);
			}
		}
		rows.sort(Comparator.comparing((JsonObject rec) -> rec.get("decant_time").getAsLong())
				.thenComparing(rec -> parseLong(str(rec, "id"), 0)).reversed());
		return rows;
	}

	private String time(CloudServer.Req r, long seconds) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String tz = r.p("timezone").replace(' ', '+');
		f.setTimeZone(tz.isEmpty() ? TimeZone.getDefault() : TimeZone.getTimeZone(tz));
		return f.format(new Date(seconds * 1000));
	}

	private JsonObject historyItem(CloudServer.Req r, JsonObject rec) {
		JsonObject o = new JsonObject();
		o.addProperty("vintage_id", str(rec, "wine_year_id"));
		o.addProperty("wtime", str(rec, "wtime"));
		o.addProperty("decant_time", time(r, rec.get("decant_time").getAsLong()));
		return o;
	}

	private JsonObject decantHistory(CloudServer.Req r, JsonObject me) {
		String type = r.query.getOrDefault("type", r.p("type"));
		boolean cloud = !"custom".equals(type);
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject rec : recordsOf(me, null)) {
			JsonObject w = str(rec, "wine_year_id").isEmpty() ? null : find("wines", "vintage_id", str(rec, "wine_year_id"));
			if ((w != null) == cloud) {
				rows.add(rec);
			}
		}
		JsonArray records = new JsonArray();
		for (JsonObject rec : page(rows, r, "pagesize", 10)) {
			JsonObject o = new JsonObject();
			o.addProperty("id", str(rec, "id"));
			o.addProperty("serialnumber", str(rec, "serialnumber"));
			o.addProperty("wtime", str(rec, "wtime"));
			o.addProperty("decant_time", time(r, rec.get("decant_time").getAsLong()));
			if (cloud) {
				o.add("wine_info", wineView(r, find("wines", "vintage_id", str(rec, "wine_year_id")), me));
			} else {
				o.addProperty("wname", str(rec, "wname"));
				o.addProperty("wyear", str(rec, "wyear"));
				o.addProperty("sommelier_id", str(rec, "user_id"));
				o.addProperty("wine_year_id", str(rec, "wine_year_id"));
			}
			records.add(o);
		}
		JsonObject out = ok(rows.isEmpty() ? "No decant record" : "");
		out.add("records", records);
		return out;
	}

	private JsonObject decantHistoryInDetail(CloudServer.Req r, JsonObject me) {
		JsonArray history = new JsonArray();
		for (JsonObject rec : page(recordsOf(me, r.p("vintage_id")), r, "pagesize", 20)) {
			history.add(historyItem(r, rec));
		}
		JsonObject out = ok("");
		out.add("decant_history", history);
		return out;
	}

	private JsonObject deleteRecord(CloudServer.Req r, JsonObject me) {
		JsonObject rec = find("records", "id", r.p("id"));
		if (rec == null || !str(rec, "user_id").equals(str(me, "id"))) {
			return fail("404", "This decant record was not found");
		}
		db.getAsJsonArray("records").remove(rec);
		return ok("The decant record has been deleted");
	}

	// ---------------------------------------------------------------- label recognition

	/** POST /redWineLabel/redWine: a bare array of the held labels that look like imagefile. */
	JsonElement recognizeLabel(CloudServer.Req r) {
		JsonArray matches = new JsonArray();
		CloudServer.Part part = r.files.get("imagefile");
		if (part == null || part.data.length == 0) {
			return matches;
		}
		String shot = storeImage(part);
		Long shotHash = dhash(part.data);
		List<Object[]> found = new ArrayList<Object[]>();
		for (JsonObject w : each("wines")) {
			String label = str(w, "label");
			byte[] data = label.isEmpty() ? null : image(label);
			if (data == null) {
				continue;
			}
			int distance;
			if (Arrays.equals(data, part.data)) {
				distance = 0;
			} else {
				if (!hashes.containsKey(label)) {
					hashes.put(label, dhash(data));
				}
				Long h = hashes.get(label);
				distance = shotHash == null || h == null ? 64 : Long.bitCount(shotHash ^ h);
			}
			if (distance <= MATCH_DISTANCE) {
				found.add(new Object[]{distance, w});
			}
		}
		found.sort(Comparator.comparing(o -> (Integer) o[0]));
		for (Object[] o : found) {
			JsonObject w = (JsonObject) o[1];
			JsonObject wy = find("wineries", "winery_id", str(w, "winery_id"));
			JsonObject m = new JsonObject();
			m.addProperty("id", String.valueOf(next("label")));
			m.addProperty("wine_id", str(w, "wine_id"));
			m.addProperty("yearid", str(w, "vintage_id"));
			m.addProperty("year", str(w, "vintage"));
			m.addProperty("wine_name", str(w, "wine_name"));
			m.addProperty("labelimg", url(r, str(w, "label")));
			m.addProperty("imgid", str(w, "label"));
			m.addProperty("disimgs", url(r, str(w, "label")));
			m.addProperty("price", str(w, "price"));
			m.addProperty("description", str(w, "wine_info"));
			m.addProperty("lan", "en");
			m.addProperty("chateau", wy == null ? "" : str(wy, "winery_name"));
			m.addProperty("winery_id", str(w, "winery_id"));
			m.addProperty("winery_image", wy == null ? "" : url(r, str(wy, "cover")));
			m.addProperty("sobertime", str(w, "duration"));
			m.addProperty("area", countryName(str(w, "country_id")));
			m.addProperty("api_url", "");
			matches.add(m);
		}
		if (find("users", "id", r.p("SUserID")) != null) {
			JsonObject rec = new JsonObject();
			rec.addProperty("user_id", r.p("SUserID"));
			rec.addProperty("recognition_status", found.isEmpty() ? "3" : "1");
			rec.addProperty("img", shot);
			JsonObject w = found.isEmpty() ? null : (JsonObject) found.get(0)[1];
			rec.addProperty("wine_id", w == null ? "" : str(w, "wine_id"));
			rec.addProperty("vintage_id", w == null ? "" : str(w, "vintage_id"));
			rec.addProperty("time", System.currentTimeMillis() / 1000);
			db.getAsJsonArray("labels").add(rec);
		}
		CloudServer.log("label recognition: " + found.size() + " match(es)");
		return matches;
	}

	private JsonObject labelHistory(CloudServer.Req r, JsonObject me) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject rec : each("labels")) {
			if (str(rec, "user_id").equals(str(me, "id"))
					&& (r.p("recognition_status").isEmpty() || r.p("recognition_status").equals(str(rec, "recognition_status")))) {
				rows.add(rec);
			}
		}
		Collections.reverse(rows);
		JsonArray data = new JsonArray();
		for (JsonObject rec : page(rows, r, "pagesize", 20)) {
			JsonObject o = new JsonObject();
			o.addProperty("recognition_status", str(rec, "recognition_status"));
			o.addProperty("img_url", url(r, str(rec, "img")));
			o.addProperty("wine_id", str(rec, "wine_id"));
			o.addProperty("request_time", time(r, rec.get("time").getAsLong()));
			JsonObject w = find("wines", "vintage_id", str(rec, "vintage_id"));
			if (w != null) {
				o.add("wine_info", wineView(r, w, me));
			}
			data.add(o);
		}
		JsonObject out = ok("");
		out.add("data", data);
		return out;
	}

	// ---------------------------------------------------------------- pickers

	private JsonObject getWineTypes() {
		JsonArray data = new JsonArray();
		for (JsonObject t : each("types")) {
			data.add(t.deepCopy());
		}
		JsonObject out = ok("");
		out.add("data", data);
		return out;
	}

	private JsonObject getWineTypesCategory(CloudServer.Req r) {
		JsonArray data = new JsonArray();
		for (JsonObject c : each("categories")) {
			if (str(c, "type_id").equals(r.p("type_id"))) {
				JsonObject o = new JsonObject();
				o.addProperty("category_id", str(c, "category_id"));
				o.addProperty("category_name", str(c, "category_name"));
				data.add(o);
			}
		}
		JsonObject out = ok("");
		out.add("data", data);
		return out;
	}

	private JsonObject getWineTypesVarietal(CloudServer.Req r) {
		JsonArray data = new JsonArray();
		if ("1".equals(r.p("type_id"))) {
			for (JsonObject v : each("varietals")) {
				JsonObject o = new JsonObject();
				o.addProperty("varietal_id", str(v, "varietal_id"));
				o.addProperty("varieal_name", str(v, "varieal_name"));
				data.add(o);
			}
		}
		JsonObject out = ok("");
		out.add("data", data);
		return out;
	}

	// ---------------------------------------------------------------- trade users

	private JsonObject ownWinery(CloudServer.Req r, JsonObject me) {
		JsonObject wy = wineryRow(r);
		if (!str(wy, "owner").equals(str(me, "id"))) {
			throw new Refuse("403", "This winery is not yours");
		}
		return wy;
	}

	private JsonObject ownWine(CloudServer.Req r, JsonObject me) {
		JsonObject w = wineRow(r);
		if (!str(w, "owner").equals(str(me, "id"))) {
			throw new Refuse("403", "This wine is not yours");
		}
		return w;
	}

	private String existingImage(CloudServer.Req r, String key) {
		String name = baseName(r.p(key));
		if (!name.isEmpty() && image(name) == null) {
			throw new Refuse("400", "The picture was not uploaded, please try again");
		}
		return name;
	}

	private JsonObject createImageCache(CloudServer.Req r, JsonObject me) {
		CloudServer.Part part = r.files.get("uploadImages");
		if (part == null || part.data.length == 0) {
			return fail("400", "Please choose a picture");
		}
		JsonObject out = ok("Upload complete");
		out.addProperty("image", storeImage(part));
		return out;
	}

	private JsonObject addWinery(CloudServer.Req r, JsonObject me) {
		if (r.p("winery_name").isEmpty()) {
			throw new Refuse("400", "Please enter the winery name");
		}
		if (find("countries", "country_id", r.p("country_id")) == null) {
			throw new Refuse("400", "Please choose the country");
		}
		JsonObject wy = new JsonObject();
		wy.addProperty("winery_id", String.valueOf(next("winery")));
		wy.addProperty("address_id", String.valueOf(next("address")));
		wy.addProperty("type", "2".equals(r.p("type")) ? "2" : "1");
		for (String k : new String[]{"winery_name", "wine_area", "appellation", "winery_info", "country_id"}) {
			wy.addProperty(k, r.p(k));
		}
		wy.addProperty("city", "");
		wy.addProperty("cover", existingImage(r, "coverImage_input"));
		wy.addProperty("owner", str(me, "id"));
		db.getAsJsonArray("wineries").add(wy);
		JsonObject out = ok("The winery has been added");
		out.add("winery_detail", wineryDetail(r, wy, me, false));
		return out;
	}

	private JsonObject wineryList(CloudServer.Req r, JsonObject me) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject wy : each("wineries")) {
			if (str(wy, "owner").equals(str(me, "id"))) {
				rows.add(wy);
			}
		}
		Collections.reverse(rows);
		return wineryListOut(r, page(rows, r, "pagesize", 20));
	}

	private JsonObject getWinery(CloudServer.Req r, JsonObject me) {
		JsonObject out = ok("");
		out.add("winery_detail", wineryDetail(r, ownWinery(r, me), me, false));
		return out;
	}

	private JsonObject editWinery(CloudServer.Req r, JsonObject me) {
		JsonObject wy = ownWinery(r, me);
		if (r.has("winery_name") && r.p("winery_name").isEmpty()) {
			return fail("400", "Please enter the winery name");
		}
		if (r.has("country_id") && find("countries", "country_id", r.p("country_id")) == null) {
			return fail("400", "Unknown country");
		}
		for (String k : new String[]{"winery_name", "wine_area", "appellation", "vineyard_area", "vines_age",
				"harvest_method", "culture", "varietal", "terroir", "history", "winery_info", "winery_address",
				"postcode", "city", "country_id", "contact_email", "contact_telephone", "website", "facebook", "twitter"}) {
			if (r.has(k)) {
				wy.addProperty(k, r.p(k));
			}
		}
		if (r.has("history")) {
			// the app's brief-introduction row shows winery_info and is saved as history
			wy.addProperty("winery_info", r.p("history"));
		}
		return ok("The winery has been saved");
	}

	private JsonObject deleteWinery(CloudServer.Req r, JsonObject me) {
		JsonObject wy = ownWinery(r, me);
		String id = str(wy, "winery_id");
		Set<String> vintages = new HashSet<String>();
		for (JsonObject w : winesOf(id)) {
			vintages.add(str(w, "vintage_id"));
		}
		removeIf("wines", w -> str(w, "winery_id").equals(id));
		removeIf("favWines", f -> vintages.contains(str(f, "vintage_id")));
		removeIf("favWineries", f -> str(f, "winery_id").equals(id));
		db.getAsJsonArray("wineries").remove(wy);
		return ok("The winery has been deleted");
	}

	private JsonObject addWine(CloudServer.Req r, JsonObject me) {
		JsonObject wy = ownWinery(r, me);
		if (r.p("wine_name").isEmpty()) {
			return fail("400", "Please enter the wine name");
		}
		if (find("types", "type_id", r.p("type_id")) == null) {
			return fail("400", "Please choose the type");
		}
		String wineId = null;
		for (JsonObject w : winesOf(str(wy, "winery_id"))) {
			if (str(w, "wine_name").equalsIgnoreCase(r.p("wine_name"))) {
				if (str(w, "vintage").equals(r.p("vintage"))) {
					return fail("409", "This wine and vintage already exist");
				}
				wineId = str(w, "wine_id");
			}
		}
		JsonObject w = new JsonObject();
		w.addProperty("wine_id", wineId != null ? wineId : String.valueOf(next("wine")));
		w.addProperty("vintage_id", String.valueOf(next("vintage")));
		w.addProperty("winery_id", str(wy, "winery_id"));
		for (String k : new String[]{"wine_name", "vintage", "appellation", "alcohol", "country_id", "duration",
				"type_id", "category_id"}) {
			w.addProperty(k, r.p(k));
		}
		boolean wine = "1".equals(r.p("type_id"));
		w.addProperty("color", wine ? r.p("color") : "");
		w.addProperty("style", wine ? "1" : "");
		w.addProperty("varietal_ids", wine ? r.p("wine_varietal_ids") : "");
		w.addProperty("price", "");
		w.addProperty("label", existingImage(r, "label_img_input"));
		w.addProperty("language_code", r.p("lang").isEmpty() ? "en" : r.p("lang"));
		w.addProperty("owner", str(me, "id"));
		db.getAsJsonArray("wines").add(w);
		JsonObject out = ok("The wine has been added");
		out.add("wine_detail", wineView(r, w, me));
		return out;
	}

	private JsonObject wineList(CloudServer.Req r, JsonObject me) {
		JsonArray list = new JsonArray();
		for (JsonObject w : page(winesOf(str(ownWinery(r, me), "winery_id")), r, "pagesize", 20)) {
			list.add(wineView(r, w, me));
		}
		JsonObject out = ok("");
		out.add("list", list);
		return out;
	}

	private JsonObject getWine(CloudServer.Req r, JsonObject me) {
		JsonObject out = ok("");
		out.add("wine_detail", wineView(r, ownWine(r, me), me));
		return out;
	}

	private JsonObject editWine(CloudServer.Req r, JsonObject me) {
		JsonObject w = ownWine(r, me);
		if (r.has("wine_name")) {
			if (r.p("wine_name").isEmpty()) {
				return fail("400", "Please enter the wine name");
			}
			for (JsonObject row : vintagesOf(str(w, "wine_id"))) {
				row.addProperty("wine_name", r.p("wine_name"));
			}
		}
		for (String k : new String[]{"vintage", "appellation", "color", "blending", "ratings", "average_yield", "tips",
				"wine_info", "food_pairings"}) {
			if (r.has(k)) {
				w.addProperty(k, r.p(k));
			}
		}
		if (r.has("wine_price")) {
			w.addProperty("price", r.p("wine_price"));
		}
		if (r.has("wine_type")) {
			JsonArray styles = db.getAsJsonArray("styles");
			for (int i = 0; i < styles.size(); i++) {
				if (styles.get(i).getAsString().equalsIgnoreCase(r.p("wine_type"))) {
					w.addProperty("style", String.valueOf(i + 1));
				}
			}
		}
		if (r.has("duration_m") || r.has("duration_s")) {
			w.addProperty("duration", String.valueOf(parseInt(r.p("duration_m"), 0) * 60 + parseInt(r.p("duration_s"), 0)));
		}
		return ok("The wine has been saved");
	}

	private JsonObject deleteWine(CloudServer.Req r, JsonObject me) {
		JsonObject w = ownWine(r, me);
		String id = str(w, "wine_id");
		Set<String> vintages = new HashSet<String>();
		for (JsonObject row : vintagesOf(id)) {
			vintages.add(str(row, "vintage_id"));
		}
		removeIf("wines", row -> str(row, "wine_id").equals(id));
		removeIf("favWines", f -> vintages.contains(str(f, "vintage_id")));
		return ok("The wine has been deleted");
	}

	/** A wine's label (type 2) or album picture (type 1) when wine_id is sent, else a winery's cover. */
	private JsonObject editImage(CloudServer.Req r, JsonObject me) {
		CloudServer.Part part = r.files.get("uploadImages");
		if (part == null || part.data.length == 0) {
			return fail("400", "Please choose a picture");
		}
		String name;
		if (!r.p("wine_id").isEmpty()) {
			JsonObject w = ownWine(r, me);
			name = storeImage(part);
			if ("2".equals(r.p("type"))) {
				w.addProperty("label", name);
			} else {
				if (!w.has("album")) {
					w.add("album", new JsonArray());
				}
				JsonArray album = w.getAsJsonArray("album");
				String old = baseName(r.p("image_old"));
				int at = -1;
				for (int i = 0; i < album.size(); i++) {
					if (album.get(i).getAsString().equals(old)) {
						at = i;
					}
				}
				if (at >= 0) {
					album.set(at, new com.google.gson.JsonPrimitive(name));
				} else if (album.size() < 4) {
					album.add(name);
				} else {
					return fail("400", "A wine holds at most four album pictures");
				}
			}
		} else {
			JsonObject wy = ownWinery(r, me);
			name = storeImage(part);
			wy.addProperty("cover", name);
		}
		JsonObject out = ok("Upload complete");
		out.addProperty("image", url(r, name));
		return out;
	}

	// ---------------------------------------------------------------- misc

	private JsonObject feedback(CloudServer.Req r) {
		if (r.p("content").isEmpty()) {
			return fail("400", "Please write your feedback");
		}
		JsonObject f = new JsonObject();
		f.addProperty("user_id", r.p("user_id"));
		f.addProperty("content", r.p("content"));
		f.addProperty("time", System.currentTimeMillis() / 1000);
		db.getAsJsonArray("feedback").add(f);
		CloudServer.log("feedback from " + (r.p("user_id").isEmpty() ? "anonymous" : r.p("user_id")) + ": " + r.p("content"));
		return ok("Thank you for your feedback");
	}

	/** The News tab's page: the cloud's wines, newest first. */
	String news(CloudServer.Req r) {
		StringBuilder b = new StringBuilder("<!DOCTYPE html><html lang=\"").append(html(r.p("lang")))
				.append("\"><head><meta charset=\"utf-8\"><title>News</title></head><body><h1>News</h1>");
		List<JsonObject> wines = each("wines");
		for (int i = wines.size() - 1; i >= 0; i--) {
			b.append("<h2>").append(html(str(wines.get(i), "wine_name") + " " + str(wines.get(i), "vintage")))
					.append("</h2><p>").append(html(str(wines.get(i), "wine_info"))).append("</p>");
		}
		return b.append("</body></html>").toString();
	}

	private static String html(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private JsonObject checkVersion(CloudServer.Req r) {
		JsonObject v = new JsonObject();
		v.addProperty("version_id", System.getProperty("cloud.appVersion", "1.0"));
		v.addProperty("link", r.base + "/apk/app.apk");
		v.addProperty("os_type", "android");
		JsonArray versions = new JsonArray();
		versions.add(v);
		JsonObject out = ok("");
		out.add("version", versions);
		return out;
	}

	private JsonObject getWifiDrive(CloudServer.Req r) {
		String version = System.getProperty("cloud.driveVersion", "");
		if (version.isEmpty()) {
			return fail("404", "No Wi-Fi driver has been published");
		}
		JsonObject v = new JsonObject();
		v.addProperty("driveVersion", version);
		v.addProperty("drivePath", r.base + "/drive/" + version);
		JsonObject out = ok("");
		out.add("version", v);
		return out;
	}

	/** Wi-Fi module version of the device after an upgrade through the device cloud (64). */
	private String deviceUpgraded;

	/**
	 * The telbevan SDK's device cloud, which knows the one decanter (Decanter.DEVICE_ID, DEVICE_KEY):
	 * server lookup (101), device status (24: "00" online, "02" wrong key, "01" unknown), data for
	 * the device (62, relayed to its TCP port at the device setting's host), Wi-Fi module version
	 * (63: ver = the device's, hw = the newest published) and upgrade (64: to the newest).
	 */
	JsonElement deviceCloud(CloudServer.Req r) {
		JsonObject out = new JsonObject();
		JsonObject in;
		try {
			in = JsonParser.parseString(new String(r.body, StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (RuntimeException e) {
			out.addProperty("suc", "01");
			return out;
		}
		String cmd = str(in, "app_cmd");
		String version = deviceUpgraded != null ? deviceUpgraded : System.getProperty("cloud.deviceVersion", Decanter.WIFI_VERSION);
		String latest = System.getProperty("cloud.deviceLatest", version);
		boolean known = Decanter.DEVICE_ID.equals(str(in, "imei"));
		if ("101".equals(cmd)) {
			JsonArray servers = new JsonArray();
			JsonArray list = new JsonArray();
			if (in.has("list")) {
				for (JsonElement id : in.getAsJsonArray("list")) {
					servers.add(Decanter.DEVICE_ID.equals(id.getAsString())
							? System.getProperty("cloud.deviceServer", "127.0.0.1") : "");
					list.add(id);
				}
			}
			out.add("serverip", servers);
			out.add("list", list);
		} else if (!known) {
			out.addProperty("suc", "01");
		} else if ("24".equals(cmd)) {
			boolean keyOk = Decanter.DEVICE_KEY.equals(str(in, "DevKey"));
			out.addProperty("suc", keyOk ? "00" : "02");
			if (keyOk) {
				out.addProperty("data1", "00");
			}
		} else if ("62".equals(cmd)) {
			return relayToDevice(in.toString());
		} else if ("63".equals(cmd)) {
			out.addProperty("suc", 0);
			out.addProperty("ver", version);
			out.addProperty("hw", latest);
		} else if ("64".equals(cmd)) {
			out.addProperty("wifi_cmd", 1);
			out.addProperty("suc", latest.equals(version) ? 1 : 0);
			deviceUpgraded = latest;
		} else {
			out.addProperty("suc", "01");
		}
		return out;
	}

	/** Sends one command to the device's TCP port and gives back its reply ("HHHH##" + JSON). */
	private static JsonElement relayToDevice(String json) {
		String host = com.telbevan.telbevan.common.HostSetting.deviceHost("127.0.0.1");
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(host, Decanter.PORT_TCP), 2000);
			socket.setSoTimeout(2000);
			socket.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
			DataInputStream reply = new DataInputStream(socket.getInputStream());
			byte[] head = new byte[6];
			reply.readFully(head);
			byte[] body = new byte[Integer.parseInt(new String(head, 0, 4, StandardCharsets.US_ASCII), 16)];
			reply.readFully(body);
			return JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
		} catch (IOException | RuntimeException e) {
			JsonObject out = new JsonObject();
			out.addProperty("suc", "01");
			return out;
		}
	}

	// ---------------------------------------------------------------- images

	/** The bytes of a held image, or null. */
	byte[] image(String name) {
		if (generated.containsKey(name)) {
			return generated.get(name);
		}
		File f = new File(imageDir, name);
		if (!name.matches("[A-Za-z0-9_-]+\\.[A-Za-z0-9]+") || !f.isFile()) {
			return null;
		}
		try {
			return Files.readAllBytes(f.toPath());
		} catch (IOException e) {
			return null;
		}
	}

	private String storeImage(CloudServer.Part part) {
		String ext = "jpg";
		int dot = part.filename.lastIndexOf('.');
		if (dot >= 0 && part.filename.substring(dot + 1).toLowerCase().matches("jpe?g|png|gif|bmp|webp")) {
			ext = part.filename.substring(dot + 1).toLowerCase();
		}
		String name = hex(bytes(8)) + "." + ext;
		try {
			Files.write(new File(imageDir, name).toPath(), part.data);
		} catch (IOException e) {
			throw new Refuse("500", "The picture could not be saved");
		}
		return name;
	}

	private static String url(CloudServer.Req r, String name) {
		if (name == null || name.isEmpty() || name.startsWith("http")) {
			return name == null ? "" : name;
		}
		return r.base + "/images/" + name;
	}

	private String flagUrl(CloudServer.Req r, String countryId) {
		return find("countries", "country_id", countryId) == null ? "" : url(r, "flag-" + countryId + ".png");
	}

	private static String baseName(String urlOrName) {
		return urlOrName.substring(urlOrName.lastIndexOf('/') + 1);
	}

	/** Difference hash of an image scaled to 9x8 grey, or null when it cannot be decoded. */
	private static Long dhash(byte[] data) {
		try {
			BufferedImage src = ImageIO.read(new ByteArrayInputStream(data));
			if (src == null) {
				return null;
			}
			BufferedImage grey = new BufferedImage(9, 8, BufferedImage.TYPE_BYTE_GRAY);
			Graphics2D g = grey.createGraphics();
			g.drawImage(src.getScaledInstance(9, 8, Image.SCALE_AREA_AVERAGING), 0, 0, null);
			g.dispose();
			long h = 0;
			for (int y = 0; y < 8; y++) {
				for (int x = 0; x < 8; x++) {
					h = (h << 1) | (grey.getRaster().getSample(x, y, 0) < grey.getRaster().getSample(x + 1, y, 0) ? 1 : 0);
				}
			}
			return h;
		} catch (IOException | RuntimeException e) {
			return null;
		}
	}

	/** A picture of coloured blocks, the same for the same seed. */
	private static byte[] pattern(String seed, int w, int h) {
		Random rnd = new Random(seed.hashCode());
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(rnd.nextInt(0xFFFFFF)));
		g.fillRect(0, 0, w, h);
		for (int i = 0; i < 12; i++) {
			g.setColor(new Color(rnd.nextInt(0xFFFFFF)));
			g.fillRect(rnd.nextInt(w), rnd.nextInt(h), 20 + rnd.nextInt(w / 2), 20 + rnd.nextInt(h / 2));
		}
		g.dispose();
		return png(img);
	}

	private static byte[] flag(JsonArray colors) {
		BufferedImage img = new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		int n = colors == null ? 0 : colors.size();
		for (int i = 0; i < n; i++) {
			g.setColor(Color.decode(colors.get(i).getAsString()));
			g.fillRect(i * 60 / n, 0, 60 / n + 1, 40);
		}
		g.dispose();
		return png(img);
	}

	private static byte[] png(BufferedImage img) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", bos);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return bos.toByteArray();
	}

	// ---------------------------------------------------------------- helpers

	static String str(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || !e.isJsonPrimitive() ? "" : e.getAsString();
	}

	private List<JsonObject> each(String name) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		JsonArray arr = db.getAsJsonArray(name);
		if (arr != null) {
			for (JsonElement e : arr) {
				list.add(e.getAsJsonObject());
			}
		}
		return list;
	}

	private JsonObject find(String name, String key, String value) {
		if (value == null || value.isEmpty()) {
			return null;
		}
		for (JsonObject o : each(name)) {
			if (value.equals(str(o, key))) {
				return o;
			}
		}
		return null;
	}

	private void removeIf(String name, Predicate<JsonObject> test) {
		JsonArray arr = db.getAsJsonArray(name);
		for (int i = arr.size() - 1; i >= 0; i--) {
			if (test.test(arr.get(i).getAsJsonObject())) {
				arr.remove(i);
			}
		}
	}

	private String countryName(String id) {
		return str(find("countries", "country_id", id), "country_name");
	}

	private long next(String counter) {
		JsonObject next = db.getAsJsonObject("next");
		long n = next.get(counter).getAsLong() + 1;
		next.addProperty(counter, n);
		return n;
	}

	private static <T> List<T> page(List<T> all, CloudServer.Req r, String sizeKey, int size) {
		return page(all, parseInt(r.p("page"), 1), parseInt(r.p(sizeKey), size) > 0 ? parseInt(r.p(sizeKey), size) : size);
	}

	private static <T> List<T> page(List<T> all, int page, int size) {
		int from = (Math.max(page, 1) - 1) * size;
		if (from >= all.size()) {
			return new ArrayList<T>();
		}
		return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + size)));
	}

	private static List<String> ids(String list) {
		List<String> out = new ArrayList<String>();
		for (String s : list.split(",")) {
			if (!s.trim().isEmpty()) {
				out.add(s.trim());
			}
		}
		return out;
	}

	private static int parseInt(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	private static long parseLong(String s, long def) {
		try {
			return Long.parseLong(s.trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	private static double parseDouble(String s, double def) {
		try {
			return Double.parseDouble(s.trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	private byte[] bytes(int n) {
		byte[] b = new byte[n];
		random.nextBytes(b);
		return b;
	}

	private static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x));
		}
		return sb.toString();
	}

	private static String hash(String salt, String password) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			return hex(md.digest((salt + ":" + password).getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
