package replacement;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import replacement.ReplacementServers.Request;
import replacement.ReplacementServers.Response;

/**
 * Plain stand-in for the ad service (adserver.example, www.adserver.example): the ads of {@code replacement/ads.xml}
 * for the requesting application and platform, their pictures in three widths (/images/NAME-WIDTH.png), and the
 * counting of clicks and impressions (POST /api/ads/ID/add.click | add.impression), read back by
 * {@link ReplacementServers#adCount}.
 */
class AdServer implements ReplacementServers.Handler {
	private final Document data;
	/** "ID/click" or "ID/impression" to the count. */
	final Map<String, Integer> counts = new ConcurrentHashMap<String, Integer>();

	AdServer(Document data) {
		this.data = data;
	}

	@Override
	public synchronized Response handle(Request req) throws Exception {
		Matcher m;
		if (req.path.equals("/api/ads")) {
			StringBuilder sb = new StringBuilder("<ads>");
			for (Element ad : ReplacementServers.elements(data, "ad")) {
				if (!ad.getAttribute("application").equals(req.param("application")) || !req.param("platform").startsWith(ad.getAttribute("platform")))
					continue;
				String img = "http://adserver.example/images/" + ad.getAttribute("image") + "-";
				sb.append("<ad><id>").append(ad.getAttribute("id")).append("</id><imageSize1>").append(img).append("320.png</imageSize1><imageSize2>")
						.append(img).append("480.png</imageSize2><imageSize3>").append(img).append("650.png</imageSize3><clickUrl>")
						.append(ReplacementServers.esc(ad.getAttribute("clickUrl"))).append("</clickUrl><freqCap>").append(ad.getAttribute("freqCap"))
						.append("</freqCap><dayCap>").append(ad.getAttribute("dayCap")).append("</dayCap></ad>");
			}
			return Response.xml(sb.append("</ads>"));
		}
		if ((m = Pattern.compile("/api/ads/([^/]+)/add\\.(click|impression)").matcher(req.path)).matches()) {
			counts.merge(m.group(1) + "/" + m.group(2), 1, Integer::sum);
			return Response.xml("<response><resource>" + m.group(1) + "</resource></response>");
		}
		if ((m = Pattern.compile("/images/([\\w]+)-(320|480|650).png").matcher(req.path)).matches())
			for (Element ad : ReplacementServers.elements(data, "ad"))
				if (ad.getAttribute("image").equals(m.group(1))) {
					int width = Integer.parseInt(m.group(2));
					return ReplacementServers.png(width, width * 50 / 320, ad.getAttribute("color"));
				}
		return null;
	}
}
