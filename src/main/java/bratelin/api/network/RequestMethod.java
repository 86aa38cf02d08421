package bratelin.api.network;

/**
 * HTTP verbs; the names are sent as they are.
 */
public enum RequestMethod {
	GET, POST, PUT, DELETE
}
