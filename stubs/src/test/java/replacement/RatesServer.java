package replacement;

import java.util.concurrent.atomic.AtomicBoolean;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import replacement.ReplacementServers.Request;
import replacement.ReplacementServers.Response;

/**
 * Replacement for the bitcoin rates server, rates.example/ticker?currency=CUR (read by the bitcoin widget's update
 * service, org.jsharkey.sky.UpdateService): the rate of that currency in {@code replacement/rates.xml} as
 * {@code <rate currency="" sell="" high="" low=""/>}; while it is down ({@link ReplacementServers#ratesDown}) every
 * request gets 503.
 */
class RatesServer implements ReplacementServers.Handler {
	private final Document data;
	final AtomicBoolean down = new AtomicBoolean();

	RatesServer(Document data) {
		this.data = data;
	}

	@Override
	public synchronized Response handle(Request req) throws Exception {
		if (down.get())
			return new Response(503, "text/plain", "Service unavailable");
		if (!req.path.equals("/ticker"))
			return null;
		for (Element rate : ReplacementServers.elements(data, "rate"))
			if (rate.getAttribute("currency").equals(req.param("currency")))
				return Response.xml("<rate currency=\"" + ReplacementServers.esc(rate.getAttribute("currency")) + "\" sell=\""
						+ rate.getAttribute("sell") + "\" high=\"" + rate.getAttribute("high") + "\" low=\"" + rate.getAttribute("low") + "\"/>");
		return null;
	}
}
