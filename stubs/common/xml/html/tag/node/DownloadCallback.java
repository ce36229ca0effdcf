// Stand-in for the HTML tag library's tag parser (shrunk name): parses one tag such as
// <img src='a.png' id='x'/> into its attributes.
package common.xml.html.tag.node;

import com.nd.android.util.xmlparser.exception.XmlFormatErrorException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DownloadCallback {
    private static final Pattern TAG = Pattern.compile("^\\s*<\\s*[A-Za-z][\\w:-]*(.*?)/?>\\s*$", Pattern.DOTALL);
    private static final Pattern ATTR = Pattern.compile("([\\w:-]+)\\s*=\\s*(?:'([^']*)'|\"([^\"]*)\"|([^\\s'\">/]+))");

    public static VipContract parse(String tag) throws XmlFormatErrorException {
        Matcher m = tag == null ? null : TAG.matcher(tag);
        if (m == null || !m.matches()) {
            throw new XmlFormatErrorException("not a tag: " + tag);
        }
        VipContract node = new VipContract();
        Matcher a = ATTR.matcher(m.group(1));
        while (a.find()) {
            String value = a.group(2) != null ? a.group(2) : a.group(3) != null ? a.group(3) : a.group(4);
            node.attributes.put(a.group(1), value);
        }
        return node;
    }
}
