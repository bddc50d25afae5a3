// Stands in for the salon's web service: one endpoint of the stand-in server.
package server;

import java.util.List;
import java.util.Map;

/** Answers one call: the location id, the path segments after it, the query and the form. Null means 404. */
public interface Handler {
	String handle(int salonId, List<String> more, Map<String, String> query, Map<String, String> form) throws Exception;
}
