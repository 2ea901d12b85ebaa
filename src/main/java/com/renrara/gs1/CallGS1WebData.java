/*
 * Fetches an HTML page from a base address the caller gives and fills a product or company from
 * its table rows. It reuses CallGS1Service's fetch, encoding and field setters.
 */
package com.renrara.gs1;

import android.content.Context;

import com.renrara.module.compare.MSS_Company;
import com.renrara.module.compare.MSS_Product;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 查询 GS1 网页：页面表格中每行 <tr><th>属性名</th><td>值</td></tr>。
 * 查不到时返回空对象（各属性为 null），不返回 null。
 */
public class CallGS1WebData {
	/**
	 * The non-greedy groups stop at the first closing th and td, and DOTALL lets a value span
	 * lines. The tags must be bare, so rows with attributes on tr, th or td don't match.
	 */
	private static final Pattern ROW = Pattern.compile(
			"<tr>\\s*<th>(.*?)</th>\\s*<td>(.*?)</td>\\s*</tr>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	public MSS_Product GetProductByGTIN(String gtin, String url, Context context) {
		MSS_Product product = new MSS_Product();
		String html = CallGS1Service.getContent(url + "product?gtin=" + CallGS1Service.encode(gtin));
		Matcher m = ROW.matcher(html);
		while (m.find()) {
			CallGS1Service.setProductField(product, m.group(1).trim(), unescape(m.group(2)));
		}
		return product;
	}

	public MSS_Company GetCompanyOfGLN(String barcode, String url, Context context) {
		MSS_Company company = new MSS_Company();
		String html = CallGS1Service.getContent(url + "company?barcode=" + CallGS1Service.encode(barcode));
		Matcher m = ROW.matcher(html);
		while (m.find()) {
			CallGS1Service.setCompanyField(company, m.group(1).trim(), unescape(m.group(2)));
		}
		return company;
	}

	private static String unescape(String s) {
		// &amp; is decoded last, so text like &amp;lt; becomes &lt; rather than <.
		return s.trim().replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
	}
}
