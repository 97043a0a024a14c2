/*
 * Builds one complete HTML page as a string so a post can be shown in a WebView. getPostHtml
 * writes the head (title, inline script helpers, stylesheet links) and opens the body, article and
 * main div, then hands the partial string to end, which adds the extended text, embed button and
 * tag/category nav, closes every open element and appends the script tags. One Realm instance is
 * opened at the start, read by getStyles and getScripts, and closed once the string is complete.
 * Links in the page use the URL_ prefixes as their href values.
 */
package com.zenririx.android.minutapominute.ui;

import android.content.Context;
import android.text.TextUtils;

import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.models.Asset;
import com.zenririx.android.minutapominute.models.item.AuthorTagCategory;
import com.zenririx.android.minutapominute.models.item.Image;
import com.zenririx.android.minutapominute.models.item.Post;
import com.zenririx.android.minutapominute.ui.mpm.items.MpmItemMainItem;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

public class HtmlForWebView {
    /**
     * These are href prefixes for the links in the page. Topic and category links append the
     * object id, so "_topic:" plus id "42" gives href "_topic:42". The main-image link and the
     * embed-button link use the bare prefix.
     */
    public static final String URL_TOPIC = "_topic:";
    public static final String URL_CATEGORY = "_category:";
    public static final String URL_CLICK_MAIN_IMG = "_main_img:";
    public static final String URL_EMBEED_BUTTON = "_embeed_button:";

    private static final String LINE_BREAK = "\n";

    /**
     * Builds the page by concatenating in document order. The Realm instance must stay open until
     * end has called getScripts, so it is closed only just before returning.
     */
    public static String getPostHtml(Context context, Post post) {
        Realm realm = Realm.getDefaultInstance();
        String htmlBody = "";

        htmlBody += "<!doctype html>" + LINE_BREAK;
        htmlBody += "<html lang=\"cz \"> <!-- pre \u010dechy nastavi\u0165 in\u00fd jazyk, d\u00f4le\u017eit\u00e9 pre \u010d\u00edta\u010dky obsahu -->" + LINE_BREAK;
        htmlBody += "<head>" + LINE_BREAK;
        htmlBody += "\t<meta charset=\"utf-8\">" + LINE_BREAK;
        htmlBody += "\t<meta name=\"viewport\" content=\"width=device-width, viewport-fit=cover\">" + LINE_BREAK;
        // TextUtils.isEmpty treats both null and "" as empty, so a post with no title gets an
        // empty title element.
        htmlBody += "\t<title>" + (TextUtils.isEmpty(post.getTitle()) ? "" : post.getTitle()) + "</title>" + LINE_BREAK;
        // Defines three helpers. _darkMode swaps the body classes w__dark and w__light. _set_width
        // sets the body width. _removeLinkContaining replaces each anchor whose href contains the
        // search string with a strong element that keeps the anchor's inner HTML. On window load,
        // the current font size is stored in the --wp--custom--size CSS variable, so a size of 18
        // becomes "18px".
        htmlBody += "              <script>\n" +
                "                    function _darkMode( isOn ) {\n" +
                "                        if (isOn) {\n" +
                "                            document.body.classList.add(\"w__dark\");\n" +
                "                            document.body.classList.remove(\"w__light\");\n" +
                "                        } else {\n" +
                "                            document.body.classList.remove(\"w__dark\");\n" +
                "                            document.body.classList.add(\"w__light\");\n" +
                "                          }\n" +
                "                       }\n" +
                "                    function _set_width( width ) {\n" +
                "                            document.body.style.width = width;\n" +
                "                       }\n" +
                "              function _removeLinkContaining( searchString ) {\n" +
                "                    var aElements = document.getElementsByTagName('a');\n" +
                "                    for (var i = 0; i < aElements.length; i++) {\n" +
                "                        var e = aElements[i];\n" +
                "                          if (e.hasAttribute('href') && e.getAttribute('href').indexOf(searchString) !== -1) {\n" +
                "                            var d = document.createElement('strong');\n" +
                "                            d.innerHTML = e.innerHTML;\n" +
                "                            e.parentNode.replaceChild(d, e);\n" +
                "                          }\n" +
                "                    }\n" +
                "               }\n" +
                "              window.addEventListener('load', function() {\n" +
                "                     document.documentElement.style.setProperty('--wp--custom--size', '" + MpmItemMainItem.getMpmFontSize() + "px');\n" +
                "              });" +
                "              </script>" + LINE_BREAK;
        htmlBody += "\t<!-- sem spolo\u010dn\u00e9 CSS -->" + LINE_BREAK;
        htmlBody += "\t<!-- sem vlastn\u00e9 CSS pre \u010dl\u00e1nok, na porad\u00ed z\u00e1le\u017e\u00ed -->" + LINE_BREAK;

        // Stylesheets come after the inline script and before the head closes, in the order
        // Asset.getStyles returns them.
        htmlBody += getStyles(realm);

        htmlBody += "</head>" + LINE_BREAK;
        // The colour class is fixed when the page is built. The _darkMode script can switch it
        // later without rebuilding the page.
        htmlBody += "<body class=\"w w__android " + getVersionClass() + " " + getColorClass() + " \">" + LINE_BREAK;
        htmlBody += "<article class=\"w_post w_post__mpm\">" + LINE_BREAK;
        htmlBody += getTitleHtml(post);
        htmlBody += "\t<div class=\"w_main w_main__mpm\">" + LINE_BREAK;
        // The main div opened above is not closed here. It stays open for the extended text that
        // end appends and is closed inside end.
        htmlBody += post.getMessageHtmlFull() + " ";
        htmlBody += getImage(post) + " ";

        // end must run last because it closes the main div, article, body and html elements that
        // were opened above.
        htmlBody = end(post, context, realm, htmlBody);


        realm.close();
        return htmlBody;
    }

