/*
 * Stand-in for GS1's product and company lookup: the XML service (gs1service/product?gtin=, gs1service/company?barcode=)
 * and the web page (gs1web/...) holding one <tr><th>FIELD</th><td>VALUE</td></tr> row per known field. It answers
 * from GS1's own tables (gs1product, gs1company in stubdata.txt), not from the backend's.
 */
package stub.server;

import java.util.LinkedHashMap;
import java.util.Map;

import static stub.server.BackendServer.esc;
import static stub.server.BackendServer.noZeros;
import static stub.server.BackendServer.rows;

class Gs1Service {
	static final String PRODUCT = "barcode,prodname,brand,factory,standard,tradeItemUnitDescriptor,descriptiveSize,"
			+ "netContent,netContentValue,classificationCode,classificationCodeValue";

	/** kind is "product" (parameter gtin) or "company" (parameter barcode); web gives the HTML page. */
	static String lookup(String kind, Map<String, String> q, boolean web) {
		Map<String, String> found = null;
		String fields = PRODUCT;
		if (kind.equals("product")) {
			String gtin = noZeros(q.getOrDefault("gtin", ""));
			for (Map<String, String> p : rows("gs1product"))
				if (!gtin.isEmpty() && noZeros(p.get("barcode")).equals(gtin)) found = p;
		} else if (kind.equals("company")) {
			String barcode = q.getOrDefault("barcode", "");
			found = BackendServer.longestPrefix("gs1company", barcode);
			if (found != null) (found = new LinkedHashMap<>(found)).put("barcode", barcode);
			fields = Backend.COMPANY;
		} else {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		if (!web) {
			if (found == null) return "<gs1/>";
			BackendServer.item(sb.append("<gs1>"), kind, found, fields);
			return sb.append("</gs1>").toString();
		}
		if (found == null) return BackendServer.page("GS1", "<p>No result.</p>");
		for (String f : fields.split(",")) {
			String v = found.get(f);
			if (v != null && !v.isEmpty()) sb.append("<tr><th>").append(f).append("</th><td>").append(esc(v)).append("</td></tr>");
		}
		return BackendServer.page("GS1 " + kind, "<table>" + sb + "</table>");
	}
}
