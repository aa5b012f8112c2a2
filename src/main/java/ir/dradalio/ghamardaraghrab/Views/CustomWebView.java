/*
 * A WebView with JavaScript and image loading turned on that shows HTML fragments. It strips
 * styled span tags, prefixes src attributes with a base URL, then wraps the result in a
 * right-to-left page using a font from the app assets.
 */
package ir.dradalio.ghamardaraghrab.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import html.HtmlTemplate;

public class CustomWebView extends WebView
{
	public CustomWebView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		WebSettings settings = getSettings();
		settings.setLoadsImagesAutomatically(true);
		settings.setJavaScriptEnabled(true);
		getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

		setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
	}

	/**
	 * A null content is ignored and leaves the current page as it is.
	 */
	public void loadHtmlContent(String baseUrl, String content)
	{
		if (content == null)
		{
			return;
		}
		// Strip inline span styles and prefix image sources with the base URL
		content = content.replaceAll("<span style=([\\s\\S]+?)\">", "");
		content = content.replaceAll("src=\"", "src=\"" + baseUrl);
		// The inline CSS caps images at the page width and sets the body font to b_yekan.ttf from
		// the assets.
		String html = HtmlTemplate.wrap("<html dir=\"rtl\"><head><style type=\"text/css\">@font-face {font-family: IRANSansMobileWebView;" + "src: url(\"file:///android_asset/b_yekan.ttf\")}" + "body {font-family: IRANSansMobileWebView;" + "font-size: medium;" + "text-align: justify;" + "line-height:3 ;}" + "img{" + "max-width: 100%; width:auto; height: auto;}" + "</style></head><body style=\"text-align: justify;\">", content, "</body></html>");
		// Passing baseUrl here lets any relative links left in the page resolve against it.
		loadDataWithBaseURL(baseUrl, html, "text/html", "UTF-8", null);
	}
}
