/*
 * String helpers that pull element content out of XML text by searching for the first literal
 * <tag> and the first </tag>, with no parser, so only tags without attributes match. getCdataText
 * chains getElementText and stripCdata.
 */
package com.quaralia.frame.text;

public class XmlUtils {
    public static String stripCdata(String text) {
        // Removes every CDATA opening and closing marker anywhere in text, not only around the
        // content; a null text throws NullPointerException.
        return text.replace("<![CDATA[", "").replace("]]>", "");
    }

    public static String extractElement(String source, String tag) {
        String result = "";
        try {
            int pos1 = source.indexOf("<" + tag + ">");
            int pos2 = source.indexOf("</" + tag + ">");
            // The result includes both tags. A missing opening tag makes substring throw, and the
            // catch turns that into an empty string.
            result = source.substring(pos1, pos2 + (("</" + tag + ">").length()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String extractDigits(String str) {
        if (str == null) {
            return "";
        }
        char[] cs = str.toCharArray();
        StringBuffer retBuffer = new StringBuffer();
        // Character.isDigit also accepts non-ASCII digits; a1-b23 gives 123.
        for (char c : cs) {
            if (Character.isDigit(c)) {
                retBuffer.append(c);
            }
        }
        return retBuffer.toString();
    }

    /**
     * 截取xml元素内容
     */
    public static String getElementText(String srcStr, String element) {
        if (srcStr == null || element == null) {
            return "";
        }
        String res = "";
        // <RESULT><![CDATA[admin1-6]]></RESULT>
        try {
            String startElement = "<" + element + ">";
            String endElement = "</" + element + ">";
            // For <RESULT><![CDATA[admin1-6]]></RESULT> and RESULT, this returns
            // <![CDATA[admin1-6]]>. A missing closing tag gives index -1, so substring throws and
            // the empty default is returned.
            res = srcStr.substring(srcStr.indexOf(startElement) + startElement.length(),
                    srcStr.indexOf(endElement));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }
    /**
     * 用元素包装xml元素内容
     */
    public static String wrapElement(String srcStr, String element) {
        String res = "";
        // <RESULT><![CDATA[admin1-6]]></RESULT>
        try {
            // Anything outside the first element is dropped. When getElementText finds nothing,
            // the result is an empty element such as <RESULT></RESULT>.
            res = "<" + element + ">" + getElementText(srcStr, element) + "</" + element + ">";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * 截取xml元素CDATA内容
     */
    public static String getCdataText(String srcStr, String element) {
        // With the earlier example this returns admin1-6. A null source or a failed lookup yields
        // an empty string, since stripCdata receives the empty string from getElementText.
        return stripCdata(getElementText(srcStr, element));
    }
}
