package replacement;

import replacement.ReplacementServers.Request;
import replacement.ReplacementServers.Response;

/**
 * Replacement for the licence server, api.example/api/applications.auth: it always refuses (403), for GET (the
 * check of an app instance) and POST (the registration of a purchase) alike, and grants no app instance or expiry.
 * It answers nothing else.
 */
class LicenceServer implements ReplacementServers.Handler {
	@Override
	public Response handle(Request req) throws Exception {
		if (req.path.equals("/api/applications.auth"))
			return Response.xml(403, "<response><error-message>This app instance has no licence.</error-message></response>");
		return null;
	}
}