    /**
     * Returns an empty string when the post has no image or the image has no preview size.
     * Otherwise the preview image is wrapped in a link to URL_CLICK_MAIN_IMG inside a figure, with
     * the image description as the caption.
     */
    private static String getImage(Post post) {
        Image.ImageSize configMedium = null;
        if (post.getImage() != null) {
            configMedium = post.getImage().getImagePreviewObject();
        }
        String imageHtml = "";
        if (configMedium != null) {
            String desc = post.getImage().getDescription();
            imageHtml = "\t\t\t<img src=\"" + configMedium.url + "\" width=\"" + configMedium.width + "\" height=\"" + configMedium.height + "\">\n";
            imageHtml = "\t\t<figure>\n<a href=\"" + URL_CLICK_MAIN_IMG + "\">" + imageHtml + "</a>\t\t\t<figcaption>" + desc + "</figcaption>\n\t\t</figure>\n";
        }
        return imageHtml;
    }

    private static String end(Post post, Context context, Realm realm, String htmlBody) {
        // String.replace swaps every occurrence, so <img data-src="a.jpg"> becomes <img
        // src="a.jpg">. Any longer attribute name that contains "data-src" is rewritten the same
        // way.
        htmlBody += post.getExtendedText().replace("data-src", "src") + " ";

        htmlBody += "\t</div>" + LINE_BREAK;
        // The embed button sits inside the article but after the main div. The tag/category nav is
        // placed outside the article.
        htmlBody += getEmbeedButtonHtml(context, post);
        htmlBody += "</article>" + LINE_BREAK;
        htmlBody += getCategoriesHtml(context, post);

        htmlBody += "<!-- sem spolo\u010dn\u00e9 JS -->" + LINE_BREAK;
        htmlBody += "<!-- sem vlastn\u00e9 JS pre \u010dl\u00e1nok, na porad\u00ed z\u00e1le\u017e\u00ed -->" + LINE_BREAK;
        // Scripts are the last thing in the body, after all content and the nav.
        htmlBody += getScripts(realm);
        htmlBody += "</body>" + LINE_BREAK;
        htmlBody += "</html>" + LINE_BREAK;
        return htmlBody;
    }

    /**
     * Returns an empty string unless the post has a non-empty embed link. The label defaults to
     * the show_whole_message string resource and is replaced by the embed's action text when that
     * text is present and non-empty.
     */
    private static String getEmbeedButtonHtml(Context context, Post post) {
        String link = "";
        if (!TextUtils.isEmpty(post.getLinkEmbed())) {
            String text = context.getString(R.string.show_whole_message);
            if (post.getEmbed() != null && !TextUtils.isEmpty(post.getEmbed().getActionText())) {
                text = post.getEmbed().getActionText();
            }
            link = "<a class=\"w_post_button\" href=\"" + URL_EMBEED_BUTTON + "\">" + text + "</a>";
        }
        return link;
    }

    /**
     * Reads the app's dark-mode flag at the moment the page is built.
     */
    private static String getColorClass() {
        return (BaseApplication.getInstance().isDarkModeActive() ? "w__dark" : "w__light");
    }

    private static String getTitleHtml(Post post) {
        // With no title this returns a single space instead of a heading.
        String html = " ";
        if (!TextUtils.isEmpty(post.getTitle())) {
            html = "\t<h1 class=\"w_post_title\">" + post.getTitle() + "</h1>" + "\n";
        }
        return html;
    }

    /**
     * Emits the nav only when the tag list is non-empty or there is at least one non-main
     * category. Tags come first, then categories. Both use the w_links_link class and differ only
     * in their href prefix. The category list is used without a null check, so
     * getMpmCategoriesWithoutMain must return a list.
     */
    private static String getCategoriesHtml(Context context, Post post) {
        String html = "";
        List<AuthorTagCategory> categories = post.getMpmCategoriesWithoutMain();
        if ((post.getTags() != null && !post.getTags().isEmpty()) || !categories.isEmpty()) {
            List<String> linkPairs = new ArrayList<>();

            // temy
            if (post.getTags() != null) {
                for (AuthorTagCategory ratedAuthorTag : post.getTags()) {
                    linkPairs.add("\t<a class=\"w_links_link\" href=\"" + URL_TOPIC + ratedAuthorTag.getObjectId() + "\">" + (ratedAuthorTag.getName()) + "</a>\n");
                }
            }

            // kategorie okrem hlavnej
            if (!categories.isEmpty()) {
                for (AuthorTagCategory category : categories) {
                    linkPairs.add("\t<a class=\"w_links_link\" href=\"" + URL_CATEGORY + category.getObjectId() + "\">" + (category.getName()) + "</a>\n");
                }
            }

            // creating layout
            html = "<nav class=\"w_links\">\n";
            for (String linkPair : linkPairs) {
                html += linkPair;
            }
            html += "</nav>" + "\n";
        }
        return html;
    }

    /**
     * Produces one stylesheet link per asset, with the file name written unquoted as the href, or
     * an empty string when there are no style assets.
     */
    private static String getStyles(Realm realm) {
        String html = "";
        for (Asset asset : Asset.getStyles(realm)) {
            html += "<link rel=stylesheet href=" + asset.getFileName() + ">";
        }
        return html;
    }

    /**
     * Works the same way as getStyles but produces script tags, which end places just before the
     * body closes.
     */
    private static String getScripts(Realm realm) {
        String html = "";
        for (Asset asset : Asset.getScripts(realm)) {
            html += "<script src=" + asset.getFileName() + "></script>";
        }
        return html;
    }

    private static final String getVersionClass() {
        return "w__v2250";
    }
}
