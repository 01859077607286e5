// Stand-in for the CRM server the app talks to: reads multipart/form-data uploads (call recordings).
package crmserver;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Multipart {
    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
    private static final Pattern FILE = Pattern.compile("filename=\"([^\"]*)\"");

    private Multipart() { }

    /** Text parts go to {@code form}, file parts to {@code files} (keyed by part name). */
    static void parse(byte[] body, String contentType, Map<String, String> form, Map<String, byte[]> files) {
        int b = contentType.indexOf("boundary=");
        if (b < 0) throw new CrmServer.ApiError(400, "multipart body without boundary");
        String boundary = "--" + contentType.substring(b + 9).replace("\"", "").split(";")[0].trim();
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            String headers = part.substring(0, head);
            String content = part.substring(head + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            Matcher n = NAME.matcher(headers);
            if (!n.find()) continue;
            Matcher f = FILE.matcher(headers);
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (f.find()) files.put(n.group(1), bytes);
            else form.put(n.group(1), new String(bytes, StandardCharsets.UTF_8));
        }
    }
}
