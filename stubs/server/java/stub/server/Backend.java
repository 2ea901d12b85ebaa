/*
 * Stand-in for the app's REST backend (mssapp/rest/...), its mall application (mss_rest_cj_mall_app/rest/MainResource)
 * and its version check: each answer is computed from the request's parameters over BackendServer.DATA, in the
 * formats the app's parsers read (children carry their value in the attribute `data`). Called under DATA's lock.
 */
package stub.server;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stub.server.BackendServer.esc;
import static stub.server.BackendServer.find;
import static stub.server.BackendServer.item;
import static stub.server.BackendServer.noZeros;
import static stub.server.BackendServer.rows;

class Backend {
	static final String PRODUCT = "barcode,baseprice,prodname,factory,factory_address,standard,brand,width,height,deep,"
			+ "packagemate,cd,description,isbn,produce_date";
	static final String COMPANY = "barcode,corpCode,corpName,corpAddress,zipCode,eMail,website,telphone,telefax";
	static final String MALL = "prodName,prodPic,prodUrl,prodPrice,transPirce,prodArea,latelySell,storeName,"
			+ "prodSourcefrom,describe,bak";
	/** keyword -> how often rest/searchProductResource was asked for it */
	static final Map<String, Integer> SEARCHES = new HashMap<>();

