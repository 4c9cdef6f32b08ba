package replacement;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import replacement.ReplacementServers.Request;
import replacement.ReplacementServers.Response;

/**
 * Replacement for the app data server, https://appdata.example/electionRepData.xml (the More screen's banners),
 * from {@code replacement/appdata.xml}; it also serves each banner's picture (/images/NAME.png) and the server
 * messages of each app version (/serverMessages.xml, read by com.smart.tools.ServerMessageManager).
 */
class AppDataServer implements ReplacementServers.Handler {
	private final Document data;

	AppDataServer(Document data) {
		this.data = data;
	}

	@Override
	public synchronized Response handle(Request req) throws Exception {
		if (req.path.equals("/electionRepData.xml")) {
			StringBuilder sb = new StringBuilder("<banners>");
			for (Element b : ReplacementServers.elements(data, "banner"))
				sb.append("<banner><desc>").append(ReplacementServers.esc(b.getAttribute("desc")))
						.append("</desc><image>https://appdata.example/images/").append(b.getAttribute("image"))
						.append(".png</image><urlAmz>").append(ReplacementServers.esc(b.getAttribute("urlAmz")))
						.append("</urlAmz><urlAnd>").append(ReplacementServers.esc(b.getAttribute("urlAnd"))).append("</urlAnd></banner>");
			return Response.xml(sb.append("</banners>"));
		}
		if (req.path.equals("/serverMessages.xml")) {
			StringBuilder sb = new StringBuilder("<serverMessages>");
			for (Element m : ReplacementServers.elements(data, "serverMessage"))
				sb.append("<serverMessage version=\"").append(ReplacementServers.esc(m.getAttribute("version")))
						.append("\" serverMessage=\"").append(ReplacementServers.esc(m.getTextContent().trim()))
						.append("\" actionURL=\"").append(ReplacementServers.esc(m.getAttribute("actionURL"))).append("\"/>");
			return Response.xml(sb.append("</serverMessages>"));
		}
		for (Element img : ReplacementServers.elements(data, "image"))
			if (req.path.equals("/images/" + img.getAttribute("name") + ".png"))
				return ReplacementServers.png(ReplacementServers.intAttr(img, "width"), ReplacementServers.intAttr(img, "height"),
						img.getAttribute("color"));
		return null;
	}
}
