/*
 * Queries the server's gs1service for a product by GTIN or a company by barcode, and fills a fresh
 * object from the XML reply. Each lookup builds the address from CommInfoUtil.getServer() and the
 * URL-encoded code, then fetches it with getContent. It walks the reply with a pull parser and
 * hands each child element's name and first attribute value to setProductField or setCompanyField.
 * Those setters, getContent and encode are package-visible, so CallGS1WebData reuses them.
 */
package com.renrara.gs1;

import android.util.Log;

import com.renrara.module.compare.MSS_Company;
import com.renrara.module.compare.MSS_Product;
import com.renrara.util.CommInfoUtil;
import com.renrara.util.HttpPostUtil;

import java.io.StringReader;
import java.net.URLEncoder;

import org.apache.http.client.methods.HttpGet;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 调用 GS1 查询服务：按 GTIN 查商品，按条码查厂商。
 * 查不到时返回空对象（各属性为 null），不返回 null。
 */
public class CallGS1Service {
	private static final String TAG = "CallGS1Service";

	public MSS_Product GetProductByGTIN(String gtin) {
		MSS_Product product = new MSS_Product();
		String xml = getContent(CommInfoUtil.getServer() + "gs1service/product?gtin=" + encode(gtin));
		try {
			XmlPullParser xpp = newParser(xml);
			boolean inProduct = false;
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					if (xpp.getName().equals("product")) {
						inProduct = true;
					} else if (inProduct && xpp.getAttributeCount() > 0) {
						setProductField(product, xpp.getName(), xpp.getAttributeValue(0));
					}
				} else if (eventType == XmlPullParser.END_TAG && xpp.getName().equals("product")) {
					// Once product closes, matching elements are ignored until another product
					// element opens, which then writes into the same object.
					inProduct = false;
				}
				eventType = xpp.next();
			}
		} catch (Exception e) {
			Log.e(TAG, "GetProductByGTIN " + gtin + " : " + e);
		}
		return product;
	}

	/**
	 * Runs the same walk as GetProductByGTIN, keyed on the company element and setCompanyField.
	 * The barcode field comes from the reply, never from the argument.
	 */
	public MSS_Company GetCompanyOfGLN(String barcode) {
		MSS_Company company = new MSS_Company();
		String xml = getContent(CommInfoUtil.getServer() + "gs1service/company?barcode=" + encode(barcode));
		try {
			XmlPullParser xpp = newParser(xml);
			boolean inCompany = false;
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					if (xpp.getName().equals("company")) {
						inCompany = true;
					} else if (inCompany && xpp.getAttributeCount() > 0) {
						setCompanyField(company, xpp.getName(), xpp.getAttributeValue(0));
					}
				} else if (eventType == XmlPullParser.END_TAG && xpp.getName().equals("company")) {
					inCompany = false;
				}
				eventType = xpp.next();
			}
		} catch (Exception e) {
			Log.e(TAG, "GetCompanyOfGLN " + barcode + " : " + e);
		}
		return company;
	}

	/**
	 * Each lookup gets its own parser over the whole reply string.
	 */
	private static XmlPullParser newParser(String xml) throws Exception {
		XmlPullParser xpp = XmlPullParserFactory.newInstance().newPullParser();
		xpp.setInput(new StringReader(xml));
		return xpp;
	}

	static String encode(String s) {
		try {
			// A null code is sent as an empty value, and encoding turns e.g. "69 01" into "69+01".
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	// GET 取回 url 的内容，失败时返回 ""
	static String getContent(String url) {
		return HttpPostUtil.getResult(new HttpGet(url));
	}

	// 按属性名设置商品字段，未知的名字忽略
	static void setProductField(MSS_Product product, String name, String value) {
		// Names must match exactly, case included; both the XML element names and the HTML th
		// texts from CallGS1WebData arrive here.
		if (name.equals("barcode")) {
			product.setBarcode(value);
		} else if (name.equals("prodname")) {
			product.setProdname(value);
		} else if (name.equals("brand")) {
			product.setBrand(value);
		} else if (name.equals("factory")) {
			product.setFactory(value);
		} else if (name.equals("standard")) {
			product.setStandard(value);
		} else if (name.equals("tradeItemUnitDescriptor")) {
			product.setTradeItemUnitDescriptor(value);
		} else if (name.equals("descriptiveSize")) {
			product.setDescriptiveSize(value);
		} else if (name.equals("netContent")) {
			product.setNetContent(value);
		} else if (name.equals("netContentValue")) {
			product.setNetContentValue(value);
		} else if (name.equals("classificationCode")) {
			product.setClassificationCode(value);
		} else if (name.equals("classificationCodeValue")) {
			product.setClassificationCodeValue(value);
		}
	}

	// 按属性名设置厂商字段，未知的名字忽略
	static void setCompanyField(MSS_Company company, String name, String value) {
		// The reply must spell eMail and telphone exactly so, since they are compared as written.
		if (name.equals("barcode")) {
			company.setBarcode(value);
		} else if (name.equals("corpCode")) {
			company.setCorpCode(value);
		} else if (name.equals("corpName")) {
			company.setCorpName(value);
		} else if (name.equals("corpAddress")) {
			company.setCorpAddress(value);
		} else if (name.equals("zipCode")) {
			company.setZipCode(value);
		} else if (name.equals("eMail")) {
			company.seteMail(value);
		} else if (name.equals("website")) {
			company.setWebsite(value);
		} else if (name.equals("telphone")) {
			company.setTelphone(value);
		} else if (name.equals("telefax")) {
			company.setTelefax(value);
		}
	}
}
