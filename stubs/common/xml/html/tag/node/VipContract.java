// Stand-in for the HTML tag library's tag node (shrunk name): one parsed tag and its attributes.
package common.xml.html.tag.node;

import java.util.LinkedHashMap;
import java.util.Map;

public class VipContract {
    final Map<String, String> attributes = new LinkedHashMap<>();

    public String getAttribute(String name) {
        return attributes.get(name);
    }

    public String getAttributeOrDefault(String name, String defaultValue) {
        String value = attributes.get(name);
        return value == null ? defaultValue : value;
    }
}