	/**
	 * Every answer is computed from the in-memory tables, and what the app sends here (products,
	 * companies, devices, scans) is kept only until the process ends, because nothing is written
	 * back to stubdata.txt.
	 */
	static String answer(String resource, Map<String, String> q) {
		String city = q.getOrDefault("mycityid", "");
		StringBuilder sb = new StringBuilder();
		switch (resource) {
		case "product": {
			String code = q.getOrDefault("barcode", "");
			Map<String, String> p = product(code);
			sb.append("<prodInfo>");
			item(sb, "prodBaseInfo", p != null ? p : Map.of("barcode", code), PRODUCT);
			if (p != null) {
				Map<String, String> scan = new LinkedHashMap<>();
				scan.put("cityid", city);
				scan.put("barcode", p.get("barcode"));
				scan.put("time", String.valueOf(System.currentTimeMillis()));
				rows("scan").add(scan);
				List<Map<String, String>> markets = new ArrayList<>();
				for (Map<String, String> m : rows("market")) {
					Map<String, String> cheapest = cheapest(m.get("sid"), city, p.get("barcode"));
					if (cheapest == null) continue;
					Map<String, String> row = new LinkedHashMap<>(m);
					row.put("code", p.get("barcode"));
					row.put("marketPrice", cheapest.get("price"));
					markets.add(row);
				}
				markets.sort(byPrice("marketPrice"));
				for (Map<String, String> m : markets) item(sb, "market", m, "sid,code,marketPrice,marketImage,marketName");
			}
			return sb.append("</prodInfo>").toString();
		}
		case "storeBranchResource": {
			List<Map<String, String>> found = new ArrayList<>();
			for (Map<String, String> b : rows("branch")) {
				if (!b.get("storeid").equals(q.get("storeid")) || !b.get("cityid").equals(q.get("cityid"))) continue;
				String price = price(q.getOrDefault("barcode", ""), b.get("branchid"));
				if (price == null) continue;
				Map<String, String> row = new LinkedHashMap<>(b);
				row.put("price", price);
				row.put("barcode", q.get("barcode"));
				found.add(row);
			}
			found.sort(byPrice("price"));
			sb.append("<branchInfo>");
			for (Map<String, String> b : found)
				item(sb, "branchItem", b, "storeid,branchid,branchname,price,address,descri,barcode,cityid,bustime,tel");
			return sb.append("</branchInfo>").toString();
		}
		case "marketMoreInfo": {
			Map<String, String> m = find("market", "sid", q.getOrDefault("sid", ""));
			item(sb, "marketInfo", m != null ? m : Map.of(), "marketDes");
			return sb.toString();
		}
		case "noBarcodeTipResource": {
			String code = q.getOrDefault("barcode", "");
			sb.append("<noBarcodeTip>");
			Map<String, String> company = BackendServer.longestPrefix("company", code);
			if (company != null) item(sb, "companyInfo", with(company, "barcode", code), COMPANY);
			if ((code.length() == 13 || code.length() == 8) && code.matches("\\d+")) {
				int prefix = Integer.parseInt(code.substring(0, 3));
				for (Map<String, String> c : rows("country")) {
					if (prefix < Integer.parseInt(c.get("from")) || prefix > Integer.parseInt(c.get("to"))) continue;
					Map<String, String> row = with(c, "barcode", code);
					row.put("precode", c.get("from").equals(c.get("to")) ? c.get("from") : c.get("from") + "-" + c.get("to"));
					item(sb, "countryInfo", row, "barcode,precode,country,continent,area,countryen,continenten,areaen");
					break;
				}
			}
			return sb.append("</noBarcodeTip>").toString();
		}
		case "gs1ProductResource":
		case "gs1CompanyResource": {
			boolean isProduct = resource.equals("gs1ProductResource");
			String key = isProduct ? q.getOrDefault("barcode", "") : q.getOrDefault("corpCode", "");
			if (key.isEmpty()) key = q.getOrDefault("barcode", "");
			if (key.isEmpty()) return "<result>0</result>";
			Map<String, String> row = isProduct ? product(key) : find("company", "corpCode", key);
			if (row == null) rows(isProduct ? "product" : "company").add(row = new LinkedHashMap<>());
			for (Map.Entry<String, String> e : q.entrySet())
				if (!e.getValue().isEmpty() && !e.getKey().equals("mycityid")) row.put(e.getKey(), e.getValue());
			if (!isProduct) row.put("corpCode", key);
			return "<result>1</result>";
		}
		case "searchProductResource": {
			String word = q.getOrDefault("prodname", "");
			if (!word.isEmpty() && page(q, "pageNo", 1) == 1) SEARCHES.merge(word, 1, Integer::sum);
			List<Map<String, String>> found = new ArrayList<>();
			for (Map<String, String> p : rows("product"))
				if (p.getOrDefault("prodname", "").toLowerCase().contains(word.toLowerCase())) found.add(with(p, "code", p.get("barcode")));
			sb.append("<searchResult>");
			for (Map<String, String> p : page(found, q, 10)) item(sb, "product", p, "prodname,baseprice,code");
			return sb.append("</searchResult>").toString();
		}
		case "hotCYSearchResource": {
			List<String> hot = new ArrayList<>(SEARCHES.keySet());
			hot.sort(Comparator.comparing((String k) -> -SEARCHES.get(k)).thenComparing(k -> k));
			Map<String, String> factories = new HashMap<>();
			for (Map<String, String> h : bySeq("hot")) {
				if (!hot.contains(h.get("keyword"))) hot.add(h.get("keyword"));
				factories.put(h.get("keyword"), h.get("factory"));
			}
			sb.append("<hotCYSearch>");
			for (int i = 0; i < hot.size(); i++)
				keyword(sb, "hot", hot.get(i), factories.getOrDefault(hot.get(i), ""), i + 1);
			for (Map<String, String> c : bySeq("cy")) keyword(sb, "cy", c.get("keyword"), c.get("factory"), Long.parseLong(c.get("seq")));
			return sb.append("</hotCYSearch>").toString();
		}
		case "mallSearchResource": {
			sb.append("<mallSearchInfo>");
			for (Map<String, String> m : bySeq("mall"))
				if (m.get("language").equals(q.getOrDefault("language", ""))) keyword(sb, "mall", m.get("keyword"), m.get("factory"), Long.parseLong(m.get("seq")));
			return sb.append("</mallSearchInfo>").toString();
		}
		case "scanWhatResource": {
			boolean zh = q.getOrDefault("language", "").startsWith("zh");
			List<Map<String, String>> scans = new ArrayList<>();
			Map<String, Integer> counts = new LinkedHashMap<>();
			for (Map<String, String> s : rows("scan")) {
				Map<String, String> p = product(s.get("barcode"));
				if (!s.get("cityid").equals(city) || p == null) continue;
				scans.add(s);
				counts.merge(p.get("barcode"), 1, Integer::sum);
			}
			scans.sort(Comparator.comparing((Map<String, String> s) -> -Long.parseLong(s.get("time"))));
			sb.append("<scanWhatInfo>");
			long now = System.currentTimeMillis();
			for (int i = 0; i < scans.size() && i < 20; i++) {
				Map<String, String> s = scans.get(i), p = product(s.get("barcode"));
				long time = Long.parseLong(s.get("time"));
				Map<String, String> row = new LinkedHashMap<>(p);
				row.put("id", String.valueOf(rows("scan").indexOf(s) + 1));
				row.put("code", p.get("barcode"));
				row.put("scantime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time)));
				row.put("price", p.getOrDefault("baseprice", ""));
				row.put("interval", String.valueOf((now - time) / 1000));
				row.put("seq", String.valueOf(i + 1));
				item(sb, "scanWhatItem", row, "id,code,prodname,scantime,price,image,interval,seq");
			}
			List<String> top = new ArrayList<>(counts.keySet());
			top.sort(Comparator.comparing((String k) -> -counts.get(k)));
			for (int i = 0; i < top.size() && i < 5; i++) {
				Map<String, String> row = new LinkedHashMap<>(product(top.get(i)));
				row.put("code", top.get(i));
				row.put("seq", String.valueOf(i + 1));
				int n = counts.get(top.get(i));
				row.put("infodesc", zh ? "被扫描" + n + "次" : "scanned " + n + " time" + (n == 1 ? "" : "s"));
				item(sb, "scanWhatTopItem", row, "code,prodname,image,seq,infodesc");
			}
			return sb.append("</scanWhatInfo>").toString();
		}
		case "favouredResource": {
			String today = LocalDate.now().toString(), language = q.getOrDefault("language", "");
			sb.append("<favInfo>");
			for (Map<String, String> o : rows("offer")) {
				if (!o.get("cityid").equals(city) || !o.get("language").equals(language)
						|| o.get("start_date").compareTo(today) > 0 || o.get("end_date").compareTo(today) < 0) continue;
				item(sb, "favItem", with(o, "fav_url", "{host}mssapp/" + o.get("page")), "fav_name,fav_desc,start_date,end_date,fav_url,fav_pic");
			}
			return sb.append("</favInfo>").toString();
		}
		case "cityResource": {
			sb.append("<cityInfo>");
			for (Map<String, String> c : rows("city")) item(sb, "cityItem", c, "cityid,cityname,province,provinceid");
			return sb.append("</cityInfo>").toString();
		}
		case "infoShowResource": {
			Map<String, String> t = find("tdpage", "cityid", city);
			if (t == null) return "<info_show/>";
			item(sb, "info_show", t, "company,tel,code");
			return sb.insert(sb.length() - "</info_show>".length(), "<content>{host}mssapp/" + esc(t.get("page")) + "</content>").toString();
		}
		case "codeIsExistInDBResource":
			return "<info><isexist data=\"" + (find("tdcode", "code", q.getOrDefault("code", "")) != null) + "\"/></info>";
		case "mobileStartResource": {
			Map<String, String> device = find("device", "deviceid", q.getOrDefault("deviceid", ""));
			if (device == null) rows("device").add(device = new LinkedHashMap<>());
			device.putAll(q);
			device.put("starts", String.valueOf(Integer.parseInt(device.getOrDefault("starts", "0")) + 1));
			Map<String, String> config = new LinkedHashMap<>();
			for (Map<String, String> c : rows("cfg"))
				if (c.get("city").equals("*") && !config.containsKey(c.get("key"))) config.put(c.get("key"), c.get("value"));
			for (Map<String, String> c : rows("cfg"))
				if (c.get("city").equals(city)) config.put(c.get("key"), c.get("value"));
			for (Map.Entry<String, String> e : config.entrySet())
				sb.append(sb.length() == 0 ? "" : "#").append(e.getKey()).append('~').append(e.getValue());
			return sb.toString();
		}
		case "softUpgradeResource": {
			Map<String, String> soft = newest(q.getOrDefault("os", ""), q.getOrDefault("app", ""), city, q.getOrDefault("model", ""));
			if (soft == null) return "";
			item(sb, "softInfo", with(soft, "id", String.valueOf(rows("soft").indexOf(soft) + 1)),
					"id,os,model,app,version_code,version_name,message,filepath,city_open");
			return sb.toString();
		}
		default:
			return null;
		}
	}

	/** The mall application: products of round `times` matching `keyword`, one page, and the round to ask next. */
	static String mall(Map<String, String> q) {
		String word = q.getOrDefault("keyword", "").toLowerCase();
		int times = page(q, "times", 1), next = times;
		List<Map<String, String>> found = new ArrayList<>();
		List<Map<String, String>> all = rows("mallprod");
		for (Map<String, String> m : all) {
			boolean match = m.get("prodName").toLowerCase().contains(word);
			for (String term : m.get("terms").split(","))
				match |= !term.isEmpty() && word.contains(term.toLowerCase());
			int round = Integer.parseInt(m.get("times"));
			if (!match || round < times) continue;
			if (round == times) found.add(with(m, "prodUrl", "{host}mssapp/mall/" + all.indexOf(m) + ".html"));
			else if (next == times || round < next) next = round;
		}
		StringBuilder sb = new StringBuilder("<mallInfo>");
		int size = page(q, "pageSize", 5);
		for (Map<String, String> m : page(found, q, size)) item(sb, "prodItem", m, MALL);
		if (page(q, "pageNo", 1) * size < found.size()) next = times;
		return sb.append("<ctrlInfo><times data=\"").append(next).append("\"/></ctrlInfo></mallInfo>").toString();
	}

	static String mallPage(int index) {
		if (index >= rows("mallprod").size()) return null;
		Map<String, String> m = rows("mallprod").get(index);
		return BackendServer.page(m.get("prodName"), "<p>" + esc(m.get("storeName")) + " (" + esc(m.get("prodSourcefrom"))
				+ ")</p><p>¥" + esc(m.get("prodPrice")) + "</p><p>" + esc(m.get("describe")) + "</p>");
	}

	/** The getVersionId check: the newest version for the request's system, appType and style (model). */
	static String versionCheck(String para) {
		Map<String, String> soft = newest(tag(para, "system"), tag(para, "appType"), null, tag(para, "style"));
		if (soft == null) return "<root><state>1</state></root>";
		return "<root><state>0</state><verId>" + soft.get("version_code") + "</verId><force>" + soft.get("force")
				+ "</force><url><![CDATA[{host}mssapp/download/" + soft.get("filepath") + "]]></url></root>";
	}

	private static String tag(String xml, String name) {
		int start = xml.indexOf("<" + name + ">"), end = xml.indexOf("</" + name + ">");
		return start < 0 || end < start ? "" : xml.substring(start + name.length() + 2, end).trim();
	}

	/** The newest version for os and app, of the given city or any city ("*"); city null takes every row. A model
	 *  with rows of its own takes only those, any other model the rows of model "*". */
	private static Map<String, String> newest(String os, String app, String city, String model) {
		if (find("soft", "model", model) == null) model = "*";
		Map<String, String> best = null;
		for (Map<String, String> s : rows("soft")) {
			if (!s.get("os").equalsIgnoreCase(os) || !s.get("app").equals(app) || !s.get("model").equals(model)
					|| city != null && !s.get("city").equals("*") && !s.get("city").equals(city)) continue;
			if (best == null || Integer.parseInt(s.get("version_code")) > Integer.parseInt(best.get("version_code"))) best = s;
		}
		return best;
	}

	private static Map<String, String> product(String barcode) {
		for (Map<String, String> p : rows("product"))
			if (!barcode.isEmpty() && noZeros(p.get("barcode")).equals(noZeros(barcode))) return p;
		return null;
	}

	private static String price(String barcode, String branchid) {
		for (Map<String, String> p : rows("price"))
			if (p.get("branchid").equals(branchid) && noZeros(p.get("barcode")).equals(noZeros(barcode))) return p.get("price");
		return null;
	}

	/** The lowest price of barcode at the branches of market sid in city, as a price row, or null. */
	private static Map<String, String> cheapest(String sid, String city, String barcode) {
		Map<String, String> best = null;
		for (Map<String, String> b : rows("branch")) {
			String price = b.get("storeid").equals(sid) && b.get("cityid").equals(city) ? price(barcode, b.get("branchid")) : null;
			if (price != null && (best == null || Double.parseDouble(price) < Double.parseDouble(best.get("price"))))
				best = Map.of("price", price);
		}
		return best;
	}

	private static Comparator<Map<String, String>> byPrice(String column) {
		return Comparator.comparingDouble(m -> Double.parseDouble(m.get(column)));
	}

	private static List<Map<String, String>> bySeq(String table) {
		List<Map<String, String>> list = new ArrayList<>(rows(table));
		list.sort(Comparator.comparingLong(m -> Long.parseLong(m.get("seq"))));
		return list;
	}

	private static Map<String, String> with(Map<String, String> row, String column, String value) {
		Map<String, String> copy = new LinkedHashMap<>(row);
		copy.put(column, value);
		return copy;
	}

	private static void keyword(StringBuilder sb, String tag, String keyword, String factory, long seq) {
		item(sb, tag, Map.of("keyword", keyword, "factory", factory, "seq", String.valueOf(seq)), "keyword,factory,seq");
	}

	private static int page(Map<String, String> q, String name, int fallback) {
		try {
			return Math.max(1, Integer.parseInt(q.getOrDefault(name, "")));
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	/** Page pageNo (from 1) of pageSize rows. */
	private static List<Map<String, String>> page(List<Map<String, String>> rows, Map<String, String> q, int fallbackSize) {
		int size = page(q, "pageSize", fallbackSize), from = (page(q, "pageNo", 1) - 1) * size;
		return from >= rows.size() ? List.of() : rows.subList(from, Math.min(rows.size(), from + size));
	}
}
