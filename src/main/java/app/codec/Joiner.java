package app.codec;

/**
 * Joins the parts of a separated parameter string again, trimmed and without empty parts.
 */
public class Joiner {
	public static StringBuilder join(String text, String separator) {
		StringBuilder builder = new StringBuilder();
		for (String part : text.split(java.util.regex.Pattern.quote(separator))) {
			part = part.trim();
			if (part.length() == 0) {
				continue;
			}
			if (builder.length() > 0) {
				builder.append(separator);
			}
			builder.append(part);
		}
		return builder;
	}
}
